/*
 * Enumerates four positional options (first, second, second to last, last) and converts each one
 * to a label fetched through localized, to a capitalised key, or to the lower-case text stored in
 * option. The companion lists all four in declaration order and parses the lower-case text back to
 * a constant, returning first for anything it does not recognise.
 */
package gardeto.co.splitexpenses.Datas.Enum

import android.content.Context
import gardeto.co.splitexpenses.Datas.localized

enum class RepeatMonthOption(val option: String) {
    first("first"),
    second("second"),
    secondToLast("second to last"),
    last("last");



    /**
     * Each of the four constants has its own branch, so the else is never reached; its lookup key
     * "second_to_last" uses underscores where option uses spaces.
     */
    fun localizedDescription(c: Context) : String {
        return when(this) {
            first -> {
                localized("first", c)
            }
            second -> {
                localized("second", c)
            }
            secondToLast -> {
                localized("second_to_last", c)
            }
            last -> {
                localized("last", c)
            }
            else -> {
                localized("first", c)
            }
        }

    }

    /**
     * Keys are PascalCase, e.g. secondToLast gives "SecondToLast", unlike the spaced lower-case
     * option text.
     */
    fun stringValue(): String {
        return when(this) {
            first -> {
                "First"
            }
            second -> {
                "Second"
            }
            secondToLast -> {
                "SecondToLast"
            }
            last -> {
                "Last"
            }
        }
    }

    /**
     * Mirrors the option property, so passing this result to the companion's value(String) returns
     * the same constant for every option.
     */
    fun value(): String {
        return when(this) {
            first -> {
                "first"
            }
            second -> {
                "second"
            }
            secondToLast -> {
                "second to last"
            }
            last -> {
                "last"
            }
        }
    }
    companion object {
        /**
         * A new list is built on each call, so a caller can modify its copy without affecting
         * other callers.
         */
        fun allOptions(): MutableList<RepeatMonthOption> {
            return mutableListOf(first, second, secondToLast, last)
        }

        /**
         * Matching is exact, so "Second" or "second_to_last" falls through to else and gives
         * first.
         */
        fun value(value: String): RepeatMonthOption {
            return when(value) {

                "second to last" -> {
                    secondToLast
                }
                "second" -> {
                    second
                }
                "last" -> {
                    last
                }
                "first" -> {
                    first
                }
                else -> {
                    first
                }
            }
        }
    }
}
