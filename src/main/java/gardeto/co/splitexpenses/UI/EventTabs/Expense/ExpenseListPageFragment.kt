/*
 * Shows an event's expenses as a scrolling list grouped under header rows, by month or by
 * category, with a search box, a sort dialog, a total-cost line and an add button. On each start
 * it reads the event from the shared EventPagerViewModel and points expensesSource at the event's
 * expenses. buildExpensesList then turns that source into the flat expenses list and the
 * headerExpenses list, which the adapter reads through the protocol. Searching, sorting and the
 * newExpense, updateExpense and deleteExpense callbacks rebuild both lists and then call
 * notifyDataSetChanged. onCreateView must run before onStart, because it sets the view model, the
 * binding and the layout manager.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Expense

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.gturedi.views.CustomStateOptions
import com.orhanobut.hawk.Hawk
import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFExpenseDelegateFragment
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.EventStatus
import gardeto.co.splitexpenses.Datas.FirebaseTools
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.AddEvent.MyDividerItemDecoration
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.UI.ExpenseDetails.hideKeyboard
import gardeto.co.splitexpenses.UI.ExpenseDetailsActivity
import gardeto.co.splitexpenses.databinding.ActivityEventExpensesListBinding

class ExpenseListPageFragment : ABFExpenseDelegateFragment(), ExpenseListPageProtocol {

    /**
     * Set only by newFragment. getEventPagerActivity and getLocalContext fall back to it when the
     * fragment's current activity is not an EventPagerActivity.
     */
    var activityAttached: EventPagerActivity? = null
    override lateinit var eventPagerViewModel: EventPagerViewModel
    /**
     * Chooses how buildExpensesList keys its groups. configureUI resets it to date on every start
     * through sortByDate.
     */
    override var sortBySelection: SortByEnum = SortByEnum.date
    /**
     * Flat list the adapter shows, with header rows mixed in among the expenses. buildExpensesList
     * replaces it with a new list on each run.
     */
    override var expenses: MutableList<ABFExpense> = ArrayList()
    /**
     * Holds only the header rows, in the order they were created. buildExpensesList uses it to
     * find where each group ends.
     */
    override var headerExpenses: MutableList<ABFExpense> = ArrayList()
    /**
     * The full or search-filtered set that buildExpensesList groups. That method sorts this list
     * in place.
     */
    var expensesSource: MutableList<ABFExpense> = ArrayList()

    private lateinit var adapter: ExpenseListPageRecyclerAdapter

    private lateinit var linearLayoutManager: LinearLayoutManager
    private var _binding: ActivityEventExpensesListBinding? = null
    /**
     * Throws if read while _binding is null; onCreateView sets it.
     */
    private val binding get() =  _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity, so every fragment of that activity gets the same view model and
        // event.
        eventPagerViewModel = ViewModelProviders.of(requireActivity()).get(EventPagerViewModel::class.java)
        _binding = ActivityEventExpensesListBinding.inflate(inflater, container, false)
        linearLayoutManager = LinearLayoutManager(context)
        return binding.root
    }

    companion object {
        private const val TAG = "ExpenseListPageFragment"

        /**
         * The cast throws ClassCastException if the context is not an EventPagerActivity.
         */
        fun newFragment(context: Context): Fragment {
            val frag = ExpenseListPageFragment()
            frag.activityAttached = context as EventPagerActivity
            return frag
        }
    }

    /**
     * Prefers the live activity, then activityAttached, then a cast of context, which throws if
     * context is null or of another type.
     */
    fun getEventPagerActivity(): EventPagerActivity =
        if (activity != null && activity is EventPagerActivity) {
            requireActivity() as EventPagerActivity
        } else activityAttached
            ?: (context as EventPagerActivity)

    override fun onStart() {
        super.onStart()

        Hawk.init(context).build()

        hideKeyboard()
        expensesSource = eventPagerViewModel.event.expenses
        binding.expensesRecyclerView.layoutManager = linearLayoutManager
        // onStart runs again each time the fragment returns to the foreground while the view is
        // kept, so the count check stops dividers from stacking up.
        if (binding.expensesRecyclerView.itemDecorationCount == 0) binding.expensesRecyclerView.addItemDecoration(
            MyDividerItemDecoration(
                requireActivity(),
                DividerItemDecoration.VERTICAL,
                20
            )
        )
        // The lists are built before the adapter is created and attached, so its first read sees
        // grouped data.
        buildExpensesList()
        adapter = ExpenseListPageRecyclerAdapter()
        binding.expensesRecyclerView.adapter = adapter
        adapter.activity = requireActivity()

        adapter.delegate = this
        adapter.delegateUI = this
        adapter.delegateOnClick = (object :
            ExpenseListPageProtocol.OnEventClickedListener {
            override fun onExpenseClicked(e: ABFExpense) {
                showPopupExpense(e)
            }
        })
        // An event with no expenses shows a tutorial message and image instead of the list.
        if (eventPagerViewModel.event?.expenses?.size == 0) {
            binding.stateful.showCustom(
                CustomStateOptions()
                    .message(localized("expensetutorial", getLocalContext()))
                    .image(R.drawable.add_expense_white)
            )
        } else binding.stateful.showContent()

        // Each keystroke filters again. Returning false leaves the SearchView's default handling
        // in place.
        binding.searchBar.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                search(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
        // Closing the search restores the event's full list. Returning false lets the SearchView
        // run its normal close behaviour.
        binding.searchBar.setOnCloseListener {
            expensesSource = eventPagerViewModel.event.expenses
            buildExpensesList()
            adapter.notifyDataSetChanged()
            false
        }
        binding.graphIcon.imageTintList = ColorStateList.valueOf(
            eventPagerViewModel.event.themeColor.actionColor(
                getLocalContext()
            )
        )
        binding.sortByText.setTextColor(
            eventPagerViewModel.event.themeColor.actionColor(
                getLocalContext()
            )
        )
        binding.sortArrow.imageTintList = ColorStateList.valueOf(
            eventPagerViewModel.event.themeColor.actionColor(
                getLocalContext()
            )
        )

        // A zero-length rotation with fillAfter draws the sort arrow turned 180 degrees at once
        // and keeps it that way.
        val anim = RotateAnimation(
            0.0f, 180.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim.duration = 0
        anim.interpolator = LinearInterpolator()
        anim.fillAfter = true
        binding.sortArrow.startAnimation(anim)

        binding.addExpenseBtn.backgroundTintList = ColorStateList.valueOf(
            eventPagerViewModel.event.themeColor.actionColor(
                getLocalContext()
            )
        )
        binding.addExpenseBtn.imageTintList = ColorStateList.valueOf(Color.WHITE)
        binding.addExpenseBtn.setOnClickListener { addExpense() }
        updateTotalExpense()

        // Reload photos whose data is still empty from storage
        for (e in eventPagerViewModel.event.expenses) {
            // Only expenses with a path and an empty, non-null photo_data are fetched. If storage
            // returns empty data, the photo path is cleared and the expense is saved under the
            // event's id. Non-empty data is stored, and a null result changes nothing.
            if (e.photo_path != null && e.photo_data != null) {
                if (e.photo_data!!.isEmpty()) {
                    e.photo_data = ByteArray(0)
                    FirebaseTools.getDatasFromStorage(e.photo_path!!) { data ->
                        if (data != null && data.isEmpty()) {
                            e.photo_path = ""
                            e.save(eventPagerViewModel.event.id_firebase)
                        } else if (data != null)
                            e.photo_data = data
                    }
                }
            }
        }


        configureUI()
        // Switches to the user tab when the activity's showUserTab flag is set.
        if (getEventPagerActivity().showUserTab) getEventPagerActivity().showUserTab()

    }

    /**
     * Case-insensitive substring match on comment, commentDetails and the formatted amount and
     * amountEntry. Amounts use the expense's currency, or the event's when it has none. For
     * example, "12" matches any expense whose formatted amount contains "12". An empty query
     * restores the full list.
     */
    private fun search(searchString: String) {
        if (searchString == "") {
            expensesSource = eventPagerViewModel.event.expenses
        } else {
            val tempArray = mutableListOf<ABFExpense>()
            val search = searchString.lowercase(Locale.getDefault())
            for (e in eventPagerViewModel.event.expenses) {
                if (e.comment.lowercase(Locale.getDefault()).contains(search) || e.commentDetails.lowercase(Locale.getDefault())
                        .contains(search) || CurrencyManager.sharedInstance.getString(
                        e.amount,
                        e.currencySymbol ?: eventPagerViewModel.event.currency
                    ).contains(search) || CurrencyManager.sharedInstance.getString(
                        e.amountEntry,
                        e.currencySymbol ?: eventPagerViewModel.event.currency
                    ).contains(search)
                )
                    tempArray.add(e)
            }
            expensesSource = tempArray
        }
        buildExpensesList()
        adapter.notifyDataSetChanged()
    }

    /**
     * Same fallback chain as getEventPagerActivity, but the last step is context!!, which throws
     * once the fragment is detached.
     */
    fun getLocalContext(): Context =
        if (activity != null && activity is EventPagerActivity) {
            requireActivity() as EventPagerActivity
        } else activityAttached ?: context!!


    /**
     * The popup is anchored on expenseListLayout, with this fragment as its delegate.
     */
    fun showPopupExpense(e: ABFExpense) {
        ExpensePopup.showPopupExpense(
            e,
            getEventPagerActivity(),
            this,
            binding.expenseListLayout
        )
    }


    /**
     * Shows the event's total spend in the event currency, or in "EUR" when the event has no
     * currency.
     */
    fun updateTotalExpense() {

        if (getLocalContext() != null && binding.costTV != null) {
            binding.totalCostTV.text = localized("Total_event_cost", getLocalContext())
            binding.costTV.text = CurrencyManager.sharedInstance.getString(
                eventPagerViewModel.event.getTotalSpend(),
                eventPagerViewModel.event.currency ?: "EUR"
            )
        }
    }

    /**
     * Calling sortByDate here means every start shows the date grouping with the graph icon
     * hidden.
     */
    fun configureUI() {
        Tools.setFont(getLocalContext(), binding.totalCostTV, Constant.fontLight, 18f)
        Tools.setFont(getLocalContext(), binding.costTV, Constant.fontRegular, 20f)
        binding.totalCostTV.setTextColor(
            eventPagerViewModel.event.themeColor.fontColor(
                getEventPagerActivity()
            )
        )
        binding.costTV.setTextColor(
            eventPagerViewModel.event.themeColor.fontColor(
                getEventPagerActivity()
            )
        )
        binding.sortByLl.setOnClickListener { sortByAction() }
        sortByDate()

        // Replaces main_activity_layout with the graph fragment and adds it to the back stack, so
        // Back returns to this list.
        binding.graphIcon.setOnClickListener {
            val fm = requireActivity().supportFragmentManager.beginTransaction()
            val graphFragment = GraphPopupFragment.newFragment()
            graphFragment.eventPagerActivity = getEventPagerActivity()
            fm.replace(R.id.main_activity_layout,
                graphFragment).addToBackStack(GraphPopupFragment.TAG)
            fm.commit()
        }
    }

    /**
     * Positive sorts by date and neutral by category. Dismissing the dialog keeps the current
     * sort.
     */
    fun sortByAction() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.Sort_by)
        builder.setPositiveButton(localized("date", requireActivity())) { _, _ -> sortByDate() }
        builder.setNeutralButton(localized("Category", requireActivity())) { _, _ ->
            sortByCategory()
        }
        builder.show()
    }

    /**
     * The graph icon is shown only in category mode. adapter!! requires the adapter set in
     * onStart.
     */
    fun sortByDate() {
        binding.graphIcon.visibility = View.GONE
        sortBySelection = SortByEnum.date
        buildExpensesList()
        binding.expensesRecyclerView.adapter!!.notifyDataSetChanged()
    }

    fun sortByCategory() {
        binding.graphIcon.visibility = View.VISIBLE
        sortBySelection = SortByEnum.category
        buildExpensesList()
        binding.expensesRecyclerView.adapter!!.notifyDataSetChanged()
    }

    /**
     * The key is the two-digit year followed by the two-digit month, so all expenses in the same
     * calendar month share one key.
     */
    fun getMonthForExpense(e: ABFExpense): String {
        val d = e.date
        val sdf = SimpleDateFormat("yyMM")
        return sdf.format(d)

    }

    // Groups the expenses under header rows, keyed by month or by category
    fun buildExpensesList() {
        // Fresh lists are made on each run, so headers from an earlier grouping never leak into
        // the new one.
        expenses = ArrayList()
        headerExpenses = ArrayList()

        // Newest first, so within each group expenses keep descending date order as they are
        // appended.
        if (expensesSource.size > 1) expensesSource.sortByDescending { it.date }
        var lastHeaderKey = ""

        for (e in expensesSource) {
            // The key is the month key in date mode, otherwise the expense's category, or the
            // localized "None" when the category is empty.
            val category = if (sortBySelection == SortByEnum.date)
                getMonthForExpense(e)
            else if (e.category != "")
                e.category
            else localized("None", getEventPagerActivity())

            // Payback expenses are left out of the list entirely.
            if (!e.payback) {

                val groupHeader: ABFExpense? =
                    expenses.find { it.category == category }

                // If the group already exists, e is inserted just before the next header so it
                // lands at the end of its own group. For example, with [A, x, B, y] and e keyed A,
                // e goes in at B's index 2, giving [A, x, e, B, y]. In the last group, e is
                // appended.
                if (groupHeader != null) {
                    var index = expenses.indexOf(groupHeader)
                    val nextHeaderIndex = headerExpenses.indexOf(groupHeader) + 1
                    val nextHeader = if (headerExpenses.size > nextHeaderIndex)
                        headerExpenses[nextHeaderIndex] else null
                    if (nextHeader != null) {
                        index = expenses.indexOf(nextHeader)
                        expenses.add(index, e)
                    } else expenses.add(e)
                } else {
                    // A header row is an ABFExpense whose category holds the group key. It is
                    // created only when the key differs from the last header made.
                    if (lastHeaderKey != category) {
                        val header = ABFExpense(getEventPagerActivity())
                        header.category = category
                        expenses.add(header)
                        headerExpenses.add(header)
                        lastHeaderKey = category
                    }
                    expenses.add(e)
                }
            }
        }
    }

    /**
     * Returns -1, not null, when the expense is not in the list.
     */
    fun getIndexFor(expense: ABFExpense): Int? {
        return expenses.indexOf(expense)
    }

    private fun addExpense(
    ) {
        // With no users on the event, the user tab opens instead of the expense editor.
        if (eventPagerViewModel.event.users.size == 0) {
            getEventPagerActivity().showUserTab()
            return

        } else {
            FirebaseAnalytics.getInstance(getLocalContext()).logEvent("go_add_expense", null)
            // A null expense makes the details screen create a new expense for this event.
            startActivity(
                ExpenseDetailsActivity.newIntent(
                    getLocalContext(),
                    null,
                    eventPagerViewModel.event
                )
            )
        }
    }

    override fun goToExpense(e: ABFExpense) {
        FirebaseAnalytics.getInstance(getLocalContext()).logEvent("go_to_expense", null)
        startActivity(
            ExpenseDetailsActivity.newIntent(
                getLocalContext(),
                e,
                eventPagerViewModel.event
            )
        )
    }

    /**
     * Rebuilds from the current expensesSource, so an active search filter stays applied. It
     * switches from the tutorial state to the list once the event has expenses.
     */
    override fun newExpense(expense: ABFExpense) {
        if (binding.stateful == null)
            return

        if (eventPagerViewModel.event.expenses.size != 0) binding.stateful.showContent()
        buildExpensesList()
        adapter.delegate = this
        adapter.notifyDataSetChanged()

    }

    override fun updateExpense(expense: ABFExpense) {
        if (binding.stateful == null)
            return
        buildExpensesList()
        adapter.delegate = this
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows the empty state once the last expense is gone. For an event in Delete status it stops
     * before rebuilding the list.
     */
    override fun deleteExpense(expense: ABFExpense) {
        if (binding.stateful == null)
            return

        if (eventPagerViewModel.event.expenses.size == 0) binding.stateful.showEmpty()

        if (eventPagerViewModel.event.status == EventStatus.Delete) {
            return
        }
        buildExpensesList()
        adapter.delegate = this
        adapter.notifyDataSetChanged()
    }
}
