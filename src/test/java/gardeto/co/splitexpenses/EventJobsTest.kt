/*
 * Drives the app in Robolectric through AppRun: starting it, clicking, going back, reading
 * on-screen texts, dialogs and outgoing intents. Each test follows one event job through its
 * screens, then checks both what is shown and what is stored in the Firebase Realtime Database.
 * The seed helper writes an event and grants it as if it came from another device. The create
 * helper goes through the add screen, and the row and edit helpers find list rows by their text.
 * Each database write is followed by run.idle(), so the app's listeners react before the
 * assertions run.
 */
package gardeto.co.splitexpenses

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.EventStatus
import gardeto.co.splitexpenses.UI.AddEvent.PickCurrencyActivity
import gardeto.co.splitexpenses.UI.AddEvent.PickThemeActivity
import gardeto.co.splitexpenses.UI.EventDetails.EventDetailsActivity
import gardeto.co.splitexpenses.UI.EventDetails.IconsActivity
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.UI.ListEvent.ArchivedEventListActivity
import gardeto.co.splitexpenses.UI.ListEvent.EventListActivity
import gardeto.co.splitexpenses.UI.Settings.SettingsActivity
import gardeto.co.splitexpenses.UI.Shopping.AdsShoppingActivity
import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The event jobs (jobs.md 3 to 14), each tried from the app's start through its own screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventJobsTest {
    /**
     * These are getters, so the database reference and the signed-in user are looked up on each
     * use. uid uses !!, so it throws if no user is signed in.
     */
    private val db get() = FirebaseDatabase.getInstance().reference
    private val uid get() = FirebaseAuth.getInstance().currentUser!!.uid
    /**
     * Reads the task's result directly without waiting, so callers run it after the writes have
     * been idled. Whole numbers come back as Long, which is why assertions compare against 0L, 1L
     * and so on.
     */
    private fun stored(path: String) = db.child(path).get().result.value

    /** An event shared with this account from elsewhere: written to the database, then granted. */
    private fun seed(run: AppRun, name: String, status: Int = 0, extra: Map<String, Any> = mapOf()): String {
        // The id is built from the name, so each seeded name must be unique within a test.
        val id = "ev_$name"
        // extra is merged last, so its keys replace the defaults. Some tests use this to pass
        // their own Sharing_user map.
        db.child("Events/$id").setValue(hashMapOf("name" to name, "status" to status, "currency" to "EUR",
            "id_theme" to "Blue", "date" to "2024-01-01T10:00:00.000Z", "Sharing_user" to hashMapOf(uid to 999)) + extra) { _, _ -> }
        // Setting event_available to 1 is what grants the event to this account. The idle that
        // follows lets the list pick it up.
        db.child("Users/$uid/event_available/$id").setValue(1) { _, _ -> }
        run.idle()
        return id
    }

    /** Taps +, types [name] and saves, answering [share] (else No) to the share question. Returns the new id. */
    private fun create(run: AppRun, name: String, share: Int = DialogInterface.BUTTON_NEGATIVE, before: (AppRun) -> Unit = {}): String {
        run.click(run.top.findViewById(R.id.addEventBtn))
        run.top.findViewById<EditText>(R.id.nameET).setText(name)
        before(run)
        run.click(run.top.findViewById(R.id.saveBtn))
        // The share question appears after saving. The default answer is No, which leaves no
        // outgoing intent.
        answer(run, share)
        // Reads the id back from DataManager by name, taking the first match, so names within a
        // test must differ.
        return DataManager.sharedInstance.events.first { it.name == name }.id_firebase
    }

    /**
     * Throws if no dialog is showing or if the dialog is not an AlertDialog.
     */
    private fun answer(run: AppRun, button: Int) = run.click((run.dialog as AlertDialog).getButton(button))

    /** The list row (or header) showing [title] on the top screen. */
    private fun row(run: AppRun, title: String): View {
        // run.texts() is called before the list's children are read, and its result is not used.
        run.texts()
        val list = run.top.findViewById<RecyclerView>(R.id.recyclerView)
        // Matches by prefix, so "Archived" finds "Archived (1)". An earlier row whose text starts
        // with the same words wins.
        return list.children.first { v -> texts(v).any { it.startsWith(title) } }
    }

    /**
     * Walks the view tree depth first. EditText and buttons are TextViews, so their texts are
     * collected too.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> v.children.flatMap { texts(it) }.toList()
        else -> listOf()
    }

    /** Opens [name] from the list, then its editor. */
    private fun edit(run: AppRun, name: String): AppRun {
        run.click(row(run, name))
        // Returns the AppRun after the click, positioned on the editor screen.
        return run.click(run.top.findViewById(R.id.editBtn))
    }

    @Test
    fun browseMyEventsInOpenAndCloseSections() {
        val run = AppRun().start()
        // With no events, the list shows the tutorial text.
        assertTrue(run.texts().contains(run.app.getString(R.string.eventtutorial)))
        seed(run, "Ski", 2)
        seed(run, "Beach")
        val texts = run.show("events-browse")
        // Filtering keeps only headers and names, in screen order: the open event under Open, then
        // the status-2 event under Close.
        assertEquals(listOf("Open", "Beach", "Close", "Ski"), texts.filter { it in listOf("Open", "Beach", "Close", "Ski") })
        // With no archived event, no Archived row is shown.
        assertFalse(texts.any { it.startsWith("Archived") })
        run.click(row(run, "Ski"))
        assertTrue(run.top is EventPagerActivity)
        assertEquals("Ski", run.top.findViewById<TextView>(R.id.titleTV).text.toString())
    }

    @Test
    fun shareAnEventLinkFromItsRow() {
        val run = AppRun().start()
        val id = seed(run, "Beach")
        run.click(row(run, "Beach").findViewById(R.id.shareBtn))
        // single() expects exactly one outgoing intent: the share chooser.
        val sheet = run.external.single()
        assertEquals(Intent.ACTION_CHOOSER, sheet.action)
        val text = sheet.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Takes the first https link out of the shared text.
        val link = Regex("https://\\S+").find(text)!!.value
        assertTrue(link.contains("event_id=$id&event_name=Beach"))
        // The link is also stored under Sharing_link as the only value of a map.
        assertEquals(listOf(link), (stored("Events/$id/Sharing_link") as Map<*, *>).values.toList())
    }

    @Test
    fun createAnEvent() {
        val run = AppRun().start()
        run.click(run.top.findViewById(R.id.addEventBtn))
        assertTrue(run.texts().contains("Add an event"))
        val name = run.top.findViewById<EditText>(R.id.nameET)
        // Uses performClick directly instead of run.click, so the state can be checked before the
        // main looper runs.
        run.top.findViewById<View>(R.id.saveBtn).performClick()
        // Saving with an empty name starts a TranslateAnimation on the name field.
        assertTrue(name.animation is TranslateAnimation)
        run.idle()
        // After idling, the screen stays on the details page and nothing is written under Events.
        assertTrue(run.top is EventDetailsActivity)
        assertNull(stored("Events"))
        run.back()
        // Goes back to the list first, then creates the event by the normal path.
        val id = create(run, "Trip")
        assertTrue(run.top is EventListActivity)
        val texts = run.show("events-created")
        assertEquals(listOf("Open", "Trip"), texts.filter { it == "Open" || it == "Trip" })
        assertEquals("Trip", stored("Events/$id/name"))
        // A new event is stored with status 0 and currency EUR, and the account gets an access
        // flag of 1.
        assertEquals(0L, stored("Events/$id/status"))
        assertEquals("EUR", stored("Events/$id/currency"))
        assertEquals(1L, stored("Users/$uid/event_available/$id"))
        assertTrue(run.external.isEmpty())
        // Answering Yes to the share question opens the chooser with the new event's link.
        val ski = create(run, "Ski", DialogInterface.BUTTON_POSITIVE)
        assertTrue(run.top is EventListActivity)
        val sheet = run.external.single()
        assertEquals(Intent.ACTION_CHOOSER, sheet.action)
        assertTrue(sheet.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("event_id=$ski&event_name=Ski"))
    }

    @Test
    fun editAnEvent() {
        val run = AppRun().start()
        val id = create(run, "Trip")
        edit(run, "Trip")
        assertTrue(run.texts().contains("Edit"))
        run.top.findViewById<EditText>(R.id.nameET).setText("Road trip")
        run.click(run.top.findViewById(R.id.saveBtn))
        assertTrue(run.top is EventPagerActivity)
        assertEquals("Road trip", run.top.findViewById<TextView>(R.id.titleTV).text.toString())
        assertEquals("Road trip", stored("Events/$id/name"))
        run.back()
        assertTrue(run.texts().contains("Road trip"))
    }

    @Test
    fun pickTheEventCurrency() {
        val run = AppRun().start()
        val id = create(run, "Trip") { r ->
            r.click(r.top.findViewById(R.id.currencyLL))
            // Runs inside the create flow's before step, so the currency is picked while the new
            // event is still unsaved.
            assertTrue(r.top is PickCurrencyActivity)
            val list = r.top.findViewById<RecyclerView>(R.id.recyclerView)
            val all = list.adapter!!.itemCount
            val search = r.top.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
            search.expandActionView()
            (search.actionView as SearchView).setQuery("dollar", false)
            // The search filter may not have applied yet, so this polls up to 50 times, sleeping
            // 20 ms and idling while the item count is unchanged. That is about one second in all.
            repeat(50) { if (list.adapter!!.itemCount == all) { Thread.sleep(20); r.idle() } }
            // The filtered list must be non-empty and shorter than the full list.
            assertTrue(list.adapter!!.itemCount in 1 until all)
            r.texts()
            val dollar = list.children.first { texts(it).contains("US Dollar ($)") }
            r.click(dollar)
            assertTrue(r.top is EventDetailsActivity)
            // Picking a currency returns to the details screen and keeps the name already typed.
            assertEquals("US Dollar ($)", r.top.findViewById<TextView>(R.id.currencyET).text.toString())
            assertEquals("Trip", r.top.findViewById<EditText>(R.id.nameET).text.toString())
        }
        // The screen shows "US Dollar ($)", while the database stores the code "USD".
        assertEquals("USD", stored("Events/$id/currency"))
    }

    /** The new event's picked currency stays when its screen is rebuilt (turned). */
    @Test
    fun aPickedCurrencyStaysWhenTheScreenTurns() {
        val run = AppRun().start()
        // A null event in newIntent opens the details screen for a new event.
        val screen = Robolectric.buildActivity(EventDetailsActivity::class.java, EventDetailsActivity.newIntent(run.app, null)).setup()
        // Delivers a currency result straight to the screen as if the picker had returned "USD",
        // then rebuilds the screen to check the choice survives.
        shadowOf(screen.get()).callOnActivityResult(1, Activity.RESULT_OK, Intent().putExtra(PickCurrencyActivity.TAG, "USD"))
        screen.recreate()
        assertEquals("US Dollar ($)", screen.get().findViewById<TextView>(R.id.currencyET).text.toString())
    }

    @Test
    fun pickTheEventTheme() {
        val run = AppRun().start()
        val id = create(run, "Trip") { r ->
            r.click(r.top.findViewById(R.id.themeLL))
            assertTrue(r.top is PickThemeActivity)
            // Theme rows are found by their text, and the chosen theme is stored under id_theme.
            r.click(row(r, "Blue"))
            assertTrue(r.top is EventDetailsActivity)
            assertEquals("Blue", r.top.findViewById<TextView>(R.id.themeET).text.toString())
        }
        assertEquals("Blue", stored("Events/$id/id_theme"))
    }

    @Test
    fun pickAnIconThenAPhoto() {
        val run = AppRun().start()
        val id = create(run, "Trip") { r ->
            r.click(r.top.findViewById(R.id.iconLL))
            assertTrue(r.top is IconsActivity)
            r.texts()
            r.click(r.top.findViewById<RecyclerView>(R.id.iconRecyclerView).getChildAt(1))
            assertTrue(r.top is EventDetailsActivity)
            r.click(r.top.findViewById(R.id.iconLL))
            r.click(r.top.findViewById(R.id.photoBtn))
            // The photo button asks a question first. Answering Yes sends the ACTION_PICK intent
            // checked below.
            answer(r, DialogInterface.BUTTON_POSITIVE)
            val pick = r.external.single()
            assertEquals(Intent.ACTION_PICK, pick.action)
            val file = File(r.app.cacheDir, "photo.png")
            // Writes a 20×20 PNG into the cache so the pick result points to a real readable
            // image.
            file.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Answers the pick intent with the file's URI, as the gallery would.
            shadowOf(r.top).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            r.idle()
            assertTrue(r.top is EventDetailsActivity)
        }
        assertEquals("bs_camping", stored("Events/$id/icon"))
        // The photo path is built from the event id. The event in DataManager also holds the image
        // bytes.
        assertEquals("/Events/$id.jpeg", stored("Events/$id/photo_path"))
        assertTrue(DataManager.sharedInstance.events.single().photo_data!!.isNotEmpty())
    }

    /** A photo taken while the icon screen is rebuilt (the camera app turned the device) still becomes the event's. */
    @Test
    fun takeAnEventPhotoAcrossARebuiltScreen() {
        val run = AppRun().start()
        // Takes a photo while the icon screen is rebuilt, then expects that screen to finish. The
        // photo should end up on the event held by the app-level view model under the key "event".
        val screen = run.photoAcrossARebuild(IconsActivity::class.java, Intent(run.app, IconsActivity::class.java), R.id.photoBtn)
        assertTrue(screen.isFinishing)
        assertTrue((run.app.viewModelStore["event"] as EventPagerViewModel).event.photo_data!!.isNotEmpty())
    }

    @Test
    fun closeAndReopenAnEvent() {
        val run = AppRun().start()
        val id = create(run, "Trip")
        create(run, "Ski")
        edit(run, "Trip")
        val close = run.top.findViewById<TextView>(R.id.closeBtn)
        assertEquals("Close", close.text.toString())
        run.click(close)
        // Closing stores status 2, and the list then shows Trip under Close and Ski under Open.
        assertEquals(2L, stored("Events/$id/status"))
        run.back()
        val texts = run.texts()
        assertEquals(listOf("Open", "Ski", "Close", "Trip"), texts.filter { it in listOf("Open", "Ski", "Close", "Trip") })
        edit(run, "Trip")
        // For a closed event, the same button reads Re-open, and clicking it stores status 0
        // again.
        assertEquals("Re-open", run.top.findViewById<TextView>(R.id.closeBtn).text.toString())
        run.click(run.top.findViewById(R.id.closeBtn))
        assertEquals(0L, stored("Events/$id/status"))
    }

    @Test
    fun archiveAndUnarchiveAnEvent() {
        var run = AppRun().start()
        val id = create(run, "Trip")
        create(run, "Ski")
        edit(run, "Trip")
        run.click(run.top.findViewById(R.id.archiveBtn))
        // Archiving stores status 3.
        assertEquals(3L, stored("Events/$id/status"))
        // Starts a fresh AppRun so the list is rebuilt from stored data.
        run = AppRun().start()
        val texts = run.show("events-archived-row")
        // The archived event is left out of the main list and is reached through the "Archived
        // (1)" row.
        assertFalse(texts.contains("Trip"))
        run.click(row(run, "Archived (1)"))
        assertTrue(run.top is ArchivedEventListActivity)
        run.click(row(run, "Trip"))
        assertTrue(run.top is EventPagerActivity)
        run.click(run.top.findViewById(R.id.editBtn))
        val archive = run.top.findViewById<TextView>(R.id.archiveBtn)
        assertEquals("Unarchive", archive.text.toString())
        run.click(archive)
        assertEquals(0L, stored("Events/$id/status"))
        // Unarchiving stores status 0 and flips the button label back to Archive while the screen
        // stays open.
        assertEquals("Archive", archive.text.toString())
        // Two backs go from the editor through the event pager to the archived list, which no
        // longer shows Trip.
        run.back().back()
        assertTrue(run.top is ArchivedEventListActivity)
        assertFalse(run.texts().contains("Trip"))
        run.back()
        assertTrue(run.top is EventListActivity)
        // Trip is back under Open, and with nothing archived there is no Archived row.
        assertEquals(listOf("Open", "Ski", "Trip"), run.texts().filter { it in listOf("Open", "Ski", "Trip") || it.startsWith("Archived") })
    }

    @Test
    fun deleteAnEvent() {
        val run = AppRun().start()
        val id = create(run, "Trip")
        create(run, "Ski")
        edit(run, "Trip")
        run.click(run.top.findViewById(R.id.deleteBtn))
        // Deleting asks for confirmation, and Yes returns to the list.
        answer(run, DialogInterface.BUTTON_POSITIVE)
        assertTrue(run.top is EventListActivity)
        assertFalse(run.texts().contains("Trip"))
        assertNull(stored("Events/$id"))
        // The event's data moves under Events_deleted. The account's access flag is set to 0
        // rather than removed.
        assertEquals("Trip", stored("Events_deleted/$id/name"))
        assertEquals(0L, stored("Users/$uid/event_available/$id"))
    }

    @Test
    fun openAnEvent() {
        val run = AppRun().start()
        seed(run, "Beach")
        run.click(row(run, "Beach"))
        val texts = run.show("event-open")
        assertTrue(texts.containsAll(listOf("Beach", "Expenses", "Balance", "Users")))
        // With no recurring expenses, the event opens on page 2.
        assertEquals(2, run.top.findViewById<ViewPager>(R.id.viewPager).currentItem)
        run.click(run.top.findViewById(R.id.editBtn))
        assertTrue(run.top is EventDetailsActivity)
        run.back()
        run.click(run.top.findViewById(R.id.settingsBtn))
        assertTrue(run.top is SettingsActivity)
        run.back()
        run.click(run.top.findViewById(R.id.buyBtn))
        assertTrue(run.top is AdsShoppingActivity)
    }

    // ---- rules the jobs rest on ----

    private val ann = mapOf("Users" to mapOf("u1" to mapOf("name" to "Ann", "number_people" to 1)))

    /**
     * A dated one-user expense paid by and for u1, the user defined in ann. The comment field
     * tells expenses apart.
     */
    private fun expense(comment: String) = mapOf("amount" to 12.5, "comment" to comment, "date" to "2030-01-02T10:00:00.000Z",
        "paying_user" to listOf("u1"), "payed_for_user" to listOf("u1"))

    /**
     * Writes a value (null deletes the path), then idles so the listeners deliver before the
     * caller asserts.
     */
    private fun write(run: AppRun, path: String, value: Any?) {
        db.child(path).setValue(value) { _, _ -> }
        run.idle()
    }

    /** The archive row with no Open event (the archive job's test has it with no Close event). */
    @Test
    fun archivedRowShowsAndOpensWithNoOpenEvent() {
        val run = AppRun().start()
        seed(run, "Ski", 2)
        seed(run, "Beach")
        edit(run, "Beach")
        run.click(run.top.findViewById(R.id.archiveBtn))
        run.back()
        val texts = run.texts()
        // With no open event, the Open header is missing, and the Archived row follows the Close
        // section.
        assertEquals(listOf("Close", "Ski", "Archived (1)"), texts.filter { it in listOf("Open", "Close", "Ski", "Beach", "Archived (1)") })
        run.click(row(run, "Archived (1)"))
        assertTrue(run.top is ArchivedEventListActivity)
        assertTrue(run.texts().contains("Beach"))
    }

    /** Expenses, participants and the event's own fields written elsewhere reach the open event and its tabs. */
    @Test
    fun anOpenEventFollowsTheDatabase() {
        val run = AppRun().start()
        val id = seed(run, "Beach", extra = ann)
        run.click(row(run, "Beach"))
        // Keeps the event object DataManager already holds, so the checks below show that object
        // being updated in place.
        val event = DataManager.sharedInstance.events.single()
        write(run, "Events/$id/Expenses/x1", expense("Taxi"))
        write(run, "Events/$id/Users/u2", mapOf("name" to "Bob", "number_people" to 1))
        write(run, "Events/$id/name", "Beach trip")
        write(run, "Events/$id/status", 2)
        // Writing status 2 elsewhere turns the held event's status into EventStatus.Close.
        assertEquals(EventStatus.Close, event.status)
        assertEquals(listOf("Taxi"), event.expenses.map { it.comment })
        assertEquals(listOf("Ann", "Bob"), event.users.map { it.name })
        assertTrue(run.show("event-synced").containsAll(listOf("Beach trip", "Taxi")))
        write(run, "Events/$id/Expenses/x1/amount", 20)
        write(run, "Events/$id/Users/u2/name", "Bobby")
        assertEquals(20.0, event.expenses.single().amount, 0.0)
        assertEquals(listOf("Ann", "Bobby"), event.users.map { it.name })
        assertTrue(run.texts().contains("€20.00"))
        write(run, "Events/$id/Expenses_recurring/r1", expense("Rent"))
        // Recurring expenses fill expensesRepeat and add an Upcoming section. Deleting the last
        // one removes that section again.
        assertEquals(listOf("Rent"), event.expensesRepeat.map { it.comment })
        assertTrue(run.show("event-synced-upcoming").containsAll(listOf("Upcoming", "Rent")))
        write(run, "Events/$id/Expenses_recurring/r1", null)
        assertFalse(run.texts().contains("Upcoming"))
        write(run, "Events/$id/Expenses/x1", null)
        assertTrue(event.expenses.isEmpty())
        assertFalse(run.texts().contains("Taxi"))
        // With Upcoming gone, page 2 shows the Users tab, where the renamed Bobby appears.
        run.top.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        assertTrue(run.idle().texts().contains("Bobby"))
        run.back()
        // A recurring expense written while the list is showing appears when the event is opened
        // again.
        write(run, "Events/$id/Expenses_recurring/r2", expense("Gym"))
        run.click(row(run, "Beach trip"))
        assertTrue(run.texts().containsAll(listOf("Upcoming", "Gym")))
    }

    /** With an Upcoming tab, Balance and Users move one place on: the jump to Users and a new participant find them. */
    @Test
    fun theUsersTabIsFoundAfterTheUpcomingTab() {
        val run = AppRun().start()
        val rent = mapOf("Expenses_recurring" to mapOf("r1" to expense("Rent")))
        seed(run, "Flat", extra = rent)
        run.click(row(run, "Flat"))
        // With a recurring expense, the opening page moves from 2 to 3.
        assertEquals(3, run.top.findViewById<ViewPager>(R.id.viewPager).currentItem)
        run.back()
        val id = seed(run, "Beach", extra = ann + rent)
        run.click(row(run, "Beach"))
        run.top.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        // A participant added while the Users tab is showing (page 3 here) appears on it.
        write(run, "Events/$id/Users/u2", mapOf("name" to "Bob", "number_people" to 1))
        assertTrue(run.show("event-upcoming-users").containsAll(listOf("Ann", "Bob")))
    }

    /** A shared event keeps its stored sharing when saved here, and public sharing turns on; the account keeps its other fields. */
    @Test
    fun savesKeepTheStoredSharingAndAccountFields() {
        val run = AppRun().start()
        val account = mapOf("share_credit" to 3L, "device_id" to listOf("d1"), "photo_path" to "/Users/$uid.jpeg")
        // Account fields are written first, to check that saving the event leaves them as they
        // were.
        account.forEach { (k, v) -> write(run, "Users/$uid/$k", v) }
        val id = seed(run, "Beach", extra = mapOf("Sharing_user" to hashMapOf("bob" to 999, uid to 1)))
        edit(run, "Beach")
        run.click(run.top.findViewById(R.id.archiveBtn))
        // Archiving saves the event but keeps the stored Sharing_user map exactly, including the
        // other user's 999.
        assertEquals(mapOf("bob" to 999L, uid to 1L), stored("Events/$id/Sharing_user"))
        account.forEach { (k, v) -> assertEquals(v, stored("Users/$uid/$k")) }
        DataManager.sharedInstance.events.single().setPublicSharing(true)
        run.idle()
        // Turning public sharing on adds a Public entry of 1 under Sharing_user.
        assertEquals(1L, stored("Events/$id/Sharing_user/Public"))
    }

    /** A user taken off the sharing elsewhere loses the event; an event whose listeners are removed stops following. */
    @Test
    fun sharingRemovalAndRemovedListeners() {
        val run = AppRun().start()
        val id = seed(run, "Beach", extra = mapOf("Sharing_user" to hashMapOf("bob" to 999, uid to 1)))
        assertTrue(run.texts().contains("Beach"))
        // Removing this account from Sharing_user elsewhere drops the event from the list and
        // resets the access flag to 0.
        write(run, "Events/$id/Sharing_user/$uid", null)
        assertFalse(run.texts().contains("Beach"))
        assertEquals(0L, stored("Users/$uid/event_available/$id"))
        val ski = seed(run, "Ski", extra = ann)
        val event = DataManager.sharedInstance.events.single { it.id_firebase == ski }
        // Once its listeners are removed, later writes to the name, expenses or users no longer
        // change the held event.
        event.removeListener()
        write(run, "Events/$ski/name", "Ski trip")
        write(run, "Events/$ski/Expenses/x1", expense("Taxi"))
        write(run, "Events/$ski/Users/u2", mapOf("name" to "Bob", "number_people" to 1))
        assertEquals("Ski", event.name)
        assertTrue(event.expenses.isEmpty())
        assertEquals(listOf("Ann"), event.users.map { it.name })
    }

    /** The last recurring expense gone, Balance takes the Upcoming tab's place. */
    @Test
    fun theBalanceTabTakesTheUpcomingPlaceWhenTheLastRecurringExpenseGoes() {
        val run = AppRun().start()
        val id = seed(run, "Flat", extra = ann + mapOf("Expenses_recurring" to mapOf("r1" to expense("Rent"))))
        run.click(row(run, "Flat"))
        write(run, "Events/$id/Expenses_recurring/r1", null)
        // After the last recurring expense is deleted, page 1 holds the Balance tab and shows
        // "Settle up".
        run.top.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertTrue(run.idle().texts().contains("Settle up"))
    }

    /** The empty state comes back once the last event is deleted, though its access flag stays (as 0) in the account. */
    @Test
    fun theEmptyStateComesBackWhenNoEventIsLeft() {
        val run = AppRun().start()
        val tutorial = run.app.getString(R.string.eventtutorial)
        create(run, "Trip")
        assertFalse(run.texts().contains(tutorial))
        edit(run, "Trip")
        run.click(run.top.findViewById(R.id.deleteBtn))
        answer(run, DialogInterface.BUTTON_POSITIVE)
        // Deleting the only event brings the tutorial text back, even though the account keeps the
        // access flag at 0.
        assertTrue(run.show("events-none-left").contains(tutorial))
    }
}
