/*
 * Feeds a RecyclerView from one list of expenses held by the delegate. Entries with an empty
 * id_firebase are section headers and all others are expense rows. getItemViewType picks the row
 * type from that id, and onCreateViewHolder inflates the matching binding. onBindViewHolder
 * fetches the shared EventPagerViewModel from the activity, then passes the entry to the holder
 * through UpdateViewHolder. Both holders read the delegate, activity and view model back through
 * their adapter reference, so delegate and activity must be assigned before the first bind.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Expense

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel
import java.text.SimpleDateFormat
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFExpenseDelegateFragment
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.databinding.RowExpenseItemBinding
import gardeto.co.splitexpenses.databinding.RowExpenseSectionBinding
import unnamed.DateFunction

class ExpenseListPageRecyclerAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Its expenses list drives the item count, the view types and the section totals, and its
     * sortBySelection decides how headers are titled; it must be set before the RecyclerView asks
     * for its count.
     */
    lateinit var delegate: ExpenseListPageProtocol
    /**
     * Attached to every bound expense as its uiExpenseDelegate.
     */
    lateinit var delegateUI: ABFExpenseDelegateFragment
    /**
     * Receives row taps; while it is null, taps do nothing.
     */
    var delegateOnClick: ExpenseListPageProtocol.OnEventClickedListener? = null
    /**
     * Used for fonts, localized strings and colors, and as the scope for the view model lookup.
     */
    lateinit var activity: FragmentActivity
    /**
     * Assigned in onBindViewHolder just before each holder binds, so holders can rely on it only
     * inside bindExpense or later.
     */
    private lateinit var eventPagerViewModel: EventPagerViewModel


    // COMPANION
    companion object {
        const val TYPE_EXPENSE = 0
        /**
         * Header row, marked in the list by an expense whose id_firebase is empty.
         */
        const val TYPE_SECTION = 1
    }


    /// BINDINGS
    class ExpenseHolder(var binding: RowExpenseItemBinding, protected var adapter: ExpenseListPageRecyclerAdapter) : RecyclerView.ViewHolder(binding.root), UpdateViewHolder, View.OnClickListener {

        /**
         * Kept on each bind so that a click on this recycled holder reports the expense it
         * currently shows.
         */
        protected var expense: ABFExpense? = null

        init {
            // The whole row is clickable, and the listener is set once per holder rather than on
            // every bind.
            this.binding.root.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // The non-null assertion relies on bindExpense having run before any click can reach
            // the row.
            adapter.delegateOnClick?.onExpenseClicked(expense!!)
        }

        override fun bindExpense(expense: ABFExpense) {
            val activity = adapter.activity
            this.expense = expense
            expense.uiExpenseDelegate = adapter.delegateUI


            Tools.setFont(adapter.activity, binding.expenseName, Constant.fontMedium, 14f)
            Tools.setFont(adapter.activity, binding.expenseAmount, Constant.fontMedium, 10f)
            Tools.setFont(adapter.activity, binding.expenseDate, Constant.fontLight, 11f)

            binding.expenseName.text = expense.comment.capitalize()

            var amountString: String?

            // An expense entered in another currency shows both the entered and the converted amount
            if (expense.currencySymbol != null && expense.currencySymbol != "" && !expense.currencySymbol.equals(adapter.eventPagerViewModel.event.currency)) {
                // The first line shows the entered amount in its own currency, and the second line
                // shows expense.amount in the event currency after "= ".
                amountString = CurrencyManager.sharedInstance.getString(expense.amountEntry, (expense.currencySymbol ?: "EUR").localized(adapter.activity))
                amountString += "\n= " + CurrencyManager.sharedInstance.getString(expense.amount, (adapter.eventPagerViewModel.event.currency ?: "EUR").localized(adapter.activity))
                // Two lines fit the converted amount. The else branch resets this to one line
                // because holders are reused for other expenses.
                binding.expenseAmount.maxLines = 2
            }
            else {
                amountString = CurrencyManager.sharedInstance.getString(expense.amount, (adapter.eventPagerViewModel.event.currency ?: "EUR").localized(adapter.activity))
                binding.expenseAmount.maxLines = 1
            }

            binding.expenseAmount.text = amountString
            binding.expenseDate.text = DateFunction.sharedInstance.veryShortDateToDisplay(expense.date)

            if (activity != null) {
                var payed_by: String = "payed_by".localized(adapter.activity) + ": "
                var first = true
                for (user in expense.paying_by_user) {
                    if (first) {
                        var index = adapter.eventPagerViewModel.event.getIndexForUser(user)
                        if (index != -1) {
                            payed_by += adapter.eventPagerViewModel.event.users[index].name
                        }
                        first = false
                    } else {
                        var index = adapter.eventPagerViewModel.event.getIndexForUser(user)
                        if (index != -1) {
                            payed_by += ", " + adapter.eventPagerViewModel.event.users[index].name
                        }
                    }
                }
            }

            // An expense that fails the event's checkExpense is drawn fully in red, arrow
            // included. Both branches set every color, because a recycled holder would otherwise
            // keep the previous row's colors.
            if (adapter.eventPagerViewModel.event.checkExpense(expense)) {
                binding.expenseName.setTextColor(adapter.eventPagerViewModel.event.themeColor.fontColor(adapter.activity))
                binding.expenseAmount.setTextColor(adapter.eventPagerViewModel.event.themeColor.fontColor(adapter.activity))
                binding.expenseDate.setTextColor(adapter.activity.resources.getColor(R.color.colorGreyed))
                binding.arrowRight.setColorFilter(adapter.eventPagerViewModel.event.themeColor.actionColor(adapter.activity), PorterDuff.Mode.SRC_ATOP)
            } else {
                binding.expenseName.setTextColor(Color.RED)
                binding.expenseAmount.setTextColor(Color.RED)
                binding.expenseDate.setTextColor(Color.RED)
                binding.arrowRight.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }


    /**
     * Header row that shows the section title and the sum of the amounts that follow it, up to the
     * next header.
     */
    open class SectionHolder(var binding: RowExpenseSectionBinding, protected var adapter: ExpenseListPageRecyclerAdapter) : RecyclerView.ViewHolder(binding.root) , UpdateViewHolder{

        protected var expense: ABFExpense? = null

        override fun bindExpense(expense: ABFExpense) {

            // With date sorting, category holds a "yyMM" key such as "2403", which is re-parsed
            // and shown as the full month and year, e.g. "March 2024" in an English locale. Any
            // other sorting shows the category as it is.
            if (adapter.delegate.sortBySelection == SortByEnum.date) {
                var df = SimpleDateFormat("yyMM")
                var date = df.parse(expense.category)
                var df2 = SimpleDateFormat("MMMM yyyy")
                var dateStr = df2.format(date)
                binding.sectionDateTitle.setText(dateStr.capitalize())
            } else {
                binding.sectionDateTitle.setText(expense.category.capitalize())
            }

            // Calculate the section total
            var total = 0.0

            // indexOf finds the first list element equal to this header, so the total starts with
            // the header's own amount.
            var currentIndex = adapter.delegate.expenses.indexOf(expense)
            var currentExpense = adapter.delegate.expenses[currentIndex]
            // Adds amounts until it reaches the next header or the end of the list. For [H, E1=5,
            // E2=7, H2], the total becomes H.amount + 5 + 7 and stops when the index reaches H2.
            // At the end of the list, the size check stops the loop before any read past the last
            // element.
            while (true) {
                total += currentExpense.amount
                currentIndex++
                if (currentIndex < adapter.delegate.expenses.size)
                    currentExpense = adapter.delegate.expenses[currentIndex]
                if (currentExpense.id_firebase == "" || currentIndex >= adapter.delegate.expenses.size) {
                    // Here the currency comes from the delegate's view model, while expense rows
                    // use the adapter's own view model.
                    val amountString: String? = CurrencyManager.sharedInstance.getString(total, adapter.delegate.eventPagerViewModel.event.currency, true)
                    binding.sectionDateSubtotal.setText(amountString)
                    Tools.setFont(adapter.activity, binding.sectionDateSubtotal, Constant.fontMedium, Constant.nameSize)
                    binding.sectionDateSubtotal.setTextColor(adapter.eventPagerViewModel.event.themeColor.fontColor(adapter.activity))
                    Tools.setFont(adapter.activity, binding.sectionDateTitle, Constant.fontBold, 15f)
                    binding.sectionDateTitle.setTextColor(adapter.eventPagerViewModel.event.themeColor.fontColor(adapter.activity))
                    binding.root.setBackgroundColor(Constant.grayHeaderSection)

                    break
                }
            }
        }
    }


    override fun getItemCount(): Int {
        // The count includes header entries as well as expenses.
        return this.delegate.expenses.size
    }

    override fun getItemViewType(position: Int): Int {
        val expense = this.delegate.expenses[position]
        return if (expense.id_firebase != "") TYPE_EXPENSE else TYPE_SECTION
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val expense = this.delegate.expenses[position]
        // Fetched from the activity scope on every bind, so all holders read the same event; this
        // must happen before bindExpense, which reads adapter.eventPagerViewModel.
        eventPagerViewModel = ViewModelProviders.of(activity).get(EventPagerViewModel::class.java)
        (holder as UpdateViewHolder).bindExpense(expense)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any view type other than TYPE_EXPENSE gets a section holder.
        if (viewType == TYPE_EXPENSE) {
            val inflater = LayoutInflater.from(parent.context)
            val binding = RowExpenseItemBinding.inflate(inflater, parent, false)
            return ExpenseHolder(binding, this)
        } else {
            val inflater = LayoutInflater.from(parent.context)
            val binding = RowExpenseSectionBinding.inflate(inflater, parent, false)
            return SectionHolder(binding, this)
        }
    }




    // Implementations

    interface UpdateViewHolder {
        /**
         * Both holders implement this, so onBindViewHolder can bind an entry without checking
         * which holder type it received.
         */
        fun bindExpense(expense: ABFExpense)
    }
}
