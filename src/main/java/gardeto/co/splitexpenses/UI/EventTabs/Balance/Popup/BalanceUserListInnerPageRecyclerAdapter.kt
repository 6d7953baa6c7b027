/*
 * Lists the balance entries that the event computes for one selected user, each row showing a
 * user's name and an amount in the event's currency. The list is not passed in: getItemCount fills
 * it from the event's balance map, keyed by userId. So userId must be set before the first count,
 * and onBindViewHolder relies on that count having run. The view holder reads the host activity
 * and the event from its adapter.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Balance.Popup

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFUserBalance
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.databinding.RowBalanceInnerUserListBinding

class BalanceUserListInnerPageRecyclerAdapter constructor(activity: Activity, event: ABFEvent) : RecyclerView.Adapter<BalanceUserListInnerPageRecyclerAdapter.BalanceUserHolder>() {
    var listBalance: List<ABFUserBalance>? = null
    var userId: String? = null
    var delegate: Activity? = activity
    var event: ABFEvent? = event

    override fun onBindViewHolder(holder: BalanceUserHolder, position: Int) {
        holder.bindUserBalance(listBalance!![position])
    }

    override fun getItemCount(): Int {
        // Balances for the selected user are loaded lazily on first count
        if (listBalance == null) {
            // Once filled, the list is cached, and later changes to userId have no effect unless
            // listBalance is reset to null. A userId missing from the map leaves it null, which
            // gives zero rows and another lookup on the next count.
            listBalance = event!!.balanceForEvent(false)[userId]
        }
        return if (listBalance != null) listBalance!!.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalanceUserHolder {
        val binding = RowBalanceInnerUserListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BalanceUserHolder(binding, this)
    }

    class BalanceUserHolder(var binding: RowBalanceInnerUserListBinding, protected var adapter: BalanceUserListInnerPageRecyclerAdapter) : RecyclerView.ViewHolder(binding.root) {
        private var userBalance: ABFUserBalance? = null
        fun bindUserBalance(userBalance: ABFUserBalance) {
            // Purple text is set only when the host is BalancePopupActivity; under other hosts the
            // layout's own colours stay.
            if (adapter.delegate is BalancePopupActivity) {
                binding.userNameTV.setTextColor(Constant.purpleMainColor)
                binding.amountBalanceTV.setTextColor(Constant.purpleMainColor)
            }
            this.userBalance = userBalance
            Tools.setFont(adapter.delegate!!, binding.userNameTV, Constant.fontThin, 14f)
            Tools.setFont(adapter.delegate!!, binding.amountBalanceTV, Constant.fontRegular, 12f)
            val event = adapter.event!!
            binding.userNameTV.text = event.getUser(userBalance.id_firebase)?.name ?: ""
            val user = event.getUser(userBalance.id_firebase)
            // The amount is only written for a user found in the event; otherwise it is cleared, so
            // a recycled row shows no old amount.
            if (user != null) {
                binding.amountBalanceTV.text = CurrencyManager.sharedInstance.getString(userBalance.amount, event.currency, true)
            } else binding.amountBalanceTV.text = ""
        }

    }
}
