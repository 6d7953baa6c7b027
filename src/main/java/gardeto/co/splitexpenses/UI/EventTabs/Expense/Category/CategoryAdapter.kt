/*
 * Shows category strings as rows and narrows them with a case-insensitive substring filter. Row
 * taps and edit-button taps go to the CategoryAdapterListener. The edit button appears only on
 * rows whose string is in customCategoryList. categoryList holds the full set and
 * categoryListFiltered holds what is shown; getFilter replaces the shown list and redraws.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Expense.Category

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.inflate

class CategoryAdapter (private val c: Context, list: List<String>, private val listener: CategoryAdapterListener)
    : RecyclerView.Adapter<CategoryAdapter.CategoryHolder>(), Filterable {

    private val context = c
    /**
     * Must be assigned before any row binds, since onBindViewHolder dereferences it with !!;
     * membership decides whether a row gets an edit button.
     */
    var customCategoryList: List<String>? = null

    interface CategoryAdapterListener {
        fun onCategorySelected(category: String)
        fun editCategory(category: String)
    }

    /**
     * Both lists start as the same object; only the filter replaces categoryListFiltered, and
     * categoryList stays the source for every query.
     */
    var categoryList: List<String>? = list
    var categoryListFiltered: List<String>? = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val v = parent.inflate(R.layout.row_currency_item, false)
        return CategoryHolder(v)
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val category = categoryListFiltered!![position]
        holder.name?.text = category
        val editButton = holder.editButton
        // Holders are recycled, so the else branch must hide the button again; otherwise a
        // built-in category could show a button left visible by an earlier custom row.
        if (customCategoryList!!.contains(category)){
            editButton?.setOnClickListener { listener.editCategory(category) }
            editButton?.visibility = View.VISIBLE
        } else {
            editButton?.visibility = View.GONE
        }
    }

    inner class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView? = null
        var editButton: ImageView? = null

        init {
            name = view.findViewById(R.id.name)
            editButton = view.findViewById(R.id.edit_button)
            Tools.setFont(context, name!!, Constant.fontRegular, 12f)
            view.setOnClickListener{
                // The position is NO_POSITION while an update is pending, and indexing with it
                // would fail.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // Reads the filtered list, so the listener gets the string the user saw, not the
                // entry at that index in the full list.
                val category = categoryListFiltered!![absoluteAdapterPosition]
                listener.onCategorySelected(category)
            }
        }
    }

    override fun getItemCount(): Int {
        return categoryListFiltered!!.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                // Runs off the main thread: the result reaches categoryListFiltered only in
                // publishResults, right before the notify.
                val filtered: List<String>?
                if (charString.isEmpty()) {
                    // An empty query hands back the full list object itself, restoring every row.
                    filtered = categoryList
                } else {
                    val filteredList = ArrayList<String>()
                    // Example: query "fo" keeps "Food" and "Info" but drops "Rent".
                    for (row in categoryList!!) {
                        // case-insensitive match on the category name
                        if (row.contains(charString, ignoreCase = true)){
                            filteredList.add(row)
                        }
                    }
                    filtered = filteredList
                }
                val filterResults = Filter.FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                @Suppress("UNCHECKED_CAST")
                categoryListFiltered = filterResults.values as MutableList<String>
                // The whole shown list may have changed, so every row is redrawn.
                notifyDataSetChanged()
            }
        }
    }
}
