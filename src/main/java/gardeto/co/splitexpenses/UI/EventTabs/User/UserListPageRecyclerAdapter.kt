/*
 * Feeds the user list to the RecyclerView from the fragment's EventPagerViewModel, reached through
 * delegate, which must be set before the first count or bind. Each bind fills a row with name,
 * share count, image and theme colours. It also makes the fragment the user's UI delegate, so
 * later changes to that user call back into the fragment. Row taps go through delegateOnClick.
 */
package gardeto.co.splitexpenses.UI.EventTabs.User

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.roundToLong

import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.databinding.RowUserListEventBinding

class UserListPageRecyclerAdapter : RecyclerView.Adapter<UserListPageRecyclerAdapter.UserHolder>() {

    var delegate: UserListPageFragment? = null
    var delegateOnClick: UserListPageFragment.OnUserClickedListener? = null

    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        holder.bindUser(delegate!!.eventPagerViewModel.event.users[position])
    }

    override fun getItemCount(): Int {
        // An empty user list gives no rows.
        return delegate!!.eventPagerViewModel.event.users?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder {
        val binding = RowUserListEventBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UserHolder(binding, this)
    }

    /**
     * Keeps the adapter to reach its delegate and click listener at bind and tap time.
     */
    class UserHolder(var binding: RowUserListEventBinding, protected var adapter: UserListPageRecyclerAdapter) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        private var user: ABFUser? = null

        init {
            binding.root.setOnClickListener(this)
        }

        /**
         * Taps are ignored when no listener is set; user is set by bindUser before the row can be
         * shown.
         */
        override fun onClick(view: View) {
            if (adapter.delegateOnClick != null) {
                adapter.delegateOnClick!!.onUserClicked(this.user!!)
            }
        }

        fun bindUser(user: ABFUser) {
            this.user = user

            // Later changes to this user are reported to the fragment's deleteUser, updateUser or
            // newUser.
            user.uiUserDelegate = adapter.delegate

            val context = adapter.delegate!!.localContext
            Tools.setFont(context, binding.userName, Constant.fontRegular, 16f)
            Tools.setFont(context, binding.userNumber, Constant.fontLight, 18f)

            adapter.delegate!!.eventPagerActivity
            user.fillUserImage(
                context,
                binding.userImg,
                adapter.delegate!!.eventPagerViewModel.event.themeColor.mainColor(adapter.delegate!!.localContext)
            )

            binding.userName.text = user.name
            // Rounds to two decimals: 1.236 becomes 123.6, rounds to 124, then shows as "x1.24";
            // 2.0 shows as "x2.0".
            binding.userNumber.text = "x" + ((user.number_people * 100).roundToLong() / 100.0)

            val fontColor: Int = adapter.delegate!!.eventPagerViewModel.event.themeColor.fontColor(context)
            binding.userName.setTextColor(fontColor)
            binding.userNumber.setTextColor(fontColor)

            // MULTIPLY blends both icons with the grey colour resource.
            binding.userIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey), PorterDuff.Mode.MULTIPLY)
            binding.editBtn.setColorFilter(ContextCompat.getColor(context, R.color.colorGrey), PorterDuff.Mode.MULTIPLY)
        }
    }
}
