/*
 * Drives the app under Robolectric from its start, one test per feature: joining events and
 * bunches through shared links, push notifications, the account and connectivity listeners,
 * currency rates, recurring expenses, photos, exported reports, the review prompt, the crash
 * screen and background handling. Most tests build an AppRun, seed the Firebase Realtime Database
 * with put, move through screens with click, open and answer, then check the database with read
 * and the visible texts. Writes only reach the screens after the main looper idles, so giveEvent
 * and await idle before anything is asserted. The uid getter is read anew each time, so it names a
 * different account after switchAccount.
 */
package gardeto.co.splitexpenses

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import cat.ereza.customactivityoncrash.activity.DefaultErrorActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.storage.FirebaseStorage
import com.orhanobut.hawk.Hawk
import gardeto.co.splitexpenses.Datas.CurrencyItem
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.Enum.Day
import gardeto.co.splitexpenses.Datas.InApp.InAppPurchase
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.UI.EventTabs.Share.ShareListPageFragment
import gardeto.co.splitexpenses.UI.ListEvent.EventListActivity
import gardeto.co.splitexpenses.UI.Settings.SettingsActivity
import gardeto.co.splitexpenses.UI.SplashActivity
import java.io.File
import java.net.URI
import java.security.Permission
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import local.rates.RatesServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.DateFunction
import unnamed.Invite

/**
 * Shared links, bunches, notifications and the background jobs (jobs 60-73), each tried from the
 * app's start. The rates stand-in (stubs/local/rates) answers on the port that pom.xml gives the
 * currency.* system properties.
 */
@RunWith(RobolectricTestRunner::class)
class LinkAndBackgroundJobsTest {
    /**
     * A getter rather than a stored value: each read gives the account signed in at that moment,
     * which is how owner and joiner differ in the link test. It throws if no one is signed in.
     */
    private val uid get() = FirebaseAuth.getInstance().currentUser!!.uid
    /**
     * Captured when JUnit creates the test instance, before the test starts the app, so the
     * handler put back after each test is the one that was in place beforehand.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    /** The crash screen's handler (it ends the process) must not outlive its test. */
    @After
    fun restoreCrashHandler() = Thread.setDefaultUncaughtExceptionHandler(crashHandler)

    // --- 60. Join an event from a shared link ---

    @Test
    fun theOwnerSharesAnEventAndASecondAccountJoinsItFromTheLink() {
        val run = AppRun().start()
        val owner = uid
        giveEvent(run, "ev1", "Trip")
        run.click(rowWith(run, "Trip").findViewById(R.id.shareBtn))
        // The share button's chooser is the last intent recorded as leaving the app, and the
        // intent it wraps under EXTRA_INTENT carries the link in its text.
        val sent = run.external.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val url = Regex("https://\\S+").find(sent.getStringExtra(Intent.EXTRA_TEXT)!!)!!.value

        switchAccount(run)  // this device now runs under another account
        val joiner = uid
        assertNotEquals(owner, joiner)
        // The link goes in as an external VIEW intent aimed at the activity that the manifest's
        // filter resolves, and the app asks before granting access.
        run.open(link(run, url))
        assertTrue(run.texts().contains("Do you want to access the event:Trip"))
        run.answer(DialogInterface.BUTTON_POSITIVE)

        assertTrue(run.top is EventListActivity)
        assertTrue(run.texts().contains("Trip"))
        // Joining writes both sides: the joiner's event_available flag and a Sharing_user entry of
        // 1. The owner's entry keeps the value it was written with. Whole numbers come back from
        // the database as Long.
        assertEquals(1L, read("/Users/$joiner/event_available/ev1"))
        assertEquals(1L, read("/Events/ev1/Sharing_user/$joiner"))
        assertEquals(999L, read("/Events/ev1/Sharing_user/$owner"))
    }

    /** The share list leaves out the public and link entries without taking them from the event it saves. */
    @Test
    fun theShareListKeepsThePublicAndLinkEntriesOfTheEvent() {
        val run = AppRun().start()
        writeEvent("ev1", "Trip", mapOf(uid to 999, "Public" to 1, "linkId_7" to 0))
        put("/Users/$uid/event_available/ev1", 1)
        openEvent(run.idle(), "Trip")
        val screen = run.top as EventPagerActivity
        // The share page is added by hand and committed at once, so it loads and saves the sharing
        // map before the following idle.
        screen.supportFragmentManager.beginTransaction().add(ShareListPageFragment.newFragment(screen), null).commitNow()
        run.idle()
        // The map must come back whole, including the Public and linkId_7 entries. Its values are
        // compared as Long because the database returns whole numbers that way.
        assertEquals(mapOf(uid to 999L, "Public" to 1L, "linkId_7" to 0L), read("/Events/ev1/Sharing_user"))
    }

    @Test
    fun aLinkOpensTheAppAndNoLeavesTheEventOutAndAUsedLinkIsRefused() {
        // Neither event is granted to the user beforehand. evUsed already holds linkId_7 set to 1,
        // and the link made for it with id 7 is refused below.
        writeEvent("evNo", "Picnic", mapOf("owner" to 999, "Public" to 1))
        writeEvent("evUsed", "Ski", mapOf("owner" to 999, "Public" to 2, "linkId_7" to 1))
        val run = AppRun()
        run.open(link(run, Invite.getShareLink("evNo", "Picnic", "5")))  // the app was not running
        assertTrue(run.texts().contains("Do you want to access the event:Picnic"))
        run.answer(DialogInterface.BUTTON_NEGATIVE)
        // Declining writes an explicit 0 flag rather than leaving the path empty. It keeps the
        // event out of DataManager's list (index -1) and adds no Sharing_user entry.
        assertEquals(0L, read("/Users/$uid/event_available/evNo"))
        assertEquals(-1, DataManager.sharedInstance.getIndexForEvent("evNo"))
        assertNull(read("/Events/evNo/Sharing_user/$uid"))

        // A second link in the same run: because linkId_7 is already 1, the refusal dialog shows
        // instead of the access question.
        run.open(link(run, Invite.getShareLink("evUsed", "Ski", "7")))
        assertTrue(run.texts().contains("Sorry, this link has been used. Please, ask your friend to create a new one."))
        run.answer(DialogInterface.BUTTON_POSITIVE)
        // A refused link also stores a 0 flag for the user, and the event stays out of the list.
        assertEquals(0L, read("/Users/$uid/event_available/evUsed"))
        assertEquals(-1, DataManager.sharedInstance.getIndexForEvent("evUsed"))
    }

    // --- 61. Join a bunch from a link ---

    @Test
    fun aBunchLinkMakesTheUserAMemberAndPremiumAtOnce() {
        val run = AppRun().start()
        // Premium is checked to be off first, so the later true can only come from joining the
        // bunch.
        assertFalse(premium(run))
        joinBunch(run, "b1", "four", listOf("x1"))
        assertTrue(run.texts().contains(run.app.getString(R.string.part_of_bunch, "Bananas")))
        // The joiner is appended after the existing member, and the user's record points back to
        // the bunch id.
        assertEquals(listOf("x1", uid), read("/BunchOfBananas/b1/Users"))
        assertEquals("b1", read("/Users/$uid/id_bunch"))
        assertTrue(premium(run))
        run.answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(run.top is EventListActivity)
    }

    @Test
    fun aFullBunchOfFourOrOfEightIsRefused() {
        val run = AppRun().start()
        // Each type is filled to its own limit, four members for "four" and eight for "eight", and
        // the join must be refused in both cases.
        for ((id, type, size) in listOf(Triple("b4", "four", 4), Triple("b8", "eight", 8))) {
            val members = (1..size).map { "x$it" }
            joinBunch(run, id, type, members)
            assertTrue(run.texts().contains(run.app.getString(R.string.bunch_full)))
            run.answer(DialogInterface.BUTTON_POSITIVE)
            // After a refusal the member list is exactly what was written.
            assertEquals(members, read("/BunchOfBananas/$id/Users"))
        }
        // Neither refusal recorded a bunch id for the user or unlocked premium.
        assertEquals("", read("/Users/$uid/id_bunch"))
        assertFalse(premium(run))
    }

    // --- 62, 63. Notifications ---

    @Test
    fun anExpenseAddedNotifiesTheOtherParticipantsDevices() {
        val run = AppRun().start()
        // One of the other accounts has a notification token list and the other has none. The
        // single queued message therefore lists just the one token.
        put("/Users/bobPhone", hashMapOf("name" to "Bob's phone", "notification_ids" to listOf("tok-bob")))
        put("/Users/carlPhone", hashMapOf("name" to "Carl's phone"))
        giveEvent(run, "ev2", "Flat", mapOf(
            "p1" to participant("Ann", uid), "p2" to participant("Bob", "bobPhone"), "p3" to participant("Carl", "carlPhone")))
        openEvent(run, "Flat")
        openExpense(run, "Pizza", "30")
        saveExpense(run)

        @Suppress("UNCHECKED_CAST")
        val messages = read("/notifications/messages") as Map<String, Map<String, Any>>
        // The app queues messages under /notifications/messages rather than sending them itself.
        // One message is expected for one expense, even though two other participants exist.
        assertEquals(1, messages.size)
        val message = messages.values.first()
        assertEquals(listOf("tok-bob"), message["tokens"])
        assertEquals("ev2", message["event_id"])
        assertEquals("Ann added a new expense", message["title"])
        // Only the event and expense name prefix is checked. The formatted amount after it is left
        // unchecked.
        assertTrue((message["body"] as String).startsWith("Flat - Pizza - "))
    }

    @Test
    fun theDeviceTokenIsKeptAndAMessageShowsANotification() {
        val run = AppRun().start()
        // The messaging service is built directly, and its callbacks are called by hand instead of
        // arriving through Firebase delivery.
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        service.onNewToken("tok-me")
        run.idle()
        // After the idle lets the write land, the new token is stored as a one-element list.
        assertEquals(listOf("tok-me"), read("/Users/$uid/notification_ids"))

        // A message with only data: the title and body come from its data map, and the service
        // builds the notification from them.
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m1")
            .addData("title", "Bob added a new expense").addData("body", "Flat - Pizza - €30.00").build())
        // single() fails if no notification, or more than one, was posted.
        val shown = shadowOf(run.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(MyApp.CHANNEL_1_ID, shown.channelId)
        assertEquals("Bob added a new expense", shown.extras.getString("android.title"))
        assertEquals("Flat - Pizza - €30.00", shown.extras.getString("android.text"))
        // The tap target is read from the PendingIntent's saved intent, which must open the event
        // list.
        assertEquals(EventListActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }

    // --- 64. Account listener, 65. connectivity ---

    @Test
    fun anEventGrantedElsewhereAppearsAndOneTakenAwayLeaves() {
        val run = AppRun().start()
        writeEvent("ev4", "Lake", mapOf("owner" to 999, "Public" to 1))
        // The grant arrives through the database after the app has started, with no screen action.
        // The account listener alone must add the row.
        put("/Users/$uid/event_available/ev4", 1)
        run.idle()
        assertTrue(run.texts().contains("Lake"))
        // Setting the flag back to 0 removes both the row and DataManager's entry.
        put("/Users/$uid/event_available/ev4", 0)
        run.idle()
        assertFalse(run.texts().contains("Lake"))
        assertEquals(-1, DataManager.sharedInstance.getIndexForEvent("ev4"))
    }

    @Test
    fun theConnectionStateDecidesWhetherLinksCanBeOpened() {
        val run = AppRun()
        // Before the app starts, the manager reports offline. Once it has started and a premium
        // answer has arrived, it reports online.
        assertFalse(DataManager.sharedInstance.isOnline())
        premium(run.start())
        assertTrue(DataManager.sharedInstance.isOnline())  // the database stand-in reports .info/connected = true

        // The stand-in never loses its connection: the test sets what .info/connected = false would.
        DataManager.sharedInstance.isConnected = false
        writeEvent("ev5", "Camp", mapOf("owner" to 999, "Public" to 1))
        run.open(link(run, Invite.getShareLink("ev5", "Camp", "5")))
        // While offline, the link shows no dialog at once.
        assertNull(run.dialog)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))  // one retry after 10 s
        // Still offline after the retry, the app shows the can't-access message and writes nothing
        // under the user's event_available.
        assertTrue(run.texts().contains(run.app.getString(R.string.sorry_cant_access_event)))
        assertNull(read("/Users/$uid/event_available"))
    }

    // --- 66, 28. Currency rates ---

    @Test
    fun ratesAreDownloadedAndCachedAndAForeignExpenseGetsItsRateFromTheServiceOrTheCache() {
        // The server takes its port from the currency.rates.url property, so the app's configured
        // rates URL reaches it.
        val server = RatesServer.start(URI(System.getProperty("currency.rates.url")).port)
        try {
            val run = AppRun().start()
            joinBunch(run, "b9", "eight", listOf("x1"))  // a bunch member is premium: foreign currencies unlock
            run.answer(DialogInterface.BUTTON_POSITIVE)
            giveEvent(run, "ev6", "Rome", mapOf("p1" to participant("Ann", uid)))
            openEvent(run, "Rome")
            // The app's files directory holds currency.dat, the cache of downloaded rates that the
            // offline conversions read.
            val cache = File(run.app.filesDir, "currency.dat")
            // The download runs off the main thread, so await polls until the USD to EUR
            // conversion gives something other than 0.0.
            await(run) { CurrencyManager.sharedInstance.offlineConversion(CurrencyItem("USD"), CurrencyItem("EUR")) != 0.0 }
            assertTrue(cache.readText().contains("\"eur\":0.92"))
            assertEquals(0.92, CurrencyManager.sharedInstance.offlineConversion(CurrencyItem("USD"), CurrencyItem("EUR"))!!, 1e-9)

            openExpense(run, "Museum", "20")
            val rate = run.top.findViewById<TextView>(R.id.rateEditText)!!
            pickCurrency(run, "British Pound (£)")
            // Worked number: 0.92 / 0.79 = 1.16455…, and the service's answer is shown rounded to
            // 4 places as 1.1646.
            await(run) { rate.text.toString() == "1.1646" }  // the historical service's rate, to 4 places
            // With the server stopped, the next lookup must fall back to the cached rates.
            server.stop()
            // Picking the same currency again triggers a fresh lookup.
            pickCurrency(run, "British Pound (£)")
            // The cached path shows the unrounded Double's toString, not the 4-place form, so the
            // two sources can be told apart.
            await(run) { rate.text.toString() == (0.92 / 0.79).toString() }  // from the cached rates
            saveExpense(run)
            @Suppress("UNCHECKED_CAST")
            val expense = (read("/Events/ev6/Expenses") as Map<String, Map<String, Any>>).values.single()
            assertEquals("GBP", expense["currencySymbol"])
            // The saved expense keeps the currency code and the cache-derived rate.
            assertEquals(0.92 / 0.79, expense["rate"] as Double, 1e-9)
        } finally {
            // Stopping in finally frees the port even when an assertion fails; on success stop has
            // already been called once.
            server.stop()
        }
    }

    @Test
    fun theTurkishLiraIsConvertedByTheServiceAndFromTheCachedRates() {
        val rates = CurrencyManager.sharedInstance
        val server = RatesServer.start(URI(System.getProperty("currency.rates.url")).port)
        try {
            // convertAmount asks the running server for a dated rate, and 34.7826 is its answer
            // for EUR to TRYY.
            assertEquals(34.7826, rates.convertAmount(CurrencyItem("EUR"), CurrencyItem("TRYY"), Date())!!, 1e-9)
        } finally {
            server.stop()
        }
        // The rates are fed in as JSON with no server running. Offline, EUR to TRYY is then try /
        // eur = 32.0 / 0.92 ≈ 34.7826.
        rates.getCurrencyDataFromData("""{"rates":{"eur":0.92,"try":32.0}}""")
        assertEquals(32.0 / 0.92, rates.offlineConversion(CurrencyItem("EUR"), CurrencyItem("TRYY"))!!, 1e-9)
    }

    // --- 67. Recurring expenses and their cron index, 68. photos ---

    /** The week's days start on the locale's first day, Saturday too (Calendar's 7). */
    @Test
    fun theWeekStartsOnSaturdayWhereTheLocaleSaysSo() {
        // The default locale and Day.allDays are global state this test changes, so both are saved
        // here and restored in finally.
        val locale = Locale.getDefault()
        val order = Day.allDays.toList()
        // Egypt's Arabic locale starts the week on Saturday.
        Locale.setDefault(Locale("ar", "EG"))
        try {
            // Day.values runs on a daemon thread with a 5 s limit, so a hang fails the test and
            // the stuck thread does not keep the JVM alive.
            val days = FutureTask { Day.values(RuntimeEnvironment.getApplication(), true) }
            Thread(days).apply { isDaemon = true }.start()
            assertEquals(Day.Saturday, days.get(5, TimeUnit.SECONDS).first())
        } finally {
            Locale.setDefault(locale)
            Day.allDays = order.toMutableList()
        }
    }

    @Test
    fun aPastRecurringExpenseMovesToItsNextDateAndItsCronEntryFollows() {
        val run = AppRun().start()
        // The stored date is 14 days back, and the weekly repeat day is the weekday after it. The
        // next date is therefore not just the old date plus whole weeks.
        val past = org.joda.time.DateTime.now().minusDays(14)
        val day = Day.getDayFrom(past.plusDays(1))  // weekly, on another weekday than the stored date's
        // The old cron path is keyed by the stored date's weekday. After the move it must be gone,
        // with a new entry under the chosen day.
        val old = "/Expenses_recurring/EveryWeek/${Day.getDayFrom(past).rawValue()}/ev11/r1"
        put(old, hashMapOf("id_event" to "ev11"))
        giveEvent(run, "ev11", "House", mapOf("p1" to participant("Ann", uid)))
        put("/Events/ev11/Expenses_recurring/r1", hashMapOf("comment" to "Rent", "amount" to 500, "rate" to 1,
            "currencySymbol" to "EUR", "date" to DateFunction.sharedInstance.toFirebase(past.toDate()),
            "paying_user" to listOf("p1"), "payed_for_user" to listOf("p1"), "repeatEvery" to "Every week",
            "repeatDetails" to day.rawValue(), "id_recurring_reference" to old))
        openEvent(run, "House")  // the Upcoming tab lists it

        // The moved date must be in the coming 7 days and on the chosen weekday.
        val next = org.joda.time.DateTime(DateFunction.sharedInstance.fromFirebase(read("/Events/ev11/Expenses_recurring/r1/date") as String))
        assertTrue(next.isAfterNow && next.isBefore(org.joda.time.DateTime.now().plusDays(7)))
        assertEquals(day, Day.getDayFrom(next))
        assertNull(read(old))
        assertEquals("r1", read("/Expenses_recurring/EveryWeek/${day.rawValue()}/ev11/r1/id_recurring_expense"))
    }

    @Test
    fun anEventPhotoIsDownloadedForTheListAndAMissingOneIsLeftOut() {
        // An 8 × 8 PNG encoded in memory gives real image bytes for the download.
        val photo = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // The photo is uploaded before the app starts. ev13's photo_path points at a file that was
        // never uploaded.
        FirebaseStorage.getInstance().getReference("/Events/ev12.jpeg")
            .putBytes(photo, com.google.firebase.storage.StorageMetadata.Builder().setContentType("image/jpg").build())
        val run = AppRun().start()
        giveEvent(run, "ev12", "Beach", emptyMap(), "photo_path" to "/Events/ev12.jpeg")
        giveEvent(run, "ev13", "Forest", emptyMap(), "photo_path" to "/Events/ev13.jpeg")

        // Events are keyed by their database id, so each one can be checked directly.
        val events = DataManager.sharedInstance.events.associateBy { it.id_firebase }
        assertTrue(photo.contentEquals(events["ev12"]!!.photo_data))
        assertTrue(rowWith(run, "Beach").findViewById<android.widget.ImageView>(R.id.event_img).drawable is android.graphics.drawable.BitmapDrawable)
        // A missing photo clears photo_path and leaves an empty byte array, yet the event is still
        // listed.
        assertEquals("", events["ev13"]!!.photo_path)
        assertTrue(events["ev13"]!!.photo_data!!.isEmpty())
        assertTrue(run.texts().contains("Forest"))
    }

    // --- 69. Exported report ---

    @Test
    fun anExpenseChangeRegeneratesTheExportedReport() {
        val run = AppRun().start()
        // The event is marked exported with a storage folder, and the report is expected at
        // /ExportEvent/ plus that folder, the event id and .html.
        giveEvent(run, "ev7", "Ski", mapOf("p1" to participant("Ann", uid), "p2" to participant("Bob", "x")),
            "exported" to true, "exported_url" to "2024/05/06/")
        openEvent(run, "Ski")
        openExpense(run, "Lift pass", "80")
        saveExpense(run)
        // Reads at most 1 shl 20 = 1,048,576 bytes, which is enough for the small report.
        val report = FirebaseStorage.getInstance().getReference("/ExportEvent/2024/05/06/ev7.html").getBytes(1 shl 20).result
        assertTrue(String(report).contains("Lift pass"))
    }

    // --- 70. Review prompt, 71. crash screen, 72. background, 73. disconnected warning ---

    @Test
    fun launchesAreCountedAndTheThirdAsksForAReviewWhenAnEventOpens() {
        var run = AppRun().start()
        giveEvent(run, "ev8", "Zoo")
        openEvent(run, "Zoo")
        // Hawk counts one session per start. After the first start, opening an event creates no
        // review manager.
        assertEquals(1, Hawk.get(SplashActivity.K_NUMBER_SESSION, 0))
        assertNull(run.app.reviewManager)
        // A second start that is not kept only adds to the count, so the next run is the third
        // launch.
        AppRun().start()
        run = AppRun().start()
        assertEquals(3, Hawk.get(SplashActivity.K_NUMBER_SESSION, 0))
        openEvent(run, "Zoo")
        assertTrue(run.top is EventPagerActivity)
        assertNotNull(run.app.reviewManager)
    }

    @Test
    fun aCrashShowsTheCrashScreenWhoseRestartStartsTheAppAgain() {
        // The manifest's providers are started first, as a new process would start them. The crash
        // test needs the crash screen's handler in place.
        startProviders()
        val run = AppRun().start()
        // The installed default handler is called directly for the main thread, and noExit absorbs
        // the process exit it attempts.
        noExit { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, IllegalStateException("boom")) }
        run.idle()
        // The handler's outgoing intent must target the library's DefaultErrorActivity.
        val crash = run.external.last()
        assertEquals(DefaultErrorActivity::class.java.name, crash.component!!.className)
        val screen = Robolectric.buildActivity(DefaultErrorActivity::class.java, crash).setup().get()
        val restart = screen.findViewById<View>(cat.ereza.customactivityoncrash.R.id.customactivityoncrash_error_activity_restart_button)!!
        assertTrue(restart.isShown)
        noExit { restart.performClick() }
        // Restart must start SplashActivity, and opening that intent in a fresh AppRun must end on
        // the event list.
        val again = shadowOf(screen).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, again.component!!.className)
        assertTrue(AppRun().open(again).top is EventListActivity)
    }

    @Test
    fun goingToTheBackgroundIsNotedAndComingBackShowsTheList() {
        startProviders()
        val run = AppRun().start()
        // After a normal start, the wasBackground flag holds false.
        assertEquals(false, Hawk.get<Boolean>("wasBackground"))
        // AppRun resumes the list again when PostTask opens it a second time, where a device pauses
        // it first: without this the process would count one resume too many.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(run.top)
        // After home(), one second of idling passes the process lifecycle's delayed stop, so the
        // process moves to CREATED.
        run.home()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().lifecycle.currentState)
        assertEquals(true, Hawk.get<Boolean>("wasBackground"))
        // Coming back resumes the process and shows the list with its tutorial text.
        run.reopen()
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().lifecycle.currentState)
        assertTrue(run.top is EventListActivity)
        assertTrue(run.texts().contains(run.app.getString(R.string.eventtutorial)))
    }

    @Test
    fun anotherAccountOnThisDeviceShowsTheDisconnectedWarning() {
        val run = AppRun().start()
        assertNull(run.dialog)
        switchAccount(run)
        // The warning shows on returning from settings after the account changed, and confirming
        // it leads to SettingsActivity.
        run.click(run.top.findViewById(R.id.settingsBtn)!!).back()
        assertTrue(run.texts().contains(run.app.getString(R.string.disconnect_error_details)))
        run.answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(run.top is SettingsActivity)
    }

    // --- helpers ---

    /** The signed-in account is lost: the app signs in anew (a second account) and reopens the list. */
    private fun switchAccount(run: AppRun) {
        FirebaseAuth.getInstance().signOut()
        // The idle lets the app react to the sign-out. The premium wait then paces the test until
        // an answer arrives under the new account.
        run.idle()
        premium(run)
    }

    /** Starts the manifest's content providers, as Android does for a new process (Robolectric does not). */
    private fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        // GET_PROVIDERS fills in the manifest's providers, and each one is created with its own
        // ProviderInfo.
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
        }
    }

    /**
     * Clicks one button of the dialog on show. It fails if no AlertDialog is showing.
     */
    private fun AppRun.answer(which: Int) = click((dialog as AlertDialog).getButton(which))

    private fun link(run: AppRun, url: String): Intent {
        // setPackage keeps resolution inside the app. The component then comes from the resolved
        // filter, so the intent opens the activity Android would pick.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(run.app.packageName)
        val info = run.app.packageManager.resolveActivity(intent, 0)!!.activityInfo  // the manifest's filter
        return intent.setComponent(ComponentName(run.app.packageName, info.name))
    }

    private fun joinBunch(run: AppRun, id: String, type: String, members: List<String>) {
        // Writes an active bunch named Bananas with the given members, then opens its join link
        // with the bunch id as a query parameter.
        put("/BunchOfBananas/$id", hashMapOf("id_firebase" to id, "type" to type, "name" to "Bananas", "active" to 1,
            "date" to DateFunction.sharedInstance.toFirebase(Date()), "Users" to members))
        run.open(link(run, "https://www.links.example/bananaSplit?id_bunch=$id"))
    }

    private fun premium(run: AppRun): Boolean {
        var answer: Boolean? = null
        // The answer comes through a callback, so the wait polls until it is set.
        InAppPurchase.is_premium { answer = it }
        await(run) { answer != null }
        return answer!!
    }

    private fun openEvent(run: AppRun, name: String) {
        run.click(rowWith(run, name))
        // Waiting for a premium answer paces the test after the event screen opens.
        premium(run)
    }

    private fun openExpense(run: AppRun, name: String, amount: String) {
        run.click(run.top.findViewById(R.id.addExpenseBtn)!!)
        premium(run)  // the screen's own premium checks are answered while it shows
        run.top.findViewById<TextView>(R.id.nameEditText)!!.text = name
        run.top.findViewById<TextView>(R.id.amountEditText)!!.text = amount
    }

    private fun pickCurrency(run: AppRun, row: String) {
        // The currency field opens a list, and the row with the given label is clicked there.
        run.click(run.top.findViewById(R.id.currencyEditText)!!)
        run.click(rowWith(run, row))
    }

    /** Picks the first participant as the payer and saves. */
    private fun saveExpense(run: AppRun) {
        run.texts()
        // Clicking the first paying row picks that participant.
        run.click(run.top.findViewById<RecyclerView>(R.id.payingByRecyclerView)!!.getChildAt(0))
        run.click(run.top.findViewById(R.id.saveBtn)!!)
    }

    private fun await(run: AppRun, done: () -> Boolean) {
        // Up to 100 rounds, each an idle, a check and a 50 ms sleep: about 5 s of sleeping before
        // "timed out".
        repeat(100) {
            run.idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** Runs [block], turning the library's System.exit into an exception (the test JVM goes on). */
    private fun noExit(block: () -> Unit) {
        @Suppress("DEPRECATION", "removal")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        // Only the SecurityException is swallowed; any other exception propagates. The manager is
        // always cleared afterwards.
        try {
            block()
        } catch (expected: SecurityException) {
        } finally {
            @Suppress("DEPRECATION", "removal")
            System.setSecurityManager(null)
        }
    }

    /**
     * Only rows laid out as children of recyclerView are searched, so a row scrolled off-screen is
     * not found. The failure message lists the visible texts.
     */
    private fun rowWith(run: AppRun, text: String): View {
        run.texts()
        val list = run.top.findViewById<RecyclerView>(R.id.recyclerView)!!
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { has(it, text) }
            ?: throw AssertionError("no row $text in " + run.texts())
    }

    /**
     * A depth-first search over the view tree. A TextView counts only when its full text equals
     * the given text exactly.
     */
    private fun has(v: View, text: String): Boolean = (v is TextView && v.text.toString() == text) ||
        (v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it), text) })

    /** An event that the signed-in user owns, granted to the user (the list shows it). */
    private fun giveEvent(run: AppRun, id: String, name: String, users: Map<String, Any> = emptyMap(), vararg more: Pair<String, Any>) {
        // Makes the signed-in user the owner with value 999 and Public 1. Pairs such as photo_path
        // or exported are added to the event map.
        writeEvent(id, name, mapOf(uid to 999, "Public" to 1), users, *more)
        put("/Users/$uid/event_available/$id", 1)
        run.idle()
    }

    /**
     * The pairs in more are spread after the defaults, so a pair whose key is already present
     * replaces the default value.
     */
    private fun writeEvent(id: String, name: String, sharing: Map<String, Int>, users: Map<String, Any> = emptyMap(), vararg more: Pair<String, Any>) =
        put("/Events/$id", hashMapOf("name" to name, "currency" to "EUR", "status" to 0, "id_theme" to "Green", "icon" to "",
            "date" to DateFunction.sharedInstance.toFirebase(Date()), "Sharing_user" to sharing, "Users" to users, *more))

    /** A participant linked to the account [device] (the accounts the expense screen notifies). */
    private fun participant(name: String, device: String) = hashMapOf("name" to name, "number_people" to 1, "device_id" to listOf(device))

    /**
     * The write's callback does nothing and the call does not wait, so a test idles before it
     * relies on the write.
     */
    private fun put(path: String, value: Any?) = FirebaseDatabase.getInstance().reference.child(path).setValue(value) { _, _ -> }
    /**
     * Task.result is read at once, which throws IllegalStateException unless the get has already
     * completed.
     */
    private fun read(path: String) = FirebaseDatabase.getInstance().reference.child(path).get().result.value
}
