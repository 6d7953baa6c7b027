/*
 * Shows the people of the event held in the activity-scoped EventPagerViewModel as a list, with an
 * empty-state message when there are none. UserListPageRecyclerAdapter reads the same users list
 * through this fragment, so a row count and its position always refer to event.users. While
 * binding, the adapter registers this fragment as each user's UI delegate, and user changes then
 * arrive here as deleteUser, updateUser and newUser, which keep event.users, the empty state and
 * the adapter notifications in step. Row taps and the add button both open UserDetailsActivity,
 * with and without a user.
 */
package gardeto.co.splitexpenses.UI.EventTabs.User

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.gturedi.views.CustomStateOptions

import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel

import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.ABFUserDelegateFragment
import gardeto.co.splitexpenses.Datas.EventStatus
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.UI.UserDetailsActivity
import gardeto.co.splitexpenses.databinding.ActivityEventUsersListBinding

//This is the users List of the current event.

class UserListPageFragment : ABFUserDelegateFragment() {

    private var _binding: ActivityEventUsersListBinding? = null
    /**
     * Non-null view of _binding; it throws if used before onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!

    private var adapter: UserListPageRecyclerAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null

    var activityAttached: EventPagerActivity? = null

    /**
     * Tries the current activity, then the one stored by newFragment, and last casts the context;
     * that final cast throws if the context is null or of another type.
     */
    val eventPagerActivity: EventPagerActivity
        get() {
            var activity: Activity? = this.activity
            if (activity is EventPagerActivity) {
                return activity
            }

            activity = this.activityAttached
            if (activity != null) {
                return activity
            }

            return this.context as EventPagerActivity
        }

    /**
     * Same lookup order as eventPagerActivity, but ends with context!!, which throws when the
     * fragment has no context.
     */
    val localContext: Context
        get() {
            var context: Context? = this.activity
            if (context is EventPagerActivity) {
                return context
            }

            context = this.activityAttached
            if (context != null) {
                return context
            }

            return this.context!!
        }

    /**
     * Fired by a row's holder with the user bound to that row.
     */
    interface OnUserClickedListener {
        fun onUserClicked(user: ABFUser)
    }

    lateinit var eventPagerViewModel: EventPagerViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to the activity, so all fragments of the pager share one event instance.
        eventPagerViewModel = ViewModelProviders.of(requireActivity()).get(EventPagerViewModel::class.java)

        _binding = ActivityEventUsersListBinding.inflate(inflater, container, false)

        linearLayoutManager = LinearLayoutManager(context)
        binding.usersRecyclerView.layoutManager = linearLayoutManager
        this.adapter = UserListPageRecyclerAdapter()
        binding.usersRecyclerView.adapter = adapter

        // The adapter reads users through delegate with !!, so it is set here, before the
        // RecyclerView first asks for a count.
        this.adapter!!.delegate = this
        this.adapter!!.delegateOnClick = object : OnUserClickedListener {
            override fun onUserClicked(user: ABFUser) {
                goToUser(user)
            }
        }

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        if (binding.stateful == null) {
            return
        }

        // No users yet: show a localized tutorial state with an add-user image instead of the
        // empty list.
        if (eventPagerViewModel.event.users.size == 0) {
            binding.stateful.showCustom(
                CustomStateOptions()
                    .message("usertutorial".localized(this.localContext))
                    .image(R.drawable.add_iuser_white)
            )
        } else {
            binding.stateful.showContent()
        }

        // The add button takes the event theme's action colour, with a white icon.
        binding.addUserBtn.backgroundTintList =
            ColorStateList.valueOf(eventPagerViewModel.event.themeColor.actionColor(this.localContext))
        binding.addUserBtn.imageTintList = ColorStateList.valueOf(Color.WHITE)
        binding.addUserBtn.setOnClickListener { addUser() }
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row, positions 0 to users.size, each time the fragment resumes, e.g. on
        // return from the screen opened by addUser or goToUser.
        this.adapter!!.notifyItemRangeChanged(0, eventPagerViewModel.event.users.size)
    }

    //MARK: - Actions Fct

    private fun addUser() {
        FirebaseAnalytics.getInstance(this.localContext).logEvent("go_add_user", null)
        // Passes no user, where goToUser passes the tapped one.
        startActivity(UserDetailsActivity.newIntent(this.localContext, null, eventPagerViewModel.event))
    }

    private fun goToUser(user: ABFUser) {
        FirebaseAnalytics.getInstance(this.localContext).logEvent("go_to_user", null)
        startActivity(UserDetailsActivity.newIntent(this.localContext, user, eventPagerViewModel.event))
    }

    //MARK: - Delegate for User UI
    override fun deleteUser(user: ABFUser) {
        if (this.adapter == null) {
            return
        }
        if (binding.stateful == null) {
            return
        }
        // Nothing is changed once the event's status is Delete.
        if (eventPagerViewModel.event.status === EventStatus.Delete) {
            return
        }

        // Empty once this user is gone: it may still be in the list, removed just below.
        if (eventPagerViewModel.event.users.all { it.id_firebase == user.id_firebase }) {
            binding.stateful.showEmpty()
        }

        // E.g. users [A, B, C], deleting B: index 1 is removed, row 1 animates out, and rows from
        // 1 on are rebound so C shows at its new position.
        val index = eventPagerViewModel.event.getIndexForUser(user.id_firebase)
        if (index != -1) {
            eventPagerViewModel.event.users.removeAt(index)

            this.adapter!!.notifyItemRemoved(index)
            this.adapter!!.notifyItemRangeChanged(index, this.adapter!!.itemCount)
            return
        }

        // User not in the list: fall back to a full refresh.
        this.adapter!!.notifyDataSetChanged()
    }

    override fun updateUser(user: ABFUser) {
        if (this.adapter == null) {
            return
        }

        if (binding.stateful == null) {
            return
        }

        // Any user present means content is shown, even if the empty state was showing.
        if (eventPagerViewModel.event.users.size != 0) {
            binding.stateful.showContent()
        }

        val index = eventPagerViewModel.event.getIndexForUser(user.id_firebase)
        if (index != -1) {
            // Only the changed row is rebound.
            this.adapter!!.notifyItemChanged(index)
            return
        }

        this.adapter!!.notifyDataSetChanged()
    }

    override fun newUser(user: ABFUser) {
        if (this.adapter == null) {
            return
        }

        if (binding.stateful == null) {
            return
        }

        if (eventPagerViewModel.event.users.size != 0) {
            binding.stateful.showContent()
        }

        // Only looks the user up; unlike deleteUser it leaves event.users alone, so the user must
        // already be in the list to get an insert animation at its index.
        val index = eventPagerViewModel.event.getIndexForUser(user.id_firebase)
        if (index != -1) {
            this.adapter!!.notifyItemInserted(index)
            return
        }

        this.adapter!!.notifyDataSetChanged()
    }

    companion object {
        private const val TAG = "UserListPageFragment"

        /**
         * The context is stored as activityAttached, which both getters use when activity is not
         * an EventPagerActivity; the cast throws for any other context.
         */
        fun newFragment(context: Context): Fragment {
            val fragment = UserListPageFragment()
            fragment.activityAttached = context as EventPagerActivity
            return fragment
        }
    }
}
