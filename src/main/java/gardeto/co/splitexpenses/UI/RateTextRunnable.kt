package gardeto.co.splitexpenses.UI

internal class RateTextRunnable(private val fragment: ExpenseDetailsFragment, private val rate: Double?) :
    Runnable {
    override fun run() {
        // A null rate is written as the text "null".
        fragment.binding.rateEditText.setText(rate.toString())
    }
}
