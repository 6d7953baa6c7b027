/*
 * Wraps a currency code and builds display strings from lowercase keys derived from it. Naming
 * goes through localized with a Context, and the combined strings build on codeName, name and
 * shortName.
 */
package gardeto.co.splitexpenses.Datas

import android.content.Context

import java.util.Locale

class CurrencyItem(code: String) {
    val code: String = code

    fun codeName(): String {
        return this.code.lowercase(Locale.getDefault())
    }

    fun shortName(mContext: Context): String {
        // For code "EUR", the key passed is "eurshort".
        return localized((this.code + "short").lowercase(Locale.getDefault()), mContext)
    }

    fun name(mContext: Context): String {
        return localized(this.code.lowercase(Locale.getDefault()), mContext)
    }

    /**
     * Two items are equal when their codes match; hashCode uses the same code so hashed
     * collections agree.
     */
    override fun equals(other: Any?): Boolean {
        if (other is CurrencyItem) {
            return this.code == other.code
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return code.hashCode()
    }

    /**
     * Takes a Context, so it overloads rather than overrides the no-argument toString.
     */
    public fun toString(mContext: Context): String {
        return name(mContext) + " (" + shortName(mContext) + ")"
    }

    public fun displayShort(mContext: Context): String {
        return shortName(mContext) + " - " + codeName()
    }
}
