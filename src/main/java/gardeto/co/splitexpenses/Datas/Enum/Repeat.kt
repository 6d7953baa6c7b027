/*
 * Defines the repeat choices for a recurring item and converts each between three string forms:
 * the display text held in value, a camel-case key from stringValue, and a label fetched through
 * localized with a Context. value() and the companion's value(String) use the same four texts, so
 * a stored display string maps back to its constant, and any unrecognised string falls back to
 * noRepeat.
 */
package gardeto.co.splitexpenses.Datas.Enum

import android.content.Context
import gardeto.co.splitexpenses.Datas.localized

enum class Repeat(val value: String) {
    noRepeat("No repeat"),
    everyWeek("Every week"),
    everyMonth("Every month"),
    fortnightly("Fortnightly");

    /**
     * Each key differs from both the constant name and the display text, e.g. everyWeek gives
     * "EveryWeek"; with no else branch, a new constant must get its own branch here.
     */
    fun stringValue(): String {
        return when (this) {
            noRepeat -> "NoRepeat"
            everyWeek -> "EveryWeek"
            everyMonth -> "EveryMonth"
            fortnightly -> "Fortnightly"
        }
    }


    /**
     * The nested whens test noRepeat, then everyWeek, then everyMonth; whatever is left, which can
     * only be fortnightly, reaches the last lookup.
     */
    fun localizedDescription(c: Context): String {
        return when (this) {
            noRepeat -> {
                localized("no_repeat", c)
            }
            else -> {
                when (this) {
                    everyWeek -> {
                        localized("every_week", c)
                    }
                    else -> {
                        when (this) {
                            everyMonth -> {
                                localized("every_month", c)
                            }
                            else -> {
                                localized("Fortnightly", c)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives the same text as the constructor's value property, and these are exactly the strings
     * the companion's value(String) accepts.
     */
    fun value(): String {
        return when (this) {
            noRepeat -> {
                "No repeat"
            }
            everyWeek -> {
                "Every week"
            }
            everyMonth -> {
                "Every month"
            }
            fortnightly -> {
                "Fortnightly"
            }
        }
    }

    companion object {
        /**
         * The order is noRepeat, everyWeek, fortnightly, everyMonth, which is not the declaration
         * order; this is a single shared mutable list, so any change to it is seen by every
         * reader.
         */
        val allRepeat = mutableListOf(noRepeat, everyWeek, fortnightly, everyMonth)

        /**
         * Matching is exact and case-sensitive, so "every week" gives noRepeat.
         */
        fun value(value: String): Repeat {
            return when (value) {
                "No repeat" -> {
                    noRepeat
                }
                "Every week" -> {
                    everyWeek
                }
                "Every month" -> {
                    everyMonth
                }
                "Fortnightly" -> {
                    fortnightly
                }
                else -> {
                    noRepeat
                }
            }
        }
    }

}
