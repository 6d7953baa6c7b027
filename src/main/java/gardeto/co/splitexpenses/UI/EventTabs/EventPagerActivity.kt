/*
 * Shows one event in a tabbed pager with an expense list, a balance page and a users page, and
 * keeps those pages current as the event changes. newIntent puts the event id in the extras;
 * onCreate looks it up in DataManager, keeps it in the ViewModel, registers the activity as the
 * event's uiEventDelegate and builds the EventPagerAdapter, or closes if the id is unknown. From
 * then on the event's change callbacks land in the overrides here. Each override looks pages up by
 * position in the adapter (the expense list at 0, balance and users wherever getList places them)
 * and forwards the change only to fragments of the expected type. configureUI repaints the header
 * from the event's name and theme after creation, on return to the screen and on each update of
 * this event.
 */
package gardeto.co.splitexpenses.UI.EventTabs

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.hawk.Hawk
import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFEventDelegate
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.EventStatus
import gardeto.co.splitexpenses.Datas.InApp.InAppPurchase
import gardeto.co.splitexpenses.MyApp
import gardeto.co.splitexpenses.UI.EventDetails.EventDetailsActivity
import gardeto.co.splitexpenses.UI.EventTabs.Balance.BalancePagerFragment
import gardeto.co.splitexpenses.UI.EventTabs.Expense.ExpenseListPageFragment
import gardeto.co.splitexpenses.UI.EventTabs.User.UserListPageFragment
import gardeto.co.splitexpenses.UI.Settings.SettingsActivity
import gardeto.co.splitexpenses.UI.Shopping.AdsShoppingActivity
import gardeto.co.splitexpenses.UI.SplashActivity
import gardeto.co.splitexpenses.databinding.ActivityEventPagerBinding

/**
 * Every callback override fetches pages through getFragment and checks the fragment's type before
 * using it, so a position that yields null or another page is passed over without error.
 */
class EventPagerActivity : ABFEventDelegate() {
    private lateinit var binding: ActivityEventPagerBinding
    private lateinit var eventPagerViewModel: EventPagerViewModel
    /**
     * Set to true in onCreate when the event's userSortedByBalance list is empty, and set back to
     * false by showUserTab().
     */
    var showUserTab = false
    // Pager positions of the balance and users pages: the Upcoming tab, when shown, moves them one place on.
    private val balanceTab get() = EventPagerAdapter.EventPagerEnum.getList(eventPagerViewModel.event).indexOf(EventPagerAdapter.EventPagerEnum.BALANCE)
    /**
     * Both positions are recomputed on every read, and indexOf yields -1 when getList has no such
     * entry.
     */
    private val usersTab get() = EventPagerAdapter.EventPagerEnum.getList(eventPagerViewModel.event).indexOf(EventPagerAdapter.EventPagerEnum.USERS)
    override fun onStart() {
        super.onStart()
        // Ask for a review on the 3rd and 6th session
        val nbSession = Hawk.get(SplashActivity.K_NUMBER_SESSION, 0)
        if(nbSession != null) {
            if (nbSession == 3 || nbSession == 6) {
                // onStart runs each time this screen comes back into view, so during those
                // sessions the call is repeated on every return, not only at first display.
                val app = application as MyApp
                app.initReviewManager(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEventPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The ViewModel is scoped to this activity, and its event is assigned again below on each
        // onCreate.
        eventPagerViewModel = ViewModelProviders.of(this).get(EventPagerViewModel::class.java)
        binding.backBtn.setOnClickListener{ view ->
            onBackPressedDispatcher.onBackPressed()
        }

        // The id comes from the "id_Event" extra that newIntent writes; missing extras or a
        // missing key leave the empty default.
        var id_event = ""
        val extras = intent.extras
        if (extras != null) {
            id_event = extras.getString("id_Event", "") ?: ""
        }
        // An index of -1 means the event is not in DataManager.events; the activity then finishes
        // and returns before any view is wired, so the code below always has an event to work
        // with.
        var index_event = DataManager.sharedInstance.getIndexForEvent(id_event)
        if(index_event != -1) {
            eventPagerViewModel.event = DataManager.sharedInstance.events[index_event]
            // Registering here routes the event's change callbacks to the overrides below.
            eventPagerViewModel.event.uiEventDelegate = this
            eventPagerViewModel.event.getUserPhoto()
            // The custom keys attach the event id and the current user's id to later crash
            // reports.
            var crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("event_id", eventPagerViewModel.event.id_firebase)
            crashlytics.setCustomKey("user_id",DataManager.sharedInstance.currentUser(this).id_firebase)
        } else {
            finish()
            return
        }

        // The pager is given its adapter before the tab strip is bound to it.
        var eventPagerAdapter = EventPagerAdapter(eventPagerViewModel.event, this, supportFragmentManager)
        binding.viewPager.setAdapter(eventPagerAdapter);
        var tabs = binding.tabs
        tabs.setViewPager(binding.viewPager)

        if (eventPagerViewModel.event.userSortedByBalance.size == 0) {
            showUserTab = true
        }

        binding.editBtn.setOnClickListener { view ->
            editEvent()
        }

        binding.settingsBtn.setOnClickListener { view ->
            val intent = SettingsActivity.newIntent(this)
            startActivity(intent)
        }

        binding.topBar.setOnClickListener { view ->
            editEvent()
        }

        // Currency rates are requested each time this screen is created.
        CurrencyManager.sharedInstance.getCurrencyRates(this)

        // The buy button is tinted only here, while configureUI recolours the rest of the header
        // on each call.
        binding.buyBtn.imageTintList = ColorStateList.valueOf(eventPagerViewModel.event.themeColor.actionColor(this))
        configureUI()
    }

    override fun onRestart() {
        super.onRestart()
        // The header shows the event's name and theme as an edit left them.
        configureUI()
        // The tabs are rebuilt on return when the event has repeating expenses, or when its last one
        // went while another screen covered this one (the Upcoming tab must go).
        val adapter = binding.viewPager.adapter as? EventPagerAdapter
        if (eventPagerViewModel.event.expensesRepeat.size > 0 || (adapter != null && adapter.listFragment.size != adapter.count)) {
            if (binding.viewPager.adapter != null) {
                binding.viewPager.adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onPause(){
        super.onPause()
     }

    /**
     * Both the edit button and the top bar lead here: the "edit_event" analytics event is logged
     * without parameters, then the details screen opens for this event.
     */
    fun editEvent() {
        var analytics = FirebaseAnalytics.getInstance(this)
        analytics.logEvent("edit_event", null)
        var intent = EventDetailsActivity.newIntent(this, eventPagerViewModel.event)
        startActivity(intent)
    }

    /**
     * Clears the flag so the jump to the users page happens once.
     */
    fun showUserTab() {
        showUserTab = false
        // usersTab is computed at this moment, so the jump lands on the right page whether or not
        // the Upcoming tab is present.
        binding.viewPager.currentItem = usersTab
    }

    /**
     * Called from onCreate, onRestart and updateEvent, so each call sets the title, listener and
     * colours afresh rather than adding to what was there.
     */
    fun configureUI() {
        binding.titleTV.setText(eventPagerViewModel.event.name)

        // The premium answer comes back through the callback, and only a true result changes
        // anything: the button is hidden and nothing here shows it again.
        InAppPurchase.is_premium({ value ->
            if (value) {
                binding.buyBtn.visibility = View.GONE
            }
        })

        binding.buyBtn.setOnClickListener { view ->
            var intent = AdsShoppingActivity.newIntent(this)
            startActivity(intent)
        }

        var tabs = binding.tabs
        tabs.setBackgroundColor(eventPagerViewModel.event.themeColor.mainColor(this))

        // The status bar colour takes effect only when the window draws system bar backgrounds and
        // the status bar is not translucent, hence the two flag changes first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = eventPagerViewModel.event.themeColor.mainColor(this)

        binding.topBar.setBackgroundColor(eventPagerViewModel.event.themeColor.mainColor(this))
    }

    override fun updateEvent(event: ABFEvent) {
        // The ids are compared, and changes to any other event are ignored.
        if(event.id_firebase.equals(eventPagerViewModel.event.id_firebase)) {
            configureUI()
        }
    }

    override fun deleteEvent(event: ABFEvent, delete: Boolean?) {
        if(event.id_firebase.equals(eventPagerViewModel.event.id_firebase)) {
            // Only this event's deletion closes the screen, and the delete flag is not read.
            finish()
        }
    }

    override fun reloadCollaborateUserData() {
        // Refreshes the visible users page and the balance page by calling onResume on them
        // directly.
        val fragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(binding.viewPager.currentItem)
        // The users page is refreshed only when it is the page in view, while the balance page is
        // refreshed whichever page is shown.
        if(fragment is UserListPageFragment) {
            fragment.onResume()
        }

        val balanceFragment =(binding.viewPager.adapter as EventPagerAdapter).getFragment(balanceTab)
        if(balanceFragment != null && balanceFragment is BalancePagerFragment) {
            balanceFragment.onResume()
        }
    }

    override fun newUser(user: ABFUser) {
        // The users page adds the user, and the balance page is then handed a new ABFExpense built
        // from this activity through its deleteExpense.
        var fragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(usersTab)
        if(fragment != null && fragment is UserListPageFragment) {
            fragment.newUser(user)
        }

        var balanceFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(balanceTab)
        if (balanceFragment != null && balanceFragment is BalancePagerFragment) {
            balanceFragment.deleteExpense(ABFExpense(this))
        }
    }

    override fun updateUser(user: ABFUser) {
        var fragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(usersTab)
        if(fragment != null && fragment is UserListPageFragment) {
            fragment.updateUser(user)
        }

        // Position 0 holds the expense list. The loop walks a copy of the expenses, so the event's
        // own list is not iterated while expenses are re-rendered. An expense the user paid is
        // always updated. One the user only benefits from is updated only when its delegate is an
        // ExpenseListPageFragment whose getEventPagerActivity() is non-null.
        var expenseFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(0)
        if (expenseFragment != null && expenseFragment is ExpenseListPageFragment) {
            for (expense in eventPagerViewModel.event.expenses.toMutableList()) {
                if (expense.paying_by_user.contains(user.id_firebase)) {
                    expense.uiExpenseDelegate?.updateExpense(expense)
                } else if (expense.paid_for_user.contains(user.id_firebase)) {
                    if(expense.uiExpenseDelegate is ExpenseListPageFragment && (expense.uiExpenseDelegate as ExpenseListPageFragment).getEventPagerActivity() != null ) {
                        expense.uiExpenseDelegate?.updateExpense(expense)
                    }
                }
            }
        }

        // After the balance page is handed a new ABFExpense, the users page receives updateUser a
        // second time for the same user.
        var balanceFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(balanceTab)
        if (balanceFragment != null && balanceFragment is BalancePagerFragment) {
            balanceFragment.deleteExpense(ABFExpense(this))

            val userFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(usersTab)
            if(userFragment is UserListPageFragment) {
                userFragment.updateUser(user)
            }
        }
    }

    override fun deleteUser(user: ABFUser) {
        var fragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(usersTab)
        if(fragment != null && fragment is UserListPageFragment) {
            fragment.deleteUser(user)
        }

        var balanceFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(balanceTab)
        if (balanceFragment != null && balanceFragment is BalancePagerFragment) {
            balanceFragment.deleteExpense(ABFExpense(this))
        }
    }

    /**
     * A first recurring expense brings the Upcoming tab and the last one takes it away: the pager and its tab strip
     * must hear of it. While another screen covers this one, onRestart tells them on return.
     */
    private fun notifyTabs() = (binding.viewPager.adapter as EventPagerAdapter).let {
        // A list size that differs from the adapter's count means the tab set has changed. Before
        // the STARTED state nothing is notified, and onRestart catches up instead.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && it.listFragment.size != it.count) it.notifyDataSetChanged()
    }

    override fun newExpense(expense: ABFExpense) {
        // Tabs are reconciled first, so a first repeating expense adds the Upcoming tab before the
        // pages are updated.
        notifyTabs()
        var userFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(usersTab)
        if (userFragment != null && userFragment is UserListPageFragment) {
            // Payers and beneficiaries each get one updateUser call; the else-if keeps a user who
            // is in both lists from being updated twice.
            for (user in eventPagerViewModel.event.userSortedByBalance) {
                if (expense.paying_by_user.contains(user.id_firebase)) {
                    userFragment.updateUser(user)
                } else if (expense.paid_for_user.contains(user.id_firebase)) {
                    userFragment.updateUser(user)
                }
            }
        }

        var expenseFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(0)
        if (expenseFragment != null && expenseFragment is ExpenseListPageFragment) {

            // The lock is taken on the fragment found above, and position 0 is fetched and
            // type-checked again inside it. Concurrent calls that found the same fragment then add
            // their expense and recompute the total one at a time.
            synchronized(expenseFragment) {
                expenseFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(0)

                if (expenseFragment is ExpenseListPageFragment) {
                    expenseFragment.newExpense(expense)
                    expenseFragment.updateTotalExpense()
                }
            }
        }

        var balanceFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(balanceTab)
        if (balanceFragment != null && balanceFragment is BalancePagerFragment) {
            // Only payback expenses reach the balance page, once per matching user. For example,
            // payer A and beneficiary B with both in userSortedByBalance give two updateExpense
            // calls with the same expense.
            if (expense.payback) {
                for (user in eventPagerViewModel.event.userSortedByBalance) {
                    if (expense.paying_by_user.contains(user.id_firebase)) {
                        balanceFragment.updateExpense(expense)
                    } else if (expense.paid_for_user.contains(user.id_firebase)) {
                        balanceFragment.updateExpense(expense)
                    }
                }
            }
        }
    }

    /**
     * Edits follow the same pattern as newExpense, but notifyTabs is not called, since the tab set
     * is reconciled only on additions and removals.
     */
    override fun updateExpense(expense: ABFExpense) {
        var fragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(usersTab)

        if(fragment != null && fragment is UserListPageFragment) {
            for (user in eventPagerViewModel.event.userSortedByBalance) {
                if (expense.paying_by_user.contains(user.id_firebase)) {
                    fragment.updateUser(user)
                } else if (expense.paid_for_user.contains(user.id_firebase)) {
                    fragment.updateUser(user)
                }
            }
        }

        var expenseFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(0)
        if (expenseFragment != null && expenseFragment is ExpenseListPageFragment) {
            // The total is recomputed after the row is updated, so it reflects the edited amount.
            expenseFragment.updateExpense(expense)
            expenseFragment.updateTotalExpense()
        }

        var balanceFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(balanceTab)
        if (balanceFragment != null && balanceFragment is BalancePagerFragment) {
            if (expense.payback) {
                for (user in eventPagerViewModel.event.userSortedByBalance) {
                    if (expense.paying_by_user.contains(user.id_firebase)) {
                        balanceFragment.updateExpense(expense)
                    } else if (expense.paid_for_user.contains(user.id_firebase)) {
                        balanceFragment.updateExpense(expense)
                    }
                }
            }
        }
    }

    override fun deleteExpense(expense: ABFExpense) {
        // While the event's status is Delete, removals of its expenses change nothing on screen,
        // not even the tab set.
        if(!eventPagerViewModel.event.status.equals(EventStatus.Delete)) {
            notifyTabs()
            var fragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(usersTab)

            if (fragment != null && fragment is UserListPageFragment) {
                for (user in eventPagerViewModel.event.userSortedByBalance) {
                    if (expense.paying_by_user.contains(user.id_firebase)) {
                        fragment.updateUser(user)
                    } else if (expense.paid_for_user.contains(user.id_firebase)) {
                        fragment.updateUser(user)
                    }
                }
            }

            var expenseFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(0)
            if (expenseFragment != null && expenseFragment is ExpenseListPageFragment) {
                // The row is removed before the total is recomputed, so the total excludes the
                // deleted expense.
                expenseFragment.deleteExpense(expense)
                expenseFragment.updateTotalExpense()
            }

            var balanceFragment = (binding.viewPager.adapter as EventPagerAdapter).getFragment(balanceTab)
            if (balanceFragment != null && balanceFragment is BalancePagerFragment) {
                if (expense.payback) {
                    for (user in eventPagerViewModel.event.userSortedByBalance) {
                        if (expense.paying_by_user.contains(user.id_firebase)) {
                            balanceFragment.updateExpense(expense)
                        } else if (expense.paid_for_user.contains(user.id_firebase)) {
                            balanceFragment.updateExpense(expense)
                        }
                    }
                }
            }
        }
    }

    /**
     * A newly announced event does not affect this screen.
     */
    override fun newEvent(event: ABFEvent, refresh: Boolean?) {}

    companion object
    {
        private val TAG = "EventPagerActivity"
        // With a null event the bundle carries no id, and onCreate then falls back to its empty
        // default.
        fun newIntent(context: Context, e: ABFEvent?): Intent {
            var bundle = Bundle()
            if(e != null) {
                bundle.putString("id_Event", e.id_firebase)
            }


            var intent = Intent(context, EventPagerActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }
    }
}
