/*
 * Shows the event's balance for each user in a vertical list and opens a popup screen for a tapped
 * user. onCreateView inflates the view binding and takes the EventPagerViewModel scoped to the
 * host activity, so this page reads the same event as the other pages. It then sets up the list
 * adapter with this fragment as its delegate and with a click listener that routes to
 * displayPopup. onStart redraws the list, and displayPopup starts BalancePopupActivity with the
 * shared event and the chosen user.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Balance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel

import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.UI.EventTabs.Balance.Popup.BalancePopupActivity
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.UI.EventTabs.User.UserBalanceListPageRecyclerAdapter
import gardeto.co.splitexpenses.databinding.FragmentBalanceBinding

class BalanceFragment : Fragment() {

    lateinit var eventPagerViewModel: EventPagerViewModel
    var activityAttached: EventPagerActivity? = null

    companion object {
        fun newFragment(): Fragment {
            return BalanceFragment()
        }
        private const val TAG = "BalanceFragment"
    }

    private var _binding: FragmentBalanceBinding? = null
    /**
     * Throws if read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var adapter: UserBalanceListPageRecyclerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreate(savedInstanceState)
        _binding = FragmentBalanceBinding.inflate(inflater, container, false)

        // Scoping to requireActivity returns the instance the host activity already holds, so
        // event changes made on other pages show here.
        eventPagerViewModel = ViewModelProviders.of(requireActivity()).get(EventPagerViewModel::class.java)

        linearLayoutManager = LinearLayoutManager(context)
        binding.userBalanceRecyclerView.layoutManager = linearLayoutManager
        adapter = UserBalanceListPageRecyclerAdapter()
        binding.userBalanceRecyclerView.adapter = adapter
        adapter!!.delegate = this
        adapter!!.delegateOnClick = object : OnUserClickedListener{
            override fun onUserClicked(user: ABFUser) {
                displayPopup(user)
            }

        }

        return binding.root
    }


    override fun onStart() {
        super.onStart()
        // The pager calls onStart to refresh this page after a payment or a page change.
        adapter?.notifyDataSetChanged()
    }

    fun displayPopup(user : ABFUser){
        // With no users in the event, a tap opens nothing.
        if (eventPagerViewModel.event.users.isNotEmpty()) {
            requireActivity().startActivity(BalancePopupActivity.newIntent(requireActivity(), eventPagerViewModel.event, user))
        }
    }

    /**
     * The adapter calls this to report which user row was tapped.
     */
    interface OnUserClickedListener {
        fun onUserClicked(user:ABFUser)
    }
}
