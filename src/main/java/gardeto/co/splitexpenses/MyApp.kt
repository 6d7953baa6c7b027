/*
 * Application subclass that starts process-wide services at launch and then handles joining shared
 * bunches and events. onCreate sets up Firebase with offline persistence, the notification
 * channel, the Purchases client, a process lifecycle observer and the crash screen. Activities
 * register themselves through setCurrentActivity, and accessBananaBunch and accessEvent build
 * their alert dialogs on that remembered activity. Both access methods check connectivity first
 * and, when retry is set, run once more ten seconds later with retry turned off. initReviewManager
 * fetches in-app review info and then hands off to Tools.rateApp.
 */
package gardeto.co.splitexpenses

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import cat.ereza.customactivityoncrash.config.CaocConfig

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration

import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.UI.ListEvent.EventListActivity
import gardeto.co.splitexpenses.UI.SplashActivity

import unnamed.BananaBunch
import unnamed.TypeBunch

/**
 * Also acts as a ViewModelStoreOwner, so view models can be scoped to the whole process rather
 * than to a single activity.
 */
class MyApp : Application(), ViewModelStoreOwner {
    override val viewModelStore: ViewModelStore = ViewModelStore()
    /**
     * Holds the last activity passed to setCurrentActivity; nothing in this class clears it.
     */
    private var mCurrentActivity: Activity? = null
    var reviewManager: ReviewManager? = null
        private set
    /**
     * Set only when requestReviewFlow completes successfully, and set back to null when it
     * completes without success.
     */
    var reviewInfo: ReviewInfo? = null
        private set

    fun getCurrentActivity(): Activity? {
        return mCurrentActivity
    }

    fun setCurrentActivity(mCurrentActivity: Activity) {
        this.mCurrentActivity = mCurrentActivity
    }

    override fun onCreate() {
        super.onCreate()

        // Persistence is switched on right after initialization because the Firebase database
        // accepts that setting only before the instance is used for anything else; the getApps
        // check skips it when no Firebase app exists.
        FirebaseApp.initializeApp(this)
        if(FirebaseApp.getApps(this).isNotEmpty()){
            FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        }
        // On Android O and later a notification needs a channel before it can be posted, so the
        // channel is created at startup.
        createNotificationChannels()

        Purchases.debugLogsEnabled = true
        Purchases.configure(PurchasesConfiguration.Builder(this, "REVENUECAT_API_KEY").build())

        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleListener(this))

        // Sets up a crash screen that stays silent for background crashes, shows error details and
        // restarts the app at SplashActivity.
        CaocConfig.Builder.create()
            .backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
            .showRestartButton(true)
            .logErrorOnRestart(true)
            .showErrorDetails(true)
            .errorDrawable(R.mipmap.ic_launcher)
            .restartActivity(SplashActivity::class.java)
            .apply()
    }

    /**
     * Adds the current user to the bunch whose id is in params under "id_bunch"; that key must be
     * present or the !! below throws. Offline with retry true, one more attempt runs ten seconds
     * later with retry false, so there are at most two tries and only the second can show the
     * not-connected dialog.
     */
    fun accessBananaBunch(context: Context, params: HashMap<String, String>, retry: Boolean = false){
        if (!DataManager.sharedInstance.isOnline()) {
            if (retry) {
                val handler = Handler()
                handler.postDelayed({
                    (this).accessBananaBunch(context, params, false)
                }, 10000) // ten sec
            } else {
                val error = getString(R.string.Error)
                val message = getString(R.string.bunch_not_connected)

                // Dialogs need an activity context, so they are built on the activity remembered
                // by setCurrentActivity, and every Ok button sends that activity to
                // EventListActivity.
                val builder = AlertDialog.Builder((context.applicationContext as MyApp).getCurrentActivity())
                builder.setTitle(error)
                builder.setMessage(message)
                builder.setPositiveButton("Ok") { _, _ ->
                    val intent = Intent((context.applicationContext as MyApp).getCurrentActivity()!!, EventListActivity::class.java)
                    (context.applicationContext as MyApp).getCurrentActivity()!!.startActivity(intent)
                }
                builder.show()
            }
            return
        }

        val bunchId = params["id_bunch"]!!

        BananaBunch.getFromDB(context, bunchId) { bunch ->
            if ((bunch!!.users_id.size > 3 && bunch.type == TypeBunch.Four) || (bunch.users_id.size > 7 && bunch.type == TypeBunch.Eight)) {
                val title = getString(R.string.Sorry)
                val message = getString(R.string.bunch_full)
                val builder = AlertDialog.Builder((context.applicationContext as MyApp).getCurrentActivity())
                builder.setTitle(title)
                builder.setMessage(message)
                builder.setPositiveButton("Ok") { _, _ ->
                    val intent = Intent((context.applicationContext as MyApp).getCurrentActivity()!!, EventListActivity::class.java)
                    (context.applicationContext as MyApp).getCurrentActivity()!!.startActivity(intent)
                }
                builder.show()
            } else {
                bunch.getUsersData(context)
                // The user object and its Firebase id are both appended, so users and users_id
                // stay in step before the bunch is saved.
                bunch.users.add(DataManager.sharedInstance.currentUser(context))
                bunch.users_id.add(DataManager.sharedInstance.currentUser(context).id_firebase)
                // Only inside the save callback does the user record get its bunch id and bunch
                // and get saved, followed by the success dialog that names the bunch.
                bunch.save {
                    DataManager.sharedInstance.currentUser(context).id_bunch = bunchId
                    DataManager.sharedInstance.currentUser(context).bunch = bunch
                    DataManager.sharedInstance.currentUser(context).save()

                    val title = getString(R.string.yeahhh)
                    val content = getString(R.string.part_of_bunch, bunch.name)

                    val builder = AlertDialog.Builder((context.applicationContext as MyApp).getCurrentActivity())
                    builder.setTitle(title)
                    builder.setMessage(content)
                    builder.setPositiveButton("Ok") { _, _ ->
                        val intent = Intent((context.applicationContext as MyApp).getCurrentActivity()!!, EventListActivity::class.java)
                        (context.applicationContext as MyApp).getCurrentActivity()!!.startActivity(intent)
                    }
                    builder.show()
                }
            }
            // Runs in both branches of the capacity check, right after the full dialog is shown or
            // after the bunch save has been started.
            DataManager.sharedInstance.currentUser(context).save()
        }
    }

    /**
     * Uses the same offline and retry handling as accessBananaBunch, and params must hold
     * "event_id".
     */
    fun accessEvent(context: Context, params: HashMap<String, String>, retry: Boolean = false){
        if (!DataManager.sharedInstance.isOnline()) {
            if (retry) {
                val handler = Handler()
                handler.postDelayed({
                    accessEvent(context, params, false)
                }, 10000) // ten sec
            } else {
                val title = getString(R.string.Sorry)
                val message = localized(getString(R.string.sorry_cant_access_event), context)

                val builder = AlertDialog.Builder((context.applicationContext as MyApp).getCurrentActivity())
                builder.setTitle(title)
                builder.setMessage(message)
                builder.setPositiveButton("Ok") { _, _ ->
                    val intent = Intent((context.applicationContext as MyApp).getCurrentActivity()!!, EventListActivity::class.java)
                    (context.applicationContext as MyApp).getCurrentActivity()!!.startActivity(intent)
                }
                builder.show()
            }
            return
        }

        val eventId = params["event_id"]!!

        // Access is granted on the current user, looked up with the application as context, before
        // the sharing flow starts.
        DataManager.sharedInstance.currentUser(this).grantAccess(eventId)

        var eventName: String? = null
        // When these optional keys are absent, the name falls back to "event" and the link id to
        // an empty string.
        if(params["event_name"] is String)
            eventName = params["event_name"]

        var linkId: String? = null
        if(params["link_id"] is String)
            linkId = params["link_id"]

        ABFEvent.accessEventAfterSharing(context, eventId, eventName ?: "event", linkId ?: "")
    }

    /**
     * Creates the review manager from the given activity and requests review info asynchronously;
     * the same activity is passed to Tools.rateApp once the request succeeds.
     */
    fun initReviewManager(activity: Activity){
        this.reviewManager = ReviewManagerFactory.create(activity)

        this.reviewManager!!.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // We got the ReviewInfo object
                this.reviewInfo = request.result
                Tools.rateApp(this, activity)
            } else {
                // There was some problem, continue regardless of the result.
                this.reviewInfo = null
            }
        }.addOnFailureListener {
            System.out.print(it.localizedMessage)
        }
    }

    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets notifications on this channel make sound and appear as
            // heads-up.
            val channel1 = NotificationChannel(CHANNEL_1_ID, "iOUs - Expenses", NotificationManager.IMPORTANCE_HIGH)
            channel1.description = "Expenses"
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel1)
        }
    }

    companion object {
        /**
         * Channel id read by createNotificationChannels during onCreate.
         */
        var CHANNEL_1_ID = "channel1"
    }
}
