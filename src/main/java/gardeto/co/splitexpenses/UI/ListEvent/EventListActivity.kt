/*
 * Lists the user's events grouped by status, with archived events kept in a separate list, and
 * sends taps, incoming links and data changes to the right place. onCreate builds the groups with
 * sortEvents, hands them to EventListRecyclerAdapter, and passes a link mentioning event_id or
 * id_bunch to MyApp once DataManager has finished initDatas; onNewIntent repeats that link
 * handling for a running instance. onStart records the current user's Firebase id in Hawk, may
 * warn about a disconnected account, rebuilds the list and makes this activity DataManager's
 * eventDelegate, so event callbacks refresh the screen while user and expense callbacks do
 * nothing.
 */
package gardeto.co.splitexpenses.UI.ListEvent

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.gturedi.views.CustomStateOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import com.orhanobut.hawk.Hawk
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFEventDelegate
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.ColorEvent
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.EventBackgroundType
import gardeto.co.splitexpenses.Datas.EventStatus
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.FirebaseMessagingService
import gardeto.co.splitexpenses.MyApp
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.EventDetails.EventDetailsActivity
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.UI.Settings.SettingsActivity
import gardeto.co.splitexpenses.databinding.ActivityEventListBinding
import androidx.recyclerview.widget.LinearLayoutManager

class EventListActivity : ABFEventDelegate() {
    interface OnEventClickedListener {
        fun onEventClicked(e: ABFEvent)
    }

    private lateinit var binding: ActivityEventListBinding
    private lateinit var adapter: EventListRecyclerAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    
    /**
     * Keyed by status and holding only statuses other than Archive and Delete; it is lateinit, so
     * sortEvents must run before anything reads it.
     */
    private lateinit var events: HashMap<EventStatus, MutableList<ABFEvent>>
    /**
     * sortEvents replaces this with a fresh list each time, which is why updateListAndDisplay
     * hands the new instance to the adapter again.
     */
    private var archivedEvent: MutableList<ABFEvent> = ArrayList()

    companion object {
        private const val TAG = "EventListActivity"
        fun newIntent(context: Context): Intent {
            return Intent(context, EventListActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEventListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The loading state stays until updateListAndDisplay in onStart switches to the tutorial
        // or the content.
        binding.stateful.showLoading()
        window.statusBarColor = ColorEvent(EventBackgroundType.Yellow).mainColor(this)
        binding.topBar.setBackgroundColor(ColorEvent(EventBackgroundType.Yellow).mainColor(this))


        linearLayoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = linearLayoutManager
        
        // Must come before the adapter is built, because reading the lateinit events earlier
        // throws UninitializedPropertyAccessException.
        sortEvents()
        adapter = EventListRecyclerAdapter(events, archivedEvent, false)
        binding.recyclerView.adapter = adapter

        adapter.delegate = this
        adapter.delegateOnClick = (object : OnEventClickedListener {
            override fun onEventClicked(e: ABFEvent) {
                goToEvent(e)
            }
        })
        binding.settingsBtn.setOnClickListener {
            startActivity(SettingsActivity.newIntent(this))
        }
        
        binding.addEventBtn.imageTintList = ColorStateList.valueOf(Color.WHITE)
        binding.addEventBtn.setOnClickListener { addEvent() }
        
        registerNotif()
        val intent: Intent = getIntent()
        val data: Uri? = intent.data
        val action = intent.action
        val myApp = applicationContext as MyApp
        // Links are handled only when the intent carries an action, and event_id is tested first,
        // so a link containing both markers goes to accessEvent; if DataManager is not ready, the
        // call waits in the initDatas callback.
        if (action != null) {
            if (data != null && data.toString().contains("event_id")) {
                if (DataManager.sharedInstance.initOver) {
                    myApp.accessEvent(this, getQueryKeyValueMap(data), true)
                } else {
                    DataManager.sharedInstance.initDatas(this) {
                        myApp.accessEvent(this, getQueryKeyValueMap(data), true)
                        true
                    }

                }
            } else if (data != null && data.toString().contains("id_bunch")) {
                if (DataManager.sharedInstance.initOver) {
                    myApp.accessBananaBunch(this, getQueryKeyValueMap(data), true)
                } else {
                    DataManager.sharedInstance.initDatas(this) {
                        myApp.accessBananaBunch(this, getQueryKeyValueMap(data), true)
                        true
                    }
                }
            }
        }

    }

    /**
     * Maps each query parameter name to Uri.getQueryParameter, which decodes the value and returns
     * the first one for a repeated key, so "?event_id=a&event_id=b" gives {event_id=a}; a null
     * value is stored as an empty string.
     */
    fun getQueryKeyValueMap(uri: Uri): HashMap<String, String> {
        var params: HashMap<String, String> = HashMap()
        for (key in uri.queryParameterNames) {
            var value = uri.getQueryParameter(key)
            if (value == null) {
                value = ""
            }
            params[key] = value
        }
        return params
    }

    /**
     * Passing true forces a fresh installation token; on failure only a warning is logged and
     * nothing is sent, and on success the token, which is null when the result is null, goes to
     * sendRegistrationToServer.
     */
    fun registerNotif() {
        FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener {
            if (!it.isSuccessful) {
                Log.w("Student", "getInstanceId failed", it.exception)
                return@addOnCompleteListener
            }
            val token = it.result?.token
            FirebaseMessagingService.sendRegistrationToServer(this, token)
        }
    }

    /**
     * Rebuilds both groups from DataManager's events in their stored order; for statuses [X,
     * Archive, X, Delete], events becomes {X=[1st, 3rd]}, archivedEvent becomes [2nd], and the
     * Delete event is dropped.
     */
    fun sortEvents() {
        events = HashMap()
        archivedEvent = ArrayList()
        for (event: ABFEvent in DataManager.sharedInstance.events) {
            var list = events[event.status]
            if (event.status == EventStatus.Archive) {
                archivedEvent.add(event)
            } else if (event.status == EventStatus.Delete) {
                // deleted events are not listed
            } else {
                if (list == null) {
                    list = ArrayList()
                }
                list.add(event)
                // Writing back matters only when the list was just created, because an existing
                // list has already been changed in place.
                events[event.status] = list
            }
        }

    }

    /**
     * Repeats the link routing from onCreate for intents delivered to an instance that is already
     * running; a null intent is ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            val data: Uri? = intent.data
            val action = intent.action
            val myApp = applicationContext as MyApp
            if (action != null) {
                if (data != null && data.toString().contains("event_id")) {
                    if (DataManager.sharedInstance.initOver) {
                        myApp.accessEvent(this, getQueryKeyValueMap(data), true)
                    } else {
                        DataManager.sharedInstance.initDatas(this) {
                            myApp.accessEvent(this, getQueryKeyValueMap(data), true)
                            true
                        }
                    }
                } else if (data != null && data.toString().contains("id_bunch")) {
                    if (DataManager.sharedInstance.initOver) {
                        myApp.accessBananaBunch(this, getQueryKeyValueMap(data), true)
                    } else {
                        DataManager.sharedInstance.initDatas(this) {
                            myApp.accessBananaBunch(this, getQueryKeyValueMap(data), true)
                            true
                        }
                    }
                }
            }
            
        }
    }

    override fun onStart() {
        super.onStart()
        (applicationContext as MyApp).setCurrentActivity(this)

        // Hawk has to be built before the get and put below.
        Hawk.init(this).build()
        // Every Firebase id recorded so far under "user_ids"; the list only grows here.
        var ids: MutableList<String> = Hawk.get("user_ids", ArrayList<String>())
        // When the current user's id_firebase is empty, nothing is recorded and no warning is
        // shown.
        if (DataManager.sharedInstance.currentUser(this).id_firebase != "") {
            if (!ids.contains(DataManager.sharedInstance.currentUser(this).id_firebase)) {
                ids.add(DataManager.sharedInstance.currentUser(this).id_firebase)
                Hawk.put("user_ids", ids)
                // The warning appears only when an id was just added and at least one other was
                // already stored, unless manualDisconnect is set.
                if (ids.size > 1) {
                            if (!DataManager.sharedInstance.manualDisconnect) {
                        FirebaseAnalytics.getInstance(this).logEvent("disconnected_account",null)
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle(localized("disconnect_error", this))
                        builder.setMessage(localized("disconnect_error_details", this))
                        // The button clicks settingsBtn, which opens SettingsActivity, and then
                        // dismisses the dialog.
                        builder.setPositiveButton(android.R.string.yes,
                            { dialog, id ->
                                binding.settingsBtn.performClick()
                                dialog.cancel()
                            })
                        builder.create().show()
                    }
                }
                // A manual disconnect excuses only the next new id.
                DataManager.sharedInstance.manualDisconnect = false
            }
        }
        // The list is refreshed first and only then does this activity take the eventDelegate
        // role, so later event callbacks redraw it.
        updateListAndDisplay()
        DataManager.sharedInstance.eventDelegate = this
    }

    /**
     * Reassigns both collections to the adapter, because sortEvents creates new instances that the
     * adapter would otherwise not see.
     */
    fun updateListAndDisplay() {
        sortEvents()
        adapter.events = events
        adapter.archived = archivedEvent
        adapter.notifyDataSetChanged()
        // The tutorial is shown when no value in the current user's event_available equals 1, or
        // when DataManager has not finished initialising; for example, a map like {a=0, b=2} still
        // shows the tutorial.
        if (!DataManager.sharedInstance.currentUser(this).event_available.containsValue(1) || !DataManager.sharedInstance.initOver) {
            binding.stateful.showCustom(
                CustomStateOptions()
                    .message(localized("eventtutorial", this))
                    .image(R.drawable.add_event))
        } else {
            binding.stateful.showContent()

        }
    }

    override fun onRestart() {
        super.onRestart()
        // Only redraws the current lists; onStart, which follows a restart, does the full rebuild.
        adapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Taps are ignored until DataManager has finished initialising; the null argument asks
     * EventDetailsActivity to open with no existing event.
     */
    private fun addEvent() {
        if (DataManager.sharedInstance.initOver) {
            FirebaseAnalytics.getInstance(this).logEvent("go_add_event",  null)
            startActivity(EventDetailsActivity.newIntent(this, null))
        }
    }

    private fun goToEvent(e: ABFEvent) {
        // An Archive event with an empty id_firebase opens the archived list screen, and every
        // other event opens EventPagerActivity.
        if (e.id_firebase == "" && e.status == EventStatus.Archive) {
            FirebaseAnalytics.getInstance(this).logEvent("go_to_archived",  null)
            startActivity(ArchivedEventListActivity.newIntent(this))
        } else {
            FirebaseAnalytics.getInstance(this).logEvent("go_to_event",  null)
            startActivity(EventPagerActivity.newIntent(this, e))
        }
    }

    /**
     * User and expense changes do not affect this screen, so these delegate callbacks are empty.
     */
    override fun reloadCollaborateUserData() {

    }

    override fun deleteUser(user: ABFUser) {

    }

    override fun updateUser(user: ABFUser) {

    }

    override fun newUser(user: ABFUser) {

    }

    override fun deleteExpense(expense: ABFExpense) {

    }

    override fun updateExpense(expense: ABFExpense) {

    }

    override fun newExpense(expense: ABFExpense) {

    }

    /**
     * Each event callback rebuilds the whole list and ignores its arguments.
     */
    override fun deleteEvent(event: ABFEvent, delete: Boolean?) {
        
        updateListAndDisplay()
    }

    override fun updateEvent(event: ABFEvent) {

        // An updated event may have changed status, so it has to be regrouped, not just redrawn.
        updateListAndDisplay()
    }

    override fun newEvent(event: ABFEvent, refresh: Boolean?) {

        // The refresh flag is not read, so every new event triggers a rebuild.
        updateListAndDisplay()
    }

}
