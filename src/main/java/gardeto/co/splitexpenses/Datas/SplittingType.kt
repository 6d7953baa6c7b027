/*
 * Lists the ways an expense can be split, each stored as a Double id with a localized name and
 * explanation keyed by its entry name. The companion turns a stored number back into a type, and
 * Equally is the fallback.
 */
package gardeto.co.splitexpenses.Datas

import android.content.Context

// type de répartiton d'une dépense
enum class SplittingType(private val mValue: Double) {
    /**
     * The ids are whole numbers held as Double; value() returns the same numbers as id().
     */
    Equally(0.0),
    Unequally(1.0),
    Percentage(2.0),
    Slice(3.0);

    fun id(): Double = mValue

    // value
    fun value(): Double {
        return when (this) {
            Equally -> 0.0
            Unequally -> 1.0
            Percentage -> 2.0
            Slice -> 3.0
        }
    }

    // Texte
    fun localizedText(c : Context): String = when(this) {
        Equally -> localized("Equally", c)
        Unequally -> localized("Unequally", c)
        Percentage -> localized("Percentage", c)
        Slice -> localized("Slice", c)
    }

    // Explication
    fun localizedSentenceText(c : Context): String = when(this) {
        Equally -> localized("Equally_sentence", c)
        Unequally -> localized("Unequally_sentence", c)
        Percentage -> localized("Percentage_sentence", c)
        Slice -> localized("Slice_sentence", c)
    }

    companion object {
        /**
         * Matching uses exact Double equality, so 1.0 gives Unequally, while null, 0.0 or a value
         * such as 1.5 falls through to Equally.
         */
        fun value(status: Double?): SplittingType = when (status) {
            Unequally.id() -> {
                SplittingType.Unequally
            }
            Percentage.id() -> {
                SplittingType.Percentage
            }
            Slice.id() -> {
                SplittingType.Slice
            }
            else -> {
                SplittingType.Equally
            }
        }
    }
}
