/*
 * Lists currency items and narrows them by a search text through its Filter. The full list stays
 * as given, while currencyListFiltered holds the rows on screen. performFiltering builds a new
 * list from the full one, and publishResults swaps it in and refreshes every row. Binding, item
 * count and taps all read that swapped list, and a tap reports the chosen currency to the
 * listener.
 */
package gardeto.co.splitexpenses.UI.AddEvent

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyItem
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.inflate
import gardeto.co.splitexpenses.R

class CurrencyAdapter(
    private val context: Context,
    private var currencyList: List<CurrencyItem>,
    private val listener: CurrencyAdapterListener) : RecyclerView.Adapter<CurrencyAdapter.CurrencyHolder>(), Filterable {

    /**
     * Starts equal to the full list, so every currency shows before any search is made.
     */
    private var currencyListFiltered: List<CurrencyItem>? = currencyList

    /**
     * Implemented by the caller to receive the currency the user taps.
     */
    interface CurrencyAdapterListener {
        fun onCurrencySelected(currency: CurrencyItem)
    }

    inner class CurrencyHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView? = null
        init {
            name = view.findViewById<TextView>(R.id.name)
            // The font is set once when the holder is created rather than on each bind, so
            // recycled holders keep it.
            Tools.setFont(context, name!!, Constant.fontRegular, 12f)
            view.setOnClickListener{
                // adapterPosition indexes the filtered list, so after a search a tap maps to the
                // matching currency, not to the one at the same place in the full list.
                listener.onCurrencySelected(currencyListFiltered!![this.adapterPosition])
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                // Built apart from the shown list, which only publishResults replaces on the UI thread.
                val filtered: List<CurrencyItem>
                // An empty query restores the full list.
                if (charString.isEmpty()) {
                    filtered = currencyList
                } else {
                    // Example: the query "eur" keeps every item whose displayed text contains
                    // "EUR" in any letter case and drops the rest.
                    val filteredList = ArrayList<CurrencyItem>()
                    for (row in currencyList) {
                        // case-insensitive match on the displayed currency text
                        if (row.toString(context).contains(charString, true)) {
                            filteredList.add(row)
                        }
                    }
                    filtered = filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                currencyListFiltered = filterResults.values as MutableList<CurrencyItem>
                // Refreshes the whole list, because filtering can change any row as well as the
                // item count.
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyHolder {
        return CurrencyHolder(parent.inflate(R.layout.row_currency_item,false))
    }

    override fun onBindViewHolder(holder: CurrencyHolder, position: Int) {
        val item = currencyListFiltered!![position]
        holder.name?.text = item.toString(context)
    }

    override fun getItemCount(): Int {
        return currencyListFiltered!!.size
    }
}
