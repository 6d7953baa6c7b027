/*
 * Shows an event's recurring expenses as a searchable list grouped under month headers, with a
 * button that opens the editor for a new expense. The view model's event supplies the data:
 * onStart copies its repeat list into expensesSource, buildExpensesList turns that into the
 * adapter's flat expenses list, and each search or protocol callback rebuilds that list and then
 * notifies the adapter. onCreateView must run before onStart, because it sets up the view model,
 * the binding and the layout manager that onStart uses. onStart also starts background downloads
 * for expense photos that have a storage path but no local bytes.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Expense

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.orhanobut.hawk.Hawk

import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFExpenseDelegateFragment
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.EventStatus
import gardeto.co.splitexpenses.Datas.FirebaseTools
import gardeto.co.splitexpenses.UI.AddEvent.MyDividerItemDecoration
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.UI.ExpenseDetails.hideKeyboard
import gardeto.co.splitexpenses.UI.ExpenseDetailsActivity
import gardeto.co.splitexpenses.databinding.ActivityEventExpensesRepeatListBinding

class ExpenseRepeatListPageFragment : ABFExpenseDelegateFragment(), ExpenseListPageProtocol {
    private var _binding: ActivityEventExpensesRepeatListBinding? = null
    /**
     * Throws if read before onCreateView has inflated the binding.
     */
    private val binding get() = _binding!!

    override lateinit var eventPagerViewModel: EventPagerViewModel
    var activityAttached: EventPagerActivity? = null

    private lateinit var adapter: ExpenseListPageRecyclerAdapter
    /**
     * Holds what the adapter displays: the expenses, with a month header entry put in front of
     * each month's group.
     */
    override var expenses: MutableList<ABFExpense> = ArrayList<ABFExpense>()
    override var headerExpenses: MutableList<ABFExpense> = ArrayList<ABFExpense>()
    override var sortBySelection = SortByEnum.date

    /**
     * Holds the expenses to show. It points at the event's own list when no search is active, so
     * the in-place sort in buildExpensesList also reorders the event's list.
     */
    var expensesSource: MutableList<ABFExpense> = ArrayList<ABFExpense>()

    // ----------------------------------------------------------
    // ----------------- LIFECYCLE FUNCTIONS --------------------
    // ----------------------------------------------------------


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        eventPagerViewModel = ViewModelProviders.of(requireActivity()).get(EventPagerViewModel::class.java)
        _binding = ActivityEventExpensesRepeatListBinding.inflate(inflater, container, false)
        // Created here because onStart is lateinit-dependent on it and always runs after
        // onCreateView.
        linearLayoutManager = LinearLayoutManager(context)
        return binding.root
    }
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Prefers the host activity, then the one stored by newFragment, then the context. The final
     * cast throws if none of these is an EventPagerActivity.
     */
    val eventPagerActivity: EventPagerActivity
        get() {
            return if (activity != null && activity is EventPagerActivity) activity as EventPagerActivity
            else if (activityAttached != null) activityAttached as EventPagerActivity
            else context as EventPagerActivity
        }

    override fun onStart() {
        super.onStart()
        Hawk.init(context).build()

        hideKeyboard()

        expensesSource = eventPagerViewModel.event.expensesRepeat

        binding.expensesRepeatRecyclerView.layoutManager = linearLayoutManager
        // onStart can run several times, so the count check keeps dividers from stacking up on
        // each restart.
        if (binding.expensesRepeatRecyclerView.itemDecorationCount == 0) binding.expensesRepeatRecyclerView.addItemDecoration(MyDividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL, 20))

        // Fills expenses before the adapter is created, so the first layout already has data.
        buildExpensesList()

        // A new adapter is created on every onStart, and the delegates are set on each new one.
        adapter = ExpenseListPageRecyclerAdapter()
        binding.expensesRepeatRecyclerView.adapter = adapter
        adapter.activity = requireActivity()
        adapter.delegate = this
        adapter.delegateUI = this
        adapter.delegateOnClick = (object : ExpenseListPageProtocol.OnEventClickedListener {
            override fun onExpenseClicked(e: ABFExpense) {
                showPopupExpense(e)
            }
        })

        binding.searchBar.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                search(newText)
                return false
            }
        })

        // Returning false lets the SearchView also perform its own default close handling after
        // the full list is restored.
        binding.searchBar.setOnCloseListener {
            expensesSource= eventPagerViewModel.event.expensesRepeat
            buildExpensesList()
            adapter.notifyDataSetChanged()
            false
        }

        binding.addExpenseBtn.backgroundTintList = ColorStateList.valueOf(eventPagerViewModel.event.themeColor.actionColor(localContext))
        binding.addExpenseBtn.imageTintList = ColorStateList.valueOf(Color.WHITE)
        binding.addExpenseBtn.setOnClickListener {
            addExpense()
        }

        // Tester si on doit télécharger certaine chose du storage
        for (expense in eventPagerViewModel.event.expensesRepeat) {
            // Only expenses whose photo has a storage path and an empty local byte array are
            // fetched.
            if (expense.photo_path!=null && expense.photo_data!=null && expense.photo_data!!.isEmpty()) {
                // Le fichier existe, mais pas en local => on le télécharge
                expense.photo_data = ByteArray(0)
                FirebaseTools.getDatasFromStorage(expense.photo_path!!) {
                    // An empty download result clears the path and saves the expense, so later
                    // starts do not fetch it again. A non-empty result is kept in memory. A null
                    // result leaves the expense unchanged.
                    if (it!=null && it.isEmpty()) {
                        expense.photo_path = ""
                        expense.save( eventPagerViewModel.event.id_firebase)
                    } else {
                        if (it!=null) expense.photo_data = it
                    }
                }
            }
        }

        // This rebuilds the list a second time, after the adapter is attached.
        configureUI()
        if (eventPagerActivity.showUserTab) eventPagerActivity.showUserTab()
    }

    // ----------------------------------------------------------
    // ----------------------- SEARCH --------------------------
    // ----------------------------------------------------------

    private fun search(searchString: String) {
        // An empty query shows all repeat expenses again.
        if (searchString == "") {
            expensesSource = eventPagerViewModel.event.expensesRepeat
            buildExpensesList()
            adapter.notifyDataSetChanged()
        } else {
            val results = ArrayList<ABFExpense>()
            for (expense in eventPagerViewModel.event.expensesRepeat) {
                // Matches the lowercased query against the lowercased comment and details. The
                // formatted amount and entry amount strings, in the expense's currency or the
                // event's currency, are compared without lowercasing.
                if (expense.comment.lowercase(Locale.getDefault()).contains(searchString.lowercase(Locale.getDefault())) ||
                    expense.commentDetails.lowercase(Locale.getDefault()).contains(searchString.lowercase(Locale.getDefault())) ||
                    CurrencyManager.sharedInstance.getString(expense.amount, (expense.currencySymbol ?: eventPagerViewModel.event.currency)).contains(searchString.lowercase(Locale.getDefault())) ||
                    CurrencyManager.sharedInstance.getString(expense.amountEntry, (expense.currencySymbol ?: eventPagerViewModel.event.currency)).contains(searchString.lowercase(Locale.getDefault()))
                ) {
                    results.add(expense)
                }
            }
            // The filtered results become the new source, and the list is rebuilds from them in
            // the same way as the full list.
            expensesSource = results
            buildExpensesList()
            adapter.notifyDataSetChanged()
        }
    }


    // ----------------------------------------------------------
    // ---------------------- FUNCTIONS -------------------------
    // ----------------------------------------------------------

    val localContext: Context
        get() {
            // Uses the same fallback order as eventPagerActivity, but only needs a Context.
            return if (activity != null && activity is EventPagerActivity) activity as EventPagerActivity
            else if (activityAttached != null) activityAttached as Context
            else context as Context
        }

    fun showPopupExpense(e: ABFExpense) {
        ExpensePopup.showPopupExpense(e, eventPagerActivity, this, binding.expenseListLayout)
    }

    fun configureUI() {
        // Trie
        sortByDate()
    }

    fun sortByDate() {
        buildExpensesList()
    }




    /**
     * Gives a "yyMM" key, for example "2403", used both as the grouping key and as the header
     * label. It throws if the expense has no date.
     */
    fun getMonthForExpense(e: ABFExpense): String {
        val DATE_FORMAT = "yyMM"
        val sdf = SimpleDateFormat(DATE_FORMAT)
        return sdf.format(e.date!!)
    }

    /**
     * For example, two expenses in one month followed by one in the previous month give: header,
     * expense, expense, header, expense.
     */
    fun buildExpensesList() {
        expenses = arrayListOf()
        for (expense in eventPagerViewModel.event.expensesRepeat) {
            // Every repeat expense of the event gets its next date built, not only the ones in the
            // current search result, so the sort below uses updated dates.
            expense.buildNextDate(eventPagerViewModel.event.id_firebase)
        }
        var currentMonth = ""
        // Sorts newest first in place, so all expenses of one month come next to each other and
        // each month gets exactly one header.
        if (expensesSource.size > 1) expensesSource.sortByDescending { e -> e.date }
        for (expense in expensesSource) {
            val expenseMonth = getMonthForExpense(expense)
            // Payback expenses are left out of the list, and they do not add a header either.
            if (!expense.payback) {
                if (currentMonth != expenseMonth) {
                    // A header is a plain ABFExpense whose category holds the month key.
                    val headerMonth = ABFExpense(eventPagerActivity)
                    headerMonth.category = expenseMonth
                    expenses.add(headerMonth)
                    currentMonth = expenseMonth
                }
                expenses.add(expense)
            }
        }
    }

    /**
     * Returns -1, never null, when the expense is not in the displayed list.
     */
    fun getIndexFor(expense: ABFExpense): Int? {
        return expenses.indexOf(expense)
    }

    // ----------------------------------------------------------
    // -------------------------- CLICK -------------------------
    // ----------------------------------------------------------

    private fun addExpense() {

        // With no users yet, the user tab is shown instead of opening the editor.
        if (eventPagerViewModel.event.users.size == 0) {
            eventPagerActivity.showUserTab()
        } else {
            // Analytics FireBase
            FirebaseAnalytics.getInstance(localContext).logEvent("go_add_expense", null)

            // Passing null as the expense opens the details screen to create a new expense.
            val intent: Intent = ExpenseDetailsActivity.newIntent(localContext,
                    null,
                    eventPagerViewModel.event)
            startActivity(intent)
        }
    }

    override fun goToExpense(e: ABFExpense) {

        // Analytics FireBase
        FirebaseAnalytics.getInstance(localContext).logEvent("go_to_expense", null)

        val intent: Intent = ExpenseDetailsActivity.newIntent(localContext, e, eventPagerViewModel.event)
        startActivity(intent)
    }

    // ----------------------------------------------------------
    // ------------------------ PROTOCOL ------------------------
    // ----------------------------------------------------------

    override fun newExpense(expense: ABFExpense) {
        // Each protocol callback rebuilds from expensesSource, so an active search filter stays
        // applied.
        buildExpensesList()
        adapter.delegate = this
        adapter.notifyDataSetChanged()
    }

    override fun updateExpense(expense: ABFExpense) {
        buildExpensesList()
        adapter.delegate = this
        adapter.notifyDataSetChanged()
    }

    override fun deleteExpense(expense: ABFExpense) {
        // Once the event's status is Delete, deletions no longer refresh the list.
        if (eventPagerViewModel.event.status == EventStatus.Delete) {
            return
        }
        buildExpensesList()
        adapter.delegate = this
        adapter.notifyDataSetChanged()
    }


    interface OnEventClickedListener {
        fun onExpenseClicked(e: ABFExpense)
    }

    companion object {
        private const val TAG = "ExpenseRepeatListPageFragment"
        fun newFragment(context: Context) : Fragment {
            val fragment = ExpenseRepeatListPageFragment()
            // Throws ClassCastException if the given context is not an EventPagerActivity. The
            // stored activity is later used as a fallback when the fragment is not attached.
            fragment.activityAttached=context as EventPagerActivity
            return (fragment)
        }
    }
}
