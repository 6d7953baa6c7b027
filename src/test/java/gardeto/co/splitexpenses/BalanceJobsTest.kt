/*
 * Checks the balance and participants tabs of one seeded event under Robolectric. openEvent()
 * signs in anonymously and writes event ev1 with four users and three expenses through the models'
 * own save methods. It marks the event as available to the current user, starts the app with
 * AppRun and taps the event. Extension helpers on AppRun find views by id or visible text on the
 * top screen or its dialog, click and idle. rows() flattens each list row into its texts joined by
 * spaces, so each assertion compares whole lines. Results are checked on screen and also in the
 * database or in Storage.
 */
package gardeto.co.splitexpenses

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.FirebaseTools
import gardeto.co.splitexpenses.Datas.SplittingType
import gardeto.co.splitexpenses.UI.EventTabs.Balance.Popup.BalancePopupActivity
import gardeto.co.splitexpenses.UI.UserDetailsActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Jobs 32 to 44: the balance tab and the participants, tried from the launcher on an event "Trip" with
 * Ann (x1), Bob (x2), Cid (x1) and Dan (x1, in no expense): a dinner of 120 paid by Ann for Ann, Bob and
 * Cid equally, a taxi of 60 paid by Bob split by exact amounts (Ann 10, Cid 30, Bob the rest) and a
 * payment of 10 from Cid to Bob. Balances: Ann +80, Bob -30, Cid -50, Dan 0.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BalanceJobsTest {
    /**
     * A getter, so each use takes the database reference from the instance in force at that
     * moment.
     */
    private val db get() = FirebaseDatabase.getInstance().reference

    @Test
    fun everyonesBalanceShowsSortedAndColoured() {
        // Tab 1 of the event strip is the balance.
        val run = openEvent().tab(R.id.tabs, 1)
        val rows = run.rows(R.id.userBalanceRecyclerView)
        // Sorted by signed balance, shown as absolute amounts: Cid -50, Bob -30, Dan 0, Ann +80.
        // With weights Ann 1, Bob 2, Cid 1, the dinner costs Bob 60, and his 20 of the taxi brings
        // his spending to 80 against 60 paid, so he is at -20; the 10 he received takes him to
        // -30.
        assertEquals(listOf("€50.00 Cid", "€30.00 Bob", "€0.00 Dan", "€80.00 Ann"), rows)
        val list = run.top.findViewById<RecyclerView>(R.id.userBalanceRecyclerView)
        val colours = (0..3).map { list.getChildAt(it).findViewById<TextView>(R.id.balance).currentTextColor }
        // Negative balances are red; zero counts as green, like Ann's credit.
        assertEquals(listOf(Constant.redColor, Constant.redColor, Constant.greenColor, Constant.greenColor), colours)
    }

    @Test
    fun balanceDetailsOpenOnTheParticipantTappedAndStepThroughThem() {
        val run = openEvent().tab(R.id.tabs, 1).tapRow(R.id.userBalanceRecyclerView, "Bob")
        assertTrue(run.top is BalancePopupActivity)
        val texts = run.texts()
        // Bob paid no paybacks, hence the dash, and received Cid's 10; his "Give to" is the 50 he
        // owes Ann in the pairwise list.
        listOf("Bob", "2.0x", "Balance: -€30.00", "Paid for €60.00", "Spent on €80.00", "Total paybacks:  -",
            "Total paybacks received: €10.00", "Give to: €50.00").forEach { assertTrue(it, texts.contains(it)) }
        assertEquals(listOf("Cid €10.00"), run.rows(R.id.listPaybackGetRecyclerView))
        assertEquals(listOf("Ann €50.00"), run.rows(R.id.listShouldGetRecyclerView))
        val next = run.top.findViewById<View>(R.id.nextBtn)
        val previous = run.top.findViewById<View>(R.id.previousBtn)
        assertTrue(next.isShown && previous.isShown)
        run.click(next)
        // Next steps to Cid, who paid back 10 and owes Ann 30 plus Bob 20, 50 in total.
        assertTrue(run.texts().containsAll(listOf("Cid", "Total paybacks: €10.00", "Give to: €50.00")))
        run.click(previous).click(previous)
        assertTrue(run.texts().containsAll(listOf("Ann", "Paid for €120.00", "Spent on €40.00")))
        // Ann is first in the order, so the previous button is hidden on her.
        assertFalse(previous.isShown)
        run.click(run.top.findViewById(R.id.closeBtn))
        assertFalse(run.top is BalancePopupActivity)
    }

    @Test
    fun settleUpShowsWhoOwesWhomSimpleOrOptimised() {
        val run = openEvent().tab(R.id.tabs, 1).tab(R.id.balance_tabs, 1)
        // Default list, by pairs: Bob owes Ann his 60 dinner share less her 10 taxi share, 50; Cid
        // owes Ann his dinner share of 30; Cid owes Bob his 30 taxi share less the 10 already
        // paid, 20.
        assertEquals(listOf("Settle up", "Bob owes Ann €50.00 Settle up", "Cid owes Ann €30.00 Settle up",
            "Cid owes Bob €20.00 Settle up", "Paid", "Cid paid Bob €10.00 Cancel"), run.rows(R.id.recyclerView))
        run.click(run.top.findViewById<SwitchCompat>(R.id.switchSimpleBalance))
        // The switch settles net balances directly: Bob's -30 and Cid's -50 both go to Ann.
        assertEquals(listOf("Settle up", "Bob owes Ann €30.00 Settle up", "Cid owes Ann €50.00 Settle up",
            "Paid", "Cid paid Bob €10.00 Cancel"), run.rows(R.id.recyclerView))
    }

    /** Each showing of the settle-up page (its tab chosen again starts it again) keeps one divider. */
    @Test
    fun theSettleUpListKeepsOneDivider() {
        // Leaving the settle-up page and choosing it again builds it again; its item decorations
        // must not pile up.
        val run = openEvent().tab(R.id.tabs, 1).tab(R.id.balance_tabs, 1).tab(R.id.balance_tabs, 0).tab(R.id.balance_tabs, 1)
        assertEquals(1, run.top.findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount)
    }

    /**
     * Payments recorded elsewhere while the balance tab is off screen (the Upcoming tab puts it two tabs on), before it
     * was ever shown and after its settle-up page was, are listed when it shows.
     */
    @Test
    fun paymentsFromElsewhereWhileTheBalanceTabIsOffScreen() {
        val run = openEvent()
        // A recurring expense written straight to the database fills the Upcoming tab, which moves
        // the balance to tab 2.
        db.child("Events/ev1/Expenses_recurring/r1").setValue(mapOf("amount" to 12.5, "comment" to "Rent",
            "date" to "2030-01-02T10:00:00.000Z", "paying_user" to listOf("u0"), "payed_for_user" to listOf("u0"))) { _, _ -> }
        // Saves a payment from u1 (Bob) to u0 (Ann) through the model, as another device would,
        // without going through any screen.
        fun pay(id: String, amount: Double) = ABFExpense(run.app).apply { id_firebase = id; amountEntry = amount; currencySymbol = "EUR"
            payback = true; paying_by_user.add("u1"); paid_for_user.add("u0") }.save("ev1")
        pay("e4", 20.0)
        // The balance tab and its settle-up page are shown once, then left for tab 0 before the
        // second payment arrives.
        run.idle().tab(R.id.tabs, 2).tab(R.id.balance_tabs, 1).tab(R.id.tabs, 0)
        pay("e5", 5.0)
        // Showing the balance again must list both payments, including the one made while it was
        // off screen.
        val rows = run.idle().tab(R.id.tabs, 2).rows(R.id.recyclerView)
        assertTrue(rows.toString(), rows.containsAll(listOf("Bob paid Ann €20.00 Cancel", "Bob paid Ann €5.00 Cancel")))
    }

    @Test
    fun recordASettleUpPayment() {
        val run = openEvent().tab(R.id.tabs, 1).tab(R.id.balance_tabs, 1)
        // In a settle-up row, the field that carries the id settle_up_edit_text is the button that
        // opens the payment popup.
        run.click(run.row(R.id.recyclerView, "Bob owes Ann").findViewById(R.id.settle_up_edit_text))
        assertTrue(run.texts().contains("Bob paid Ann"))
        val amount = run.top.findViewById<View>(R.id.popup_settle_up_ll).findViewById<EditText>(R.id.settle_up_edit_text)
        // Prefilled with the full debt of the row.
        assertEquals("50", amount.text.toString())
        for (wrong in listOf("", "abc")) {
            amount.setText(wrong)
            // An empty or non-numeric amount shakes the field instead of saving.
            assertTrue("\"$wrong\" shakes", run.shakes(amount, R.id.save))
        }
        // A comma decimal is accepted; the whole value 50 is read back from the database as a
        // Long.
        amount.setText("50,00")
        run.click(run.top.findViewById(R.id.save))
        // The popup closes after the save.
        assertNull(run.top.findViewById(R.id.save))
        val paid = (db.child("Events/ev1/Expenses").get().result.value as Map<*, *>).values.map { it as Map<*, *> }
            .single { it["payback"] == true && it["amount"] == 50L }
        assertEquals(listOf("u1") to listOf("u0"), paid["paying_user"] to paid["payed_for_user"])
        assertEquals(listOf("Settle up", "Cid owes Ann €30.00 Settle up", "Cid owes Bob €20.00 Settle up", "Paid",
            "Cid paid Bob €10.00 Cancel", "Bob paid Ann €50.00 Cancel"), run.rows(R.id.recyclerView))
        // Balances after Bob pays Ann 50: Bob goes from -30 to +20 and Ann from +80 to +30, so the
        // order by balance becomes Cid, Dan, Bob, Ann.
        assertEquals(listOf("€50.00 Cid", "€0.00 Dan", "€20.00 Bob", "€30.00 Ann"), run.tab(R.id.balance_tabs, 0).rows(R.id.userBalanceRecyclerView))
    }

    @Test
    fun cancelARecordedPayment() {
        val run = openEvent().tab(R.id.tabs, 1).tab(R.id.balance_tabs, 1)
        // In a Paid row the same id serves as the Cancel button.
        run.click(run.row(R.id.recyclerView, "Cid paid Bob").findViewById(R.id.settle_up_edit_text))
        assertTrue(run.texts().contains("Delete this expense?"))
        run.click((run.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        assertNull(db.child("Events/ev1/Expenses/e3").get().result.value)
        // With e3 deleted, Cid owes Bob his full 30 taxi share again and the Paid section
        // disappears.
        assertEquals(listOf("Settle up", "Bob owes Ann €50.00 Settle up", "Cid owes Ann €30.00 Settle up",
            "Cid owes Bob €30.00 Settle up"), run.rows(R.id.recyclerView))
    }

    @Test
    fun sendAPaymentReminder() {
        val run = openEvent().tab(R.id.tabs, 1).tab(R.id.balance_tabs, 1)
        run.click(run.row(R.id.recyclerView, "Cid owes Ann").findViewById(R.id.reminder_button))
        // The reminder sends exactly one chooser to another app; shared() reads the text inside
        // it.
        val text = run.external.single().shared()
        assertTrue(text, text.startsWith("Split Expenses app:\nCid owes Ann: €30.00\n\nSettle up to make their day!"))
    }

    @Test
    fun exportAndShareTheBalanceReport() {
        val run = openEvent().tab(R.id.tabs, 1)
        run.click(run.top.findViewById(R.id.shareBtn))
        // The export is stored under a folder named after today's date, and the shared link uses
        // the same folder.
        val folder = SimpleDateFormat("yyyy/MM/dd/").format(Date())
        val html = String(FirebaseStorage.getInstance().getReference(FirebaseTools.kExportEventPath + folder + "ev1.html")
            .getBytes(1 shl 20).result)
        assertTrue(html.contains("Trip") && html.contains("Bob owes Ann: €50.00"))
        assertTrue(run.external.single().shared().contains("event.html?id=${folder}ev1"))
        // The event is flagged as exported in the database.
        assertEquals(true, db.child("Events/ev1/exported").get().result.value)
    }

    @Test
    fun seeParticipants() {
        val run = openEvent().tab(R.id.tabs, 2)
        // Weights are shown as decimals before each name, in the order the users were saved.
        assertEquals(listOf("x1.0 Ann", "x2.0 Bob", "x1.0 Cid", "x1.0 Dan"), run.rows(R.id.usersRecyclerView))
    }

    /** Also the simple-balance fault of issue 8: the settle-up page shown, then a save, leaves the exact split as saved. */
    @Test
    fun addAParticipantWithAWeightAfterTheSettleUpPageLeavesSplitsAsSaved() {
        val run = openEvent().tab(R.id.tabs, 1).tab(R.id.balance_tabs, 1).tab(R.id.tabs, 2)
        run.click(run.top.findViewById(R.id.addUserBtn))
        assertTrue(run.texts().contains("Add a user"))
        // An empty name shakes the field and saves nothing.
        assertTrue(run.shakes(run.top.findViewById(R.id.nameET), R.id.saveBtn))
        run.top.findViewById<EditText>(R.id.nameET).setText("Eve")
        // Two taps on "+" raise the default weight of 1 to 3.
        run.tap("+").tap("+")
        run.click(run.top.findViewById(R.id.saveBtn))
        assertTrue(run.rows(R.id.usersRecyclerView).contains("x3.0 Eve"))
        val users = (db.child("Events/ev1/Users").get().result.value as Map<*, *>).values.map { it as Map<*, *> }
        assertEquals(3L, users.single { it["name"] == "Eve" }["number_people"])
        // The taxi's exact split is still the 10 and 30 that were saved, together with its stored
        // type.
        assertEquals(mapOf("type" to 1L, "u0" to 10L, "u2" to 30L), db.child("Events/ev1/Expenses/e2/payed_for_user_advanced").get().result.value)
    }

    @Test
    fun editAParticipant() {
        val run = openEvent().tab(R.id.tabs, 2).tapRow(R.id.usersRecyclerView, "Bob")
        assertTrue(run.texts().contains("Edit the user"))
        run.top.findViewById<EditText>(R.id.nameET).setText("")
        // Clearing the name is refused, like an empty name when adding.
        assertTrue(run.shakes(run.top.findViewById(R.id.nameET), R.id.saveBtn))
        run.top.findViewById<EditText>(R.id.nameET).setText("Bobby")
        // One "-" takes Bob's weight from 2 to 1.
        run.tap("-")
        run.click(run.top.findViewById(R.id.saveBtn))
        assertTrue(run.rows(R.id.usersRecyclerView).contains("x1.0 Bobby"))
        // The saved user holds only weight, name and an empty email.
        assertEquals(mapOf("number_people" to 1L, "name" to "Bobby", "email" to ""), db.child("Events/ev1/Users/u1").get().result.value)
        // Bob's dinner share follows his weight: 120 / 3 instead of 120 / 4 * 2, so -30 becomes -10.
        assertTrue(run.tab(R.id.tabs, 1).rows(R.id.userBalanceRecyclerView).contains("€10.00 Bobby"))
    }

    @Test
    fun deleteAParticipant() {
        val run = openEvent().tab(R.id.tabs, 2).tapRow(R.id.usersRecyclerView, "Bob")
        // Bob is in expenses, so deleting him is refused with a dialog.
        run.click(run.top.findViewById(R.id.deleteBtn))
        assertTrue(run.texts().contains("You can't delete this user: they are part of an expense."))
        run.click((run.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        // Back from the refusal leaves Bob's screen; Dan is in no expense and can be deleted.
        run.back().tapRow(R.id.usersRecyclerView, "Dan")
        run.click(run.top.findViewById(R.id.deleteBtn))
        assertTrue(run.texts().contains("Delete this user?"))
        run.click((run.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        // Confirming closes the participant screen.
        assertFalse(run.top is UserDetailsActivity)
        assertNull(db.child("Events/ev1/Users/u3").get().result.value)
        assertEquals(listOf("x1.0 Ann", "x2.0 Bob", "x1.0 Cid"), run.rows(R.id.usersRecyclerView))
    }

    @Test
    fun fillAParticipantInFromContacts() {
        // Registers the test provider under the contacts authority so the picked contact can be
        // read.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val run = openEvent().tab(R.id.tabs, 2)
        run.click(run.top.findViewById(R.id.addUserBtn)).click(run.top.findViewById(R.id.contactBtn))
        // Without the permission the first tap only asks for it and starts no picker.
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), shadowOf(run.top).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(run.external.none { it.action == Intent.ACTION_PICK })
        run.external.clear()
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_CONTACTS)
        run.click(run.top.findViewById(R.id.contactBtn))
        // Once the permission is granted, the tap starts exactly one contact picker.
        val pick = run.external.single()
        assertEquals(Intent.ACTION_PICK to ContactsContract.Contacts.CONTENT_URI, pick.action to pick.data)
        // Any contact id works here: the provider always answers with the same single row.
        shadowOf(run.top).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(pick.data, "7")))
        assertEquals("Zoe Martin", run.idle().top.findViewById<EditText>(R.id.nameET).text.toString())
        run.click(run.top.findViewById(R.id.saveBtn))
        assertTrue(run.rows(R.id.usersRecyclerView).contains("x1.0 Zoe Martin"))
    }

    @Test
    fun setAParticipantsPhoto() {
        val run = openEvent().tab(R.id.tabs, 2).tapRow(R.id.usersRecyclerView, "Bob")
        run.click(run.top.findViewById(R.id.userImg))
        assertTrue(run.texts().contains("Choose a source"))
        run.click((run.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        val pick = run.external.single()
        assertEquals(Intent.ACTION_PICK to MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.action to pick.data)
        val photo = File(run.app.cacheDir, "photo.png")
        // An upright photo, blue with a red top-left corner, which stays at the top left.
        val upright = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // The red block covers the top-left 20 by 15 pixels of the 40 by 30 source.
        for (x in 0 until 20) for (y in 0 until 15) upright.setPixel(x, y, Color.RED)
        photo.outputStream().use { upright.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(run.top).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val data = (run.idle().top as UserDetailsActivity).user.photo_data!!
        // Pixel (150,150) is far outside the source's red block, so finding red there shows the
        // photo was enlarged without being rotated or flipped.
        assertTrue(Color.red(BitmapFactory.decodeByteArray(data, 0, data.size).getPixel(150, 150)) > 200)
        run.click(run.top.findViewById(R.id.saveBtn))
        // The photo is stored in Storage under the user's id, and that path is saved on the user.
        val path = FirebaseTools.kUsersPath + "u1.jpeg"
        assertEquals(path, db.child("Events/ev1/Users/u1/photo_path").get().result.value)
        assertTrue(FirebaseStorage.getInstance().getReference(path).getBytes(1 shl 22).result.isNotEmpty())
        val img = run.row(R.id.usersRecyclerView, "Bob").findViewById<ImageView>(R.id.userImg)
        // The list shows the processed photo, 750 pixels wide.
        assertEquals(750, (img.drawable as BitmapDrawable).bitmap.width)
    }

    /** A photo taken while the screen is rebuilt (the camera app turned the device) still reaches the participant. */
    @Test
    fun takeAParticipantsPhotoAcrossARebuiltScreen() {
        val run = openEvent().tab(R.id.tabs, 2).tapRow(R.id.usersRecyclerView, "Bob")
        // Rebuilds the participant screen on its own from the intent that opened it, so the camera
        // flow can run across a recreation.
        val screen = run.photoAcrossARebuild(UserDetailsActivity::class.java, run.top.intent, R.id.userImg)
        assertTrue(screen.user.photo_data!!.isNotEmpty())
    }

    /** A contacts app with one contact, for the picker's result. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * The uri, projection and selection are ignored: every query returns one row holding just
         * the display name.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(ContactsContract.Contacts.DISPLAY_NAME)).apply { addRow(arrayOf("Zoe Martin")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** Writes the event the way the app saves it, for an anonymous user who has it, then starts the app and opens it. */
    private fun openEvent(): AppRun {
        val app = RuntimeEnvironment.getApplication()
        // Idling after the sign-in lets it finish, so currentUser exists before its uid is read.
        FirebaseAuth.getInstance().signInAnonymously()
        shadowOf(Looper.getMainLooper()).idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The event is written as the model serializes it, with euros as its currency.
        db.child("Events/ev1").setValue(ABFEvent(app).apply { id_firebase = "ev1"; name = "Trip"; currency = "EUR" }.classToDictionary()) { _, _ -> }
        // Ids follow the list order: Ann u0, Bob u1, Cid u2, Dan u3.
        listOf("Ann" to 1.0, "Bob" to 2.0, "Cid" to 1.0, "Dan" to 1.0).forEachIndexed { i, (n, w) ->
            ABFUser(app).apply { id_firebase = "u$i"; name = n; number_people = w }.save("ev1")
        }
        // An empty comment marks the expense as a payback; split holds exact shares for an unequal
        // split.
        fun expense(id: String, what: String, amount: Double, payer: String, forUsers: List<String>, split: Map<String, Double> = mapOf()) =
            ABFExpense(app).apply {
                id_firebase = id; comment = what; amountEntry = amount; currencySymbol = "EUR"; payback = what == ""
                paying_by_user.add(payer); paid_for_user.addAll(forUsers); paid_for_user_advanced.putAll(split)
            }.save("ev1")
        expense("e1", "Dinner", 120.0, "u0", listOf("u0", "u1", "u2"))
        // Ann 10 and Cid 30 are fixed, so Bob gets the remaining 20 of the 60.
        expense("e2", "Taxi", 60.0, "u1", listOf("u0", "u1", "u2"), mapOf("type" to SplittingType.Unequally.value(), "u0" to 10.0, "u2" to 30.0))
        // The payback from Cid to Bob.
        expense("e3", "", 10.0, "u2", listOf("u1"))
        // The current user is saved with ev1 in event_available, which is what lets the list load
        // the event.
        ABFUser(app).apply { id_firebase = uid; name = "Me"; event_available["ev1"] = 1 }.save()
        return AppRun().start().tap("Trip")
    }

    /** Taps [button] and tells whether [field] started shaking. */
    private fun AppRun.shakes(field: View, button: Int): Boolean {
        // Cleared first so an animation from an earlier tap does not count.
        field.clearAnimation()
        top.findViewById<View>(button).performClick()
        // Read right after the click, then the looper is idled.
        return (field.animation != null).also { idle() }
    }

    /**
     * Depth-first; only shown views can match, but hidden ones are still searched through their
     * children.
     */
    private fun View.find(match: (View) -> Boolean): View? = if (isShown && match(this)) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(match) } }

    /**
     * Hidden subtrees give nothing; a TextView counts as a leaf, and blank texts are dropped.
     */
    private fun View.texts(): List<String> = when {
        !isShown -> listOf()
        this is TextView -> listOfNotNull(text.toString().takeIf { it.isNotBlank() })
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> listOf()
    }

    /** Taps the view showing [text] (in the dialog on top, else in the top screen), or its nearest clickable parent. */
    private fun AppRun.tap(text: String): AppRun {
        // Called for its side effect: AppRun.texts() lays out the top screen and any dialog, so
        // that isShown and the children are up to date before the search.
        texts()
        val isIt = { v: View -> v is TextView && v.text.toString() == text }
        // The dialog is searched before the screen underneath it, and the test fails if neither
        // shows the text.
        var v = (dialog?.window?.decorView?.find(isIt) ?: top.window.decorView.find(isIt))!!
        // Climbs to the nearest clickable ancestor, which for list rows and buttons is the view
        // that handles the tap.
        while (!v.isClickable) v = v.parent as View
        return click(v)
    }

    /**
     * Expects the strip's first child to hold one view per tab, and clicks the one at index i.
     */
    private fun AppRun.tab(strip: Int, i: Int): AppRun =
        click((top.findViewById<ViewGroup>(strip).getChildAt(0) as ViewGroup).getChildAt(i))

    /** The rows of a list, each as its texts joined by spaces. */
    private fun AppRun.rows(list: Int): List<String> {
        // Lays out the screen first, so that only the children the list has actually laid out are
        // read.
        texts()
        val rv = top.findViewById<RecyclerView>(list)
        return (0 until rv.childCount).map { rv.getChildAt(it).texts().joinToString(" ") }
    }

    private fun AppRun.row(list: Int, text: String): View {
        texts()
        val rv = top.findViewById<RecyclerView>(list)
        // The first laid-out row that has a text exactly equal to the given one; it throws if
        // there is none.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.texts().contains(text) }
    }

    private fun AppRun.tapRow(list: Int, text: String) = click(row(list, text))

    /**
     * Unwraps the chooser's EXTRA_INTENT and returns that intent's text.
     */
    private fun Intent.shared(): String = getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
}
