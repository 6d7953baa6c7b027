package gardeto.co.splitexpenses.UI

internal class RateTextRunnable(private val fragment: ExpenseDetailsFragment, private val res: Double?) :
    Runnable {
    override fun run() {
        // A null res is written as the text "null".
        fragment.binding.rateEditText.setText(res.toString())
    }
}
