/*
 * Lists the people an event is shared with and offers a button to share it further. onCreateView
 * takes the event from an activity-scoped EventPagerViewModel and wires a
 * ShareListPageRecyclerAdapter that gets this fragment as delegate and a click callback. It shows
 * a tutorial state when the event's sharingUser map is empty. cleanSharingUser holds a filtered
 * copy of that map and is rebuilt in onCreateView and updateSharingPublicSwitch. The host activity
 * comes from activity when attached, otherwise from the reference passed to newFragment.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Share

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.gturedi.views.CustomStateOptions
import com.gturedi.views.StatefulLayout

import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel

import gardeto.co.splitexpenses.Datas.SharingStatus
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity

class ShareListPageFragment : Fragment() {

    private lateinit var usersRecyclerView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: ShareListPageRecyclerAdapter
    private lateinit var stateful: StatefulLayout
    private lateinit var addUserBtn: FloatingActionButton
    public lateinit var eventPagerViewModel: EventPagerViewModel
    companion object {

        private val TAG = "ShareListPageFragment"

        /**
         * The context must be an EventPagerActivity or the cast throws; it is stored as a fallback
         * for when activity is not yet set.
         */
        fun newFragment(context: Context): Fragment {
            val fragment = ShareListPageFragment()
            fragment.activityAttached = context as EventPagerActivity
            return fragment
        }
    }
    var cleanSharingUser: HashMap<String, SharingStatus> = HashMap()

    var activityAttached: EventPagerActivity? = null

    /**
     * Order: the attached activity if it is an EventPagerActivity, then activityAttached, then
     * context cast to EventPagerActivity.
     */
    val eventPagerActivity: EventPagerActivity
        get() {
            if (this.activity != null){
                if (this.activity is EventPagerActivity) return this.activity as EventPagerActivity
            }
            return if (this.activityAttached != null) this.activityAttached!! else this.context as EventPagerActivity
        }

    /**
     * Same order as eventPagerActivity, but the last fallback is the plain context without a cast.
     */
    val localContext: Context
        get() {
            if (this.activity != null){
                if (this.activity is EventPagerActivity) return this.activity as EventPagerActivity
            }
            return if (this.activityAttached != null) this.activityAttached!! else this.context!!
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to the host activity, so this fragment reads the same EventPagerViewModel
        // instance as anything else using that activity; activity must be attached here.
        eventPagerViewModel = ViewModelProviders.of(activity!!).get(EventPagerViewModel::class.java)
        val v = inflater.inflate(R.layout.activity_event_share_unlock, container, false)

        this.cleanSharingUser = this.cleanSharingUser()
        linearLayoutManager = LinearLayoutManager(context)
        usersRecyclerView = v.findViewById(R.id.usersRecyclerView) as RecyclerView
        usersRecyclerView.layoutManager = linearLayoutManager
        adapter = ShareListPageRecyclerAdapter()
        usersRecyclerView.adapter = adapter
        adapter.delegate = this
        adapter.delegateOnClick = object : OnUserClickedListener {
            override fun onUserClicked(user_id: String) {
                goToUser(user_id)
            }
        }
        stateful = v.findViewById(R.id.stateful) as StatefulLayout
        val event = eventPagerViewModel.getEvent()
        val sharingUser = event?.sharingUser
        // Checks the raw map, which still holds "Public" and link entries, so an event with only
        // those entries shows content rather than the tutorial; a null map also shows content.
        if (sharingUser != null && sharingUser.size == 0) {
            stateful.showCustom(CustomStateOptions().message("usertutorial".localized(localContext)).image(R.drawable.add_iuser_white))
        } else {
            stateful.showContent()
        }
        addUserBtn = v.findViewById(R.id.addShareUserBtn) as FloatingActionButton
        addUserBtn.setOnClickListener{addUser()}
        cleanSharingUser = cleanSharingUser()
        // Must run after adapter and addUserBtn are assigned, since it uses both lateinit fields.
        updateSharingPublicSwitch(v)
        return v
    }

    fun updateSharingPublicSwitch(view: View) {
        addUserBtn.visibility = View.VISIBLE
        // Saves the event, then rebuilds the cleaned map and redraws every row so the list matches
        // it.
        eventPagerViewModel.getEvent()!!.save()
        this.cleanSharingUser = this.cleanSharingUser()
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // The refreshed range is sized by the event's users list, not by the cleaned sharing map.
        adapter.notifyItemRangeChanged(0, eventPagerViewModel.getEvent().users.size)
    }

    override fun onStart() {
        super.onStart()
    }

    private fun addUser() {
        FirebaseAnalytics.getInstance(localContext).logEvent("go_add_user", null)
        // Starts sharing through the host activity; the completion callback only logs.
        eventPagerViewModel.getEvent()!!.shareEvent(eventPagerActivity) {
            Log.d("SHARE","done")

        }
    }

    private fun goToUser(user_id: String) {
        FirebaseAnalytics.getInstance(localContext).logEvent("go_to_user", null)
    }

    /**
     * Works on a copy of the event's sharingUser map, so the event keeps (and saves) every entry.
     * "Public" is always removed when present.
     * Only when "Public" is accepted are all "linkId" keys dropped too, so link entries stay
     * listed while the event is not public.
     */
    fun cleanSharingUser() : HashMap<String, SharingStatus> {
        if (eventPagerActivity == null) return HashMap()

        val sharingUser = HashMap(eventPagerViewModel.getEvent()!!.sharingUser)
        // Keys are collected into a separate list first, so entries can be removed from the map
        // without changing the collection being iterated.
        var keys = ArrayList(sharingUser.keys)
        if (keys.contains("Public")){
            // Example: {"Public": accepted, "linkId1": x, "u1": y} becomes {"u1": y}; with
            // "Public" not accepted it becomes {"linkId1": x, "u1": y}.
            if (sharingUser.get("Public") == SharingStatus.accepted) {
                var linkKeys: ArrayList<String> = arrayListOf()
                keys.forEach { it ->
                    if (it.contains("linkId")) linkKeys.add(it)
                }
               linkKeys.forEach{  it ->
                    sharingUser.remove(it)
                }
            }
            sharingUser.remove("Public")
        }
        return sharingUser
    }

    interface OnUserClickedListener {
        fun onUserClicked(user_id: String)
    }
}
