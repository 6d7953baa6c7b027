/*
 * Shows a list of expenses, each row giving one user's share of that expense in the event's
 * currency. The adapter holds the event, the user, the expense list and a direction flag. The view
 * holder reads these back from the adapter at bind time, so the three lateinit fields must be set
 * before the RecyclerView first counts or binds rows.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Balance.Popup

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.databinding.RowBalancePopupExpenseItemBinding

class BalancePopupRecyclerAdapter : RecyclerView.Adapter<BalancePopupRecyclerAdapter.ExpenseBalanceHolder>() {
    lateinit var event: ABFEvent
    lateinit var user: ABFUser
    lateinit var listExpense: List<ABFExpense>
    /**
     * When true, rows show the amount paid for the user; when false, the amount the user is
     * paying. Rows already on screen show a change only after they are rebound.
     */
    var payingFor = true

    override fun onBindViewHolder(holder: ExpenseBalanceHolder, position: Int) {
        val e = listExpense[position]
        holder.bindExpense(e)
    }

    override fun getItemCount(): Int {
        return listExpense.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpenseBalanceHolder {
        val binding = RowBalancePopupExpenseItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ExpenseBalanceHolder(binding, this)
    }

    class ExpenseBalanceHolder(var binding: RowBalancePopupExpenseItemBinding,
                               protected var adapter: BalancePopupRecyclerAdapter) : RecyclerView.ViewHolder(binding.root) {
        fun bindExpense(e: ABFExpense) {
            Tools.setFont(binding.root.context, binding.comment, Constant.fontBold, 11f)
            Tools.setFont(binding.root.context, binding.amount, Constant.fontLight, 13f)
            binding.comment.text = e.comment
            // The non-null assertion throws if the event returns no share for this user and
            // expense.
            val share = if (adapter.payingFor) adapter.event.getShareAmountPaidForUser(adapter.user, e, true)!!
            else adapter.event.getShareAmountPayingByUser(adapter.user, e, true)!!
            binding.amount.text = CurrencyManager.sharedInstance.getString(share, adapter.event.currency, true)
        }
    }
}
