/*
 * Abstract fragment declaring callbacks for a new, updated or deleted expense.
 */
package gardeto.co.splitexpenses.Datas

import androidx.fragment.app.Fragment

abstract class ABFExpenseDelegateFragment : Fragment() {

    abstract fun updateExpense(abfExpense:ABFExpense)
    abstract fun newExpense(abfExpense:ABFExpense)
    abstract fun deleteExpense(abfExpense:ABFExpense)
}
