/*
 * Shows the events whose status is Archive in a yellow-themed list. onCreate fills archivedEvent
 * by filtering DataManager.sharedInstance.events. It then passes that list to
 * EventListRecyclerAdapter along with an empty status map and the flag true. onRestart repeats the
 * filter and swaps the list into the adapter. Tapping a row goes through goToEvent, which logs an
 * analytics event and starts either another instance of this screen or EventPagerActivity.
 */
package gardeto.co.splitexpenses.UI.ListEvent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ColorEvent
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.EventBackgroundType
import gardeto.co.splitexpenses.Datas.EventStatus
import gardeto.co.splitexpenses.MyApp
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.UI.Settings.SettingsActivity
import gardeto.co.splitexpenses.databinding.ActivityArchivedEventListBinding

class ArchivedEventListActivity : AppCompatActivity() {

    private lateinit var binding: ActivityArchivedEventListBinding
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: EventListRecyclerAdapter
    private lateinit var archivedEvent: MutableList<ABFEvent>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityArchivedEventListBinding.inflate(layoutInflater)
        setContentView(binding.root)


        window.statusBarColor = ColorEvent(EventBackgroundType.Yellow).mainColor(this)
        binding.topBar.setBackgroundColor(ColorEvent(EventBackgroundType.Yellow).mainColor(this))


        linearLayoutManager = LinearLayoutManager(this)

        binding.recyclerView.layoutManager = linearLayoutManager

        // archivedEvent is lateinit, so sortEvents must run before the adapter is built. Reading
        // the list earlier throws UninitializedPropertyAccessException.
        sortEvents()
        adapter = EventListRecyclerAdapter(hashMapOf<EventStatus, MutableList<ABFEvent>>(),
            archivedEvent, true)
        binding.recyclerView.adapter = adapter

        binding.backBtn.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        adapter.delegate = this

        adapter.delegateOnClick = object: EventListActivity.OnEventClickedListener{
            override fun onEventClicked(e: ABFEvent) { goToEvent(e) }
        }

        binding.settingsBtn.setOnClickListener {
            val intent = SettingsActivity.newIntent(this)
            startActivity(intent)
        }
    }

    private fun goToEvent(e: ABFEvent) {
        // An archived event with an empty id_firebase opens a new copy of this list screen instead
        // of the event pager.
        if(e.id_firebase == "" && e.status == EventStatus.Archive){
            FirebaseAnalytics.getInstance(this).logEvent("go_to_archived", null)
            val intent = newIntent(this)
            startActivity(intent)
        } else{
            FirebaseAnalytics.getInstance(this).logEvent("go_to_event", null)
        val intent = EventPagerActivity.newIntent(this, e)
        startActivity(intent)
        }
    }


    /**
     * Each call builds a new list instead of clearing the old one, so the adapter keeps its
     * previous list until the list is reassigned to it. Entries keep DataManager's order; nothing
     * is reordered here. For example, events [A(Archive), B, C(Archive)] give [A, C].
     */
    fun sortEvents(){
        archivedEvent = mutableListOf()
        DataManager.sharedInstance.events.forEach{
            if(it.status == EventStatus.Archive){
                archivedEvent.add(it)
            }
        }
    }


    companion object{
        private const val TAG = "ArchivedEventListActivity"
        fun newIntent(context: Context): Intent{
            return Intent(context, ArchivedEventListActivity::class.java)
        }
    }

    /**
     * Each start passes this activity to MyApp.setCurrentActivity, not only the first one.
     */
    override fun onStart() {
        super.onStart()
        (applicationContext as MyApp).setCurrentActivity(this)
    }


    override fun onRestart() {
        super.onRestart()
        // Rebuilt as in onCreate, so events archived or restored meanwhile are added or removed.
        sortEvents()
        adapter.archived = archivedEvent
        // The whole list was replaced, so every row is rebound instead of running a targeted
        // update.
        adapter.notifyDataSetChanged()
    }

}
