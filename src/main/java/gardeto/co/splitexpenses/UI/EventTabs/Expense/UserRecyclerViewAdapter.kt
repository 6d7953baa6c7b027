/*
 * Lists event users as rows on the expense details screen. Each row shows the user's picture and
 * name in the event's theme colours. A row is shown fully opaque only when the user takes part in
 * the current expense on the side that paidOrPyaing picks, and at half opacity otherwise. Each
 * bind reads the event and expense from the delegate fragment's expenseDetailsViewModel, so that
 * expense must be non-null. A tap passes the bound user to delegateOnClick.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Expense

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.gardeto.mpp.ui.dashboard.PaidPaying
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.UI.ExpenseDetailsFragment
import gardeto.co.splitexpenses.databinding.CellUserBinding

class UserRecyclerViewAdapter(var users : MutableList<ABFUser>, var delegate: ExpenseDetailsFragment, var paidOrPyaing : PaidPaying) : RecyclerView.Adapter<UserRecyclerViewAdapter.UserHolder>()  {

    /**
     * This must be set before any row is tapped, or onClick throws on !!.
     */
    var delegateOnClick : ExpenseDetailsFragment.OnUserClickedListener? = null

    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        val user = users[position]

        holder.bindUser(user)
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder {

        val binding = CellUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        // Each holder keeps the adapter so it can reach the delegate, the paid/paying mode and the
        // click listener.
        return UserHolder(binding, this)

    }


    class UserHolder(var binding:CellUserBinding, var adapter : UserRecyclerViewAdapter) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        /**
         * This is set by bindUser, so a click reports the user most recently bound to this
         * recycled row.
         */
        private var user : ABFUser? = null

        init {
            binding.root.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            adapter.delegateOnClick!!.onUserClicked(user!!)
        }

        fun bindUser(user : ABFUser){
            this.user = user

            Tools.setFont(adapter.delegate.requireActivity(),binding.userNameTV, Constant.fontLight, 11f)

            user.fillUserImage(adapter.delegate.requireActivity(),binding.userImg,adapter.delegate.expenseDetailsViewModel.event.themeColor.mainColor(adapter.delegate.requireActivity()))



            binding.userNameTV.setTextColor(adapter.delegate.expenseDetailsViewModel.event.themeColor.fontColor(adapter.delegate.requireActivity()))
            binding.userNameTV.text = user.name

            // In paid mode, membership is checked in paid_for_user; otherwise it is checked in
            // paying_by_user. For example, in paid mode a user whose id is in paid_for_user gets
            // alpha 1, and everyone else gets 0.5. Both branches set alpha because recycled rows
            // would otherwise keep the previous user's opacity.
            if(adapter.paidOrPyaing == PaidPaying.paid){
                if(adapter.delegate.expenseDetailsViewModel.expense!!.paid_for_user.contains(user.id_firebase)){
                    binding.root.alpha = 1F
                }else{
                    binding.root.alpha = 0.5F
                }
            }else{
                if(adapter.delegate.expenseDetailsViewModel.expense!!.paying_by_user.contains(user.id_firebase)) {
                    binding.root.alpha = 1F
                }else{
                    binding.root.alpha = 0.5F
                }
            }

        }

    }
}
