/*
 * Lists each user of the event with an avatar, a balance and an edit button, reading everything
 * from the delegate BalanceFragment's eventPagerViewModel at bind time. The row count comes from
 * event.users, while rows are filled from event.userSortedByBalance, so both lists are expected to
 * hold the same users. Balances are formatted through CurrencyManager in the event's currency and
 * colored green or red by sign. Tapping a row passes its ABFUser to delegateOnClick if one is set.
 */
package gardeto.co.splitexpenses.UI.EventTabs.User

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.UI.EventTabs.Balance.BalanceFragment
import gardeto.co.splitexpenses.databinding.RowUserListBalanceBinding

public class UserBalanceListPageRecyclerAdapter :
    RecyclerView.Adapter<UserBalanceListPageRecyclerAdapter.UserHolder>() {

    public var delegate: BalanceFragment? = null
    public var delegateOnClick: BalanceFragment.OnUserClickedListener? = null

    public override fun getItemCount(): Int {
        // A null users list yields zero rows instead of throwing; delegate itself must still be
        // set.
        return if (delegate!!.eventPagerViewModel.event.users != null) delegate!!.eventPagerViewModel.event.users!!.size else 0;
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder {
        val inflater = LayoutInflater.from(parent.getContext())
        val binding = RowUserListBalanceBinding.inflate(inflater, parent, false)
        return UserHolder(binding, this)
    }

    public override fun onBindViewHolder(holder: UserHolder, position: Int) {
        // Rows follow balance order rather than the order of event.users, even though the count
        // comes from event.users.
        holder.bindUser(delegate!!.eventPagerViewModel.event.userSortedByBalance[position]);
    }

    public class UserHolder(
        binding: RowUserListBalanceBinding,
        adapter: UserBalanceListPageRecyclerAdapter
    ) : RecyclerView.ViewHolder(binding.getRoot()), View.OnClickListener {
        public var binding: RowUserListBalanceBinding
        protected var adapter: UserBalanceListPageRecyclerAdapter
        /**
         * The bound user, returned on click; it is set before the row can be tapped.
         */
        private var user: ABFUser? = null

        init {
            this.adapter = adapter
            this.binding = binding
            binding.getRoot().setOnClickListener(this)
        }

        public override fun onClick(v: View) {
            if (adapter.delegateOnClick != null) {
                adapter.delegateOnClick!!.onUserClicked(this.user!!)
            }
        }

        fun bindUser(user: ABFUser) {
            this.user = user

            // requireContext throws if the fragment is no longer attached when a row binds, and
            // every call in this method goes through it.
            Tools.setFont(
                adapter.delegate!!.requireContext(),
                binding.userName,
                Constant.fontRegular,
                16F
            );
            Tools.setFont(
                adapter.delegate!!.requireContext(),
                binding.balance,
                Constant.fontBold,
                16F
            );
            user.fillUserImage(
                adapter.delegate!!.requireContext(),
                binding.userImg,
                adapter.delegate!!.eventPagerViewModel.event.themeColor.lightColor(adapter.delegate!!.requireContext())
            )
            binding.userName.text = user.name
            // Computed once and reused for both the text and the color choice, so the two always
            // agree.
            val balance = adapter.delegate!!.eventPagerViewModel.event.getBalance(user)

            binding.balance.text = CurrencyManager.sharedInstance.getString(
                balance,
                adapter.delegate!!.eventPagerViewModel.event.currency,
                true
            )

            binding.userName.setTextColor(
                adapter.delegate!!.eventPagerViewModel.event.themeColor.fontColor(
                    adapter.delegate!!.requireContext()
                )
            )
            // Zero counts as non-negative: 0.0 shows green and -12.5 shows red.
            if (balance >= 0.0) {
                binding.balance.setTextColor(Constant.greenColor)
            } else {
                binding.balance.setTextColor(Constant.redColor)
            }
            // The tint is set on every bind, so a recycled row picks up the current theme's action
            // color.
            binding.editBtn.imageTintList = ColorStateList.valueOf(
                adapter.delegate!!.eventPagerViewModel.event.themeColor.actionColor(
                    adapter.delegate!!.requireContext()
                )
            )
        }
    }

}
