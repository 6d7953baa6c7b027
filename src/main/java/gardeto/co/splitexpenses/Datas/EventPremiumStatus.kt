package gardeto.co.splitexpenses.Datas

// Type de l'évènement si lui même est premium ou pas
enum class EventPremiumStatus(private val mValue: Int) {
    premium(1),
    classic(0);

    fun id(): Int = mValue

    // value
    fun value(): Int = when(this) {
        premium -> 1
        classic -> 0
    }

    companion object {
        // retourner un EventPremiumStatus
        fun value(status: Int?): EventPremiumStatus = when (status) {
            EventPremiumStatus.premium.id() -> {
                premium
            }
            else -> {
                classic
            }
        }
    }
}
