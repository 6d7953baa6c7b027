/*
 * Declares what an expense list page holds: the shared pager view model, the expense lists and the
 * sort choice, plus navigation to one expense.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Expense

import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel
import gardeto.co.splitexpenses.Datas.ABFExpense

interface ExpenseListPageProtocol {
    var eventPagerViewModel: EventPagerViewModel
    var expenses: MutableList<ABFExpense>
    var headerExpenses: MutableList<ABFExpense>
    var sortBySelection: SortByEnum

    interface OnEventClickedListener {
        fun onExpenseClicked(e: ABFExpense)
    }

    fun goToExpense(e: ABFExpense)
}
