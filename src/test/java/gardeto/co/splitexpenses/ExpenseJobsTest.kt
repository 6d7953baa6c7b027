/*
 * Drives the expense screens end to end under Robolectric. Each test launches the app through
 * AppRun and works on the event Trip, whose participants Ann, Bob and Cy are weighted 2, 1 and 1
 * when seeded. It taps through the real views and then checks both the texts on screen and what
 * was written to the Firebase database or storage. Most tests enter through openTrip: it saves
 * Trip and any expenses built by e through the app's own save functions, can flag the account as
 * premium, and launches a second time before tapping Trip. The fields run, ids and eventId are
 * filled there and read by the helpers afterwards, so a test calls openTrip or start before
 * anything else.
 */
package gardeto.co.splitexpenses

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.PieChart
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.VerificationResult
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.Enum.Day
import gardeto.co.splitexpenses.Datas.Enum.EveryWeekOption
import gardeto.co.splitexpenses.Datas.Enum.Repeat
import gardeto.co.splitexpenses.UI.AddEvent.PickCategoryActivity
import gardeto.co.splitexpenses.UI.AddEvent.PickCurrencyActivity
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.UI.EventTabs.Expense.GraphPopupFragment
import gardeto.co.splitexpenses.UI.ExpenseDetails.ChangeSplit.ChangeSplitFragment
import gardeto.co.splitexpenses.UI.ExpenseDetailsActivity
import gardeto.co.splitexpenses.UI.Shopping.AdsShoppingActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import org.joda.time.DateTime
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The expense jobs (jobs.md 15 to 31), tried from the launcher on the event "Trip" with Ann (2 people),
 * Bob and Cy. Job 21 makes the event and participants through the screens; the other tests put them
 * in through the app's own save functions and start the app again, which loads them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExpenseJobsTest {
    /**
     * Replaced on each call to start; the view helpers read its top activity, so they follow
     * whichever launch is current.
     */
    private lateinit var run: AppRun
    /**
     * Firebase ids of Ann, Bob and Cy in that order, filled by openTrip; builders and expected
     * maps index into it, so ids[0] is Ann, ids[1] Bob and ids[2] Cy.
     */
    private var ids = listOf<String>()
    /**
     * Database key of Trip under Events, which the stored paths are built from; set by openTrip,
     * or by job21 once the screens have made the event.
     */
    private var eventId = ""
    /**
     * Getters rather than stored values, so each read goes to whatever Firebase instance and
     * signed-in user exist at that moment.
     */
    private val db get() = FirebaseDatabase.getInstance().reference
    /**
     * The !! makes any use before a user is signed in throw at once rather than build a path with
     * no user.
     */
    private val uid get() = FirebaseAuth.getInstance().currentUser!!.uid
    /**
     * single() throws if DataManager holds no event or more than one, so each use also checks that
     * Trip is the only event loaded.
     */
    private val event get() = DataManager.sharedInstance.events.single()
    /**
     * Date-only pattern used to parse the seed dates in e and to compare the first ten characters
     * of stored dates in job20.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Returns a builder rather than an expense, because ABFExpense needs run.app and ids, which
     * exist only once openTrip is under way. The builder sets name, amount and date first and runs
     * more last, so more can override any of them, as the Rent builders do with date.
     */
    private fun e(name: String, amount: Double, date: String, more: ABFExpense.() -> Unit = {}): ABFExpense.() -> Unit =
        { comment = name; amountEntry = amount; this.date = day.parse(date)!!; more() }

    /** Saves Trip with its participants and [expenses] (paid by Ann for all unless they say otherwise), starts again, opens Trip. */
    private fun openTrip(premium: Boolean = false, vararg expenses: ABFExpense.() -> Unit) {
        // The first launch gives the app context and the signed-in user that the saves below need.
        start()
        // The event is built in memory with its users and written in one save, so its users get
        // their keys from that save.
        val trip = ABFEvent(run.app).apply { name = "Trip" }
        listOf("Ann" to 2.0, "Bob" to 1.0, "Cy" to 1.0).forEach { (n, w) -> trip.users.add(ABFUser(run.app).apply { name = n; number_people = w }) }
        // The ids are read only after the save and an idle, because the expenses below need the
        // keys the save gave the event and its users.
        trip.save(); run.idle()
        ids = trip.users.map { it.id_firebase }; eventId = trip.id_firebase
        // Each expense starts as paid by Ann for all three, and then its builder runs, so a
        // builder can replace the payer or trim the participants. save(eventId) writes it under
        // Trip.
        expenses.forEach { ABFExpense(run.app).apply { paying_by_user.add(ids[0]); paid_for_user.addAll(ids); it() }.save(eventId) }
        // Writes the premium flag straight onto the user's node in the database; the completion
        // listener ignores the result, and the idle below lets the write go through.
        if (premium) db.child("Users/$uid/premium").setValue(true) { _, _ -> }
        run.idle()
        // The cached billing answer is put in place before the second launch, whose screens read
        // is_premium from it.
        if (premium) billingAnswersNoPurchase()
        // Relaunching makes the app read Trip back from the database instead of reusing the
        // objects built above.
        start()
        tap("Trip")
    }

    private fun start() {
        run = AppRun().start()
    }

    /** No billing answer may reach the next test, whose screens are not the ones that asked. */
    @After
    fun awaitLastBillingAnswers() { run.billing() }

    /**
     * RevenueCat cannot reach its server here, so it answers with an error, and is_premium reads the
     * account's premium flag only from a billing answer. This gives it, in its own cache, the answer
     * its server gives a user who bought nothing, so the flag the test wrote is what makes the user premium.
     */
    private fun billingAnswersNoPurchase() {
        // Reaches the SDK's device cache through private fields and hidden classes by reflection.
        // The steps depend on those internal names and fail with a reflection exception if any of
        // them differs.
        val p = Purchases.sharedInstance
        // getDeclaredField searches only the object's own class, so a field declared on a
        // superclass is not found.
        fun Any.field(n: String): Any = javaClass.getDeclaredField(n).apply { isAccessible = true }.get(this)
        val cache = p.field("purchasesOrchestrator").field("deviceCache")
        val factory = Class.forName("com.revenuecat.purchases.common.CustomerInfoFactory")
        // A subscriber response with every entitlement and purchase map empty, keyed to the SDK's
        // current appUserID so that the cache entry belongs to the user the SDK asks about.
        val raw = JSONObject("""{"request_date":"2026-01-01T00:00:00Z","subscriber":{"original_app_user_id":"${p.appUserID}",
            "entitlements":{},"subscriptions":{},"non_subscriptions":{},"other_purchases":{},"first_seen":"2026-01-01T00:00:00Z"}}""")
        // The factory is a Kotlin object, so the method is invoked on its static INSTANCE.
        val info = factory.getMethod("buildCustomerInfo", JSONObject::class.java, Date::class.java, VerificationResult::class.java)
            .invoke(factory.getField("INSTANCE").get(null), raw, Date(), VerificationResult.NOT_REQUESTED)
        // Stores the answer under the same appUserID that the JSON names.
        cache.javaClass.getMethod("cacheCustomerInfo", String::class.java, CustomerInfo::class.java).invoke(cache, p.appUserID, info)
        // Stamps the entry with the current time, so it carries a fresh cache timestamp.
        cache.javaClass.getMethod("setCustomerInfoCacheTimestampToNow", String::class.java).invoke(cache, p.appUserID)
    }

    /**
     * Searches from the top activity's decor view unless another root is given; the !! turns a
     * missing id into an exception at the call site, and the cast to T is unchecked.
     */
    private fun <T : View> v(id: Int, root: View = run.top.window.decorView): T = root.findViewById(id)!!
    /**
     * Depth-first search in child order that returns the first TextView, including Button and
     * EditText subclasses, whose whole text equals text and which is shown. Hidden views and
     * partial matches are skipped.
     */
    private fun find(text: String, root: View = run.top.window.decorView): View? {
        if (root is TextView && root.isShown && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(text, root.getChildAt(i))?.let { return it }
        return null
    }
    /** Taps the nearest clickable view that holds [text]. */
    private fun tap(text: String, root: View = run.top.window.decorView) {
        // The error message lists every text on screen, to show what was there instead.
        var view: View? = find(text, root) ?: error("no \"$text\" in ${run.texts()}")
        // Climbs from the label to the first ancestor with a click listener, so tapping a row's
        // name clicks the row. A chain with no listener ends in a failed cast above the decor
        // view.
        while (!view!!.hasOnClickListeners()) view = view.parent as View
        run.click(view)
    }
    /**
     * Sets the text directly, which fires the field's text watchers but sends no key events.
     */
    private fun type(id: Int, text: String, root: View = run.top.window.decorView) = v<EditText>(id, root).setText(text)
    /** Saves the expense on screen once the billing has answered (the editor asks it on every start). */
    private fun saveExpense() { run.billing(); run.click(v(R.id.saveBtn)) }

    /** Whether tapping [tapped] starts the shake on [id]. */
    private fun shakes(id: Int, tapped: Int = R.id.saveBtn): Boolean {
        // Uses performClick instead of run.click so that the animation is read before run.idle
        // gets a chance to let it run.
        v<View>(tapped).performClick()
        // The result is taken before idling, and the idle then clears the work the click queued.
        return (v<View>(id).animation != null).also { run.idle() }
    }
    /**
     * The dialog may come from AppCompat or from the platform; the AppCompat cast is tried first,
     * and the platform cast throws if the dialog is neither.
     */
    private fun button(which: Int) = run.click((run.dialog as? androidx.appcompat.app.AlertDialog)?.getButton(which)
        ?: (run.dialog as android.app.AlertDialog).getButton(which))
    /**
     * Reads the Task's result without waiting; Task.getResult throws if the read has not completed
     * by then.
     */
    private fun stored(path: String) = db.child(path).get().result.value
    /**
     * Finds the stored expense by its comment field; single throws if no expense or more than one
     * carries that name.
     */
    private fun storedExpense(name: String) = (stored("Events/$eventId/Expenses") as Map<*, *>).values
        .map { it as Map<*, *> }.single { it["comment"] == name }
    /**
     * A 40 by 30 solid blue PNG; job19 checks the width 40 on the receipt it shows.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    private val texts get() = run.texts()
    /**
     * The content of the latest popup window shown on the app, such as an expense's details.
     */
    private val popup get() = shadowOf(run.app).latestPopupWindow.contentView
    /**
     * Converts every value to Double, since the database gives whole numbers back as Long; this
     * lets 50 and 50.0 compare equal in the expected maps.
     */
    private fun numbers(map: Any?) = (map as Map<*, *>).mapValues { (it.value as Number).toDouble() }

    /** Opens the split screen's [tab] and types [amounts] for Ann, Bob and Cy (null leaves one as it is); gives the page. */
    private fun splitPage(tab: String, vararg amounts: String?): View {
        val pager = v<ViewPager>(R.id.splitViewPager)
        // Taps the tab only when its title is on screen, so a second call for the same tab just
        // types into the current page.
        if (find(tab) != null) {
            tap(tab)
            // Nothing draws under the test: the tab's smooth scroll gets its frames here.
            repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); pager.computeScroll() }
        }
        // The page is the adapter's fragment at the pager's current item, which is why the scroll
        // above must have settled first.
        val page = (pager.adapter as ChangeSplitFragment.SplitPagerAdapter).getFragment(pager.currentItem)!!.requireView()
        val rows = v<RecyclerView>(R.id.recyclerView, page)
        // Rows are taken by adapter position, so the first amount goes to Ann, the second to Bob
        // and the third to Cy. findViewHolderForAdapterPosition only finds rows that are laid out.
        // The idle after each row lets the page update its remaining amount.
        amounts.forEachIndexed { i, a -> if (a != null) v<EditText>(R.id.amountEditText, rows.findViewHolderForAdapterPosition(i)!!.itemView).setText(a); run.idle() }
        return page
    }

    /** Opens the editor of a new expense, once the billing has answered what it asks. */
    private fun newExpense(name: String, amount: String) {
        // The billing is awaited right after the editor opens, so its answer arrives before any
        // field is typed into.
        run.click(v(R.id.addExpenseBtn)); run.billing()
        // Picks Ann as the payer, which the editor's validation requires before it saves.
        type(R.id.nameEditText, name); type(R.id.amountEditText, amount); tap("Ann", v(R.id.payingByRecyclerView))
    }

    /** Scrolls the list on screen to [text] and taps it. */
    private fun pick(text: String, position: Int) {
        // Scrolls first because the list binds only rows near the screen, and find sees only views
        // that are shown.
        v<RecyclerView>(R.id.recyclerView).scrollToPosition(position); run.idle(); tap(text)
    }

    /** A new expense of [amount] paid by Ann, with the split screen of [side] open. */
    private fun newExpenseSplit(amount: String, side: Int) {
        // side is the id of either the payers' or the participants' change-split header.
        newExpense("Boat", amount); run.click(v(side))
    }

    /**
     * Expenses that span two months. The March amounts sum to 160 and the April ones to 80, not
     * counting the payback from Bob to Ann. Taxi is paid by Bob, and Gift is trimmed to Ann alone
     * with an advanced split map. Museum and Taxi carry categories and the rest have none.
     */
    private val month = arrayOf(
        e("Hotel", 120.0, "2024-03-05"), e("Museum", 40.0, "2024-03-20") { category = "Activities" },
        e("Taxi", 30.0, "2024-04-05") { paying_by_user[0] = ids[1]; category = "Transport" },
        e("Gift", 50.0, "2024-04-09") { paid_for_user.retainAll(listOf(ids[0])); paid_for_user_advanced = hashMapOf(ids[0] to 10.0, "type" to 1.0) },
        e("payback", 15.0, "2024-04-10") { payback = true; paying_by_user[0] = ids[1]; paid_for_user.retainAll(listOf(ids[0])) })

    @Test
    fun job15_expensesListedByMonthWithSubtotalsAndTheEventTotal() {
        openTrip(false, *month)
        // Newest month first and newest expense first within each month. The payback is not in the
        // list and not in the April subtotal of 80, which is Gift 50 plus Taxi 30.
        assertEquals(listOf("April 2024", "€80.00", "Gift", "09/04", "€50.00", "Taxi", "05/04", "€30.00",
            "March 2024", "€160.00", "Museum", "20/03", "€40.00", "Hotel", "05/03", "€120.00"),
            texts.dropWhile { it != "April 2024" }.take(16))
        // The total 240 is 120 plus 40 plus 30 plus 50, again without the payback of 15.
        assertTrue(texts.containsAll(listOf("Total event cost", "€240.00")))
        // Gift is drawn red while an ordinary expense such as Taxi is not.
        assertEquals(Color.RED, (find("Gift") as TextView).currentTextColor)
        assertTrue((find("Taxi") as TextView).currentTextColor != Color.RED)
    }

    @Test
    fun job16_searchFiltersOnNameOrAmountAndClosingResets() {
        openTrip(false, *month)
        val search = v<SearchView>(R.id.searchBar)
        // "tax" finds Taxi whatever its case, while "120" below matches Hotel by its amount.
        search.setQuery("tax", false); run.idle()
        assertTrue(texts.contains("Taxi") && !texts.contains("Hotel"))
        search.setQuery("120", false); run.idle()
        assertTrue(texts.contains("Hotel") && !texts.contains("Taxi"))
        // The close button clears the query, and the full list returns.
        run.click(v(androidx.appcompat.R.id.search_close_btn, search))
        assertTrue(texts.containsAll(listOf("Hotel", "Taxi", "Museum", "Gift")))
    }

    @Test
    fun job17_groupByCategoryThenBackByDate() {
        openTrip(false, *month)
        // The chart icon stays hidden while the list is grouped by date.
        assertEquals(View.GONE, v<View>(R.id.graph_icon).visibility)
        // The neutral button groups by category, and each group shows its subtotal before its
        // expenses.
        run.click(v(R.id.sort_by_ll)); button(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(listOf("Transport", "€30.00", "Taxi"), texts.dropWhile { it != "Transport" }.take(3))
        assertTrue(texts.containsAll(listOf("None", "Activities")) && !texts.contains("April 2024"))
        assertEquals(View.VISIBLE, v<View>(R.id.graph_icon).visibility)
        // The positive button switches back to grouping by month.
        run.click(v(R.id.sort_by_ll)); button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(texts.contains("April 2024") && !texts.contains("Transport"))
    }

    @Test
    fun job18_categoryPieChartShowsEachCategoryShare() {
        openTrip(false, *month)
        run.click(v(R.id.sort_by_ll)); button(DialogInterface.BUTTON_NEUTRAL)
        run.click(v(R.id.graph_icon))
        // The chart opens as a fragment in the activity's main layout; it is gone from there once
        // closed.
        val graph = (run.top as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_activity_layout) as GraphPopupFragment
        val slices = v<PieChart>(R.id.chart, graph.requireView()).data.dataSet.entries
        // Paybacks count in the chart's totals, as GraphPopupFragment says: None is Hotel, Gift and the payback.
        assertEquals(listOf("Activities", "None", "Transport"), slices.map { it.label })
        // Each slice is a percentage of 255, which is 40 plus 185 plus 30. For example, Activities
        // is 40 times 100 divided by 255, about 15.69.
        listOf(40.0, 185.0, 30.0).zip(slices).forEach { (amount, slice) -> assertEquals(amount * 100 / 255, slice.value.toDouble(), 0.01) }
        run.click(v(R.id.close_button, graph.requireView()))
        assertNull((run.top as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_activity_layout))
    }

    /** The lists and the chart's rows keep one divider each when the app comes back from the background. */
    @Test
    fun job18_listsKeepOneDividerWhenTheAppComesBack() {
        // Rent starts three days ahead and repeats weekly on that weekday, so it is upcoming and
        // adds the recurring list.
        openTrip(false, *month, e("Rent", 500.0, "2024-01-01") { date = DateTime().plusDays(3).toDate(); repeatEvery = Repeat.everyWeek
            repeatDetails = EveryWeekOption(Day.getDayFrom(DateTime().plusDays(3))) })
        run.click(v(R.id.sort_by_ll)); button(DialogInterface.BUTTON_NEUTRAL)
        run.click(v(R.id.graph_icon))
        // Leaves the app to the home screen and brings it back, then counts the dividers on the
        // recurring list and on the chart's rows.
        run.home().reopen()
        assertEquals(listOf(1, 1), listOf(R.id.expensesRepeatRecyclerView, R.id.recyclerView).map { v<RecyclerView>(it).itemDecorationCount })
        // Without a recurring expense the return keeps the tabs as they are, so the expense list starts again as it was.
        db.child("Events/$eventId/Expenses_recurring").setValue(null) { _, _ -> }
        run.idle().home().reopen()
        assertEquals(1, v<RecyclerView>(R.id.expensesRecyclerView).itemDecorationCount)
    }

    /** The chart's palette has 21 colours: the 22nd category's row takes the first again, as its slice does. */
    @Test
    fun job18_moreCategoriesThanColoursStillShowEveryRow() {
        // The format pads the numbers, giving C01 to C22, so the names sort in numeric order; 22
        // categories are one more than the palette holds.
        openTrip(false, *(1..22).map { e("Item $it", 10.0, "2024-03-05") { category = "C%02d".format(it) } }.toTypedArray())
        run.click(v(R.id.sort_by_ll)); button(DialogInterface.BUTTON_NEUTRAL)
        run.click(v(R.id.graph_icon))
        // Position 21 is the 22nd row, the one whose colour wraps back to the first.
        v<RecyclerView>(R.id.recyclerView).scrollToPosition(21)
        assertTrue(run.idle().texts().contains("C22"))
    }

    @Test
    fun job19_popupShowsDetailsSplitAndReceipt() {
        // The popup shows the comment details and the PNG stored as the receipt photo.
        openTrip(false, e("Hotel", 120.0, "2024-03-05") { commentDetails = "two nights"; photo_data = png() })
        tap("Hotel")
        val popup = shadowOf(run.app).latestPopupWindow.contentView
        assertEquals("Hotel", v<TextView>(R.id.expense_name_tv, popup).text.toString())
        assertEquals("05/03/2024", v<TextView>(R.id.date_expense_tv, popup).text.toString())
        assertEquals("€120.00", v<TextView>(R.id.amount_expense_tv, popup).text.toString())
        // The expected text keeps the space after Ann's name and the two line breaks exactly as
        // the popup builds them.
        assertEquals("Paid by Ann \n\nSplit equally among the participants", v<TextView>(R.id.paidby_tv, popup).text.toString())
        assertEquals("two nights", v<TextView>(R.id.comment_tv, popup).text.toString())
        val rows = v<RecyclerView>(R.id.recyclerView, popup)
        // One row for each of the three participants of an equal split.
        assertEquals(3, rows.adapter!!.itemCount)
        assertEquals(40, (v<ImageView>(R.id.receipt_image, popup).drawable as BitmapDrawable).bitmap.width)
        run.click(v(R.id.edit_button, popup))
        // The edit button opens the editor in edit mode rather than in add mode.
        assertTrue(run.top is ExpenseDetailsActivity)
        assertEquals("Edit the expense", v<TextView>(R.id.titleAddExpenseTV).text.toString())
    }

    @Test
    fun job20_upcomingTabMovesARecurringExpenseToItsNextDate() {
        // Starting three days ago on the weekday five days after the start, the first occurrence
        // falls two days from now.
        val start = DateTime().minusDays(3)
        val weekday = Day.getDayFrom(start.plusDays(5))
        openTrip(false, e("Rent", 500.0, "2024-01-01") {
            date = start.toDate(); repeatEvery = Repeat.everyWeek; repeatDetails = EveryWeekOption(weekday) })
        // Opening Upcoming moves the stored date of Rent forward to that next occurrence.
        tap("Upcoming")
        val rent = (stored("Events/$eventId/Expenses_recurring") as Map<*, *>).entries.single()
        // Only the first ten characters of the stored date, its year, month and day, are compared.
        assertEquals(day.format(start.plusDays(5).toDate()), (rent.value as Map<*, *>)["date"].toString().take(10))
        assertTrue(texts.contains("Rent"))
        // Weekly repeats are also indexed under their weekday, then the event and the expense key.
        assertNotNull(stored("Expenses_recurring/EveryWeek/${weekday.rawValue()}/$eventId/${rent.key}"))
    }

    @Test
    fun job21_addAnExpenseSplitEquallyWithItsChecks() {
        start()
        // After the event is saved, a dialog asks a question, and the negative button answers it.
        run.click(v(R.id.addEventBtn)); type(R.id.nameET, "Trip"); run.click(v(R.id.saveBtn)); button(DialogInterface.BUTTON_NEGATIVE)
        tap("Trip")
        val pager = v<ViewPager>(R.id.viewPager)
        pager.currentItem = 0; run.idle(); run.click(v(R.id.addExpenseBtn))
        // With no participants yet, adding an expense leads to the participants tab, page 2,
        // instead of opening the editor.
        assertEquals(2, pager.currentItem)
        for (name in listOf("Ann", "Bob", "Cy")) { run.click(v(R.id.addUserBtn)); type(R.id.nameET, name); run.click(v(R.id.saveBtn)) }
        pager.currentItem = 0; run.idle(); run.click(v(R.id.addExpenseBtn))
        assertEquals("Add an expense", v<TextView>(R.id.titleAddExpenseTV).text.toString())
        // The checks run in order: an empty amount, then an amount that is not a number, then a
        // valid amount with no payer, each shaking the field at fault.
        assertTrue(shakes(R.id.amountEditText))
        type(R.id.amountEditText, "abc"); assertTrue(shakes(R.id.amountEditText))
        // "45,5" passes the amount check, so with a decimal comma accepted the payer row is now
        // the one that shakes.
        type(R.id.amountEditText, "45,5"); assertTrue(shakes(R.id.payingByUserLL))
        tap("Ann", v(R.id.payingByRecyclerView))
        // Every participant starts selected, so tapping all three clears them and the participants
        // row shakes. Tapping them again restores them.
        for (name in listOf("Ann", "Bob", "Cy")) tap(name, v(R.id.paidForRecyclerView))
        assertTrue(shakes(R.id.paidForUserLL))
        for (name in listOf("Ann", "Bob", "Cy")) tap(name, v(R.id.paidForRecyclerView))
        // Picks day 15 of the month the calendar opens on, which the stored date below is matched
        // against.
        run.click(v(R.id.dateEditText)); tap("15", v(R.id.calendarView))
        type(R.id.nameEditText, "Dinner"); type(R.id.commentEditText, "at Luigi's")
        saveExpense()
        assertTrue(run.top is EventPagerActivity)
        assertTrue(texts.containsAll(listOf("Dinner", "€45.50", "Total event cost")))
        val ann = event.users.single { it.name == "Ann" }.id_firebase
        eventId = event.id_firebase
        val dinner = storedExpense("Dinner")
        // The stored amount 45.5 comes from the typed "45,5", and the three participants are
        // stored by their keys.
        assertEquals(listOf(45.5, "at Luigi's", listOf(ann), 3), listOf(dinner["amount"], dinner["commentDetails"], dinner["paying_user"], (dinner["payed_for_user"] as List<*>).size))
        assertEquals(SimpleDateFormat("yyyy-MM-15").format(Date()), dinner["date"].toString().take(10))
    }

    @Test
    fun job22_editAnExpenseFromItsPopup() {
        openTrip(false, e("Hotel", 120.0, "2024-03-05"), e("Taxi", 30.0, "2024-03-06"))
        tap("Hotel"); run.click(v(R.id.edit_button, popup))
        assertEquals(View.VISIBLE, v<View>(R.id.deleteBtn).visibility)
        type(R.id.amountEditText, "150"); type(R.id.nameEditText, "Hotel Bristol")
        saveExpense()
        assertTrue(run.top is EventPagerActivity)
        // The new total 180 is the edited 150 plus Taxi's 30.
        assertTrue(texts.containsAll(listOf("Hotel Bristol", "€150.00", "€180.00")))
        assertEquals(150.0, (storedExpense("Hotel Bristol")["amount"] as Number).toDouble(), 0.0)
        // Still two expenses stored, so the edit replaced Hotel instead of adding a copy.
        assertEquals(2, (stored("Events/$eventId/Expenses") as Map<*, *>).size)
    }

    @Test
    fun job22_anEditedAmountAndCommentSurviveAPickedDate() {
        openTrip(false, e("Hotel", 120.0, "2024-03-05"))
        tap("Hotel"); run.click(v(R.id.edit_button, popup))
        type(R.id.amountEditText, "150"); type(R.id.commentEditText, "two nights")
        run.click(v(R.id.dateEditText)); tap("15", v(R.id.calendarView))
        // The edited amount and comment are still in their fields after the date picker has
        // closed.
        assertEquals(listOf("150", "two nights"), listOf(R.id.amountEditText, R.id.commentEditText).map { v<TextView>(it).text.toString() })
        saveExpense()
        assertEquals(listOf(150.0, "two nights"), storedExpense("Hotel").let { listOf((it["amount"] as Number).toDouble(), it["commentDetails"]) })
    }

    @Test
    fun job23_deleteAnExpenseAfterConfirming() {
        openTrip(false, e("Hotel", 120.0, "2024-03-05"), e("Taxi", 30.0, "2024-03-06"))
        tap("Taxi"); run.click(v(R.id.edit_button, popup)); run.billing()
        // The negative button cancels the deletion and leaves the editor open; the positive button
        // below deletes.
        run.click(v(R.id.deleteBtn)); button(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(run.top is ExpenseDetailsActivity)
        run.click(v(R.id.deleteBtn)); button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(run.top is EventPagerActivity)
        assertEquals(listOf("Hotel"), (stored("Events/$eventId/Expenses") as Map<*, *>).values.map { (it as Map<*, *>)["comment"] })
        // The total drops back to Hotel's 120.
        assertTrue(!texts.contains("Taxi") && texts.contains("€120.00") && !texts.contains("€150.00"))
    }

    /** Jobs 23, 35, 36 and 42 in the session that made the event: it follows the database from its creation, and what the screens add shows once. */
    @Test
    fun jobs23_35_36_42_aNewEventFollowsTheDatabaseInTheSessionThatMadeIt() {
        start()
        run.click(v(R.id.addEventBtn)); type(R.id.nameET, "Trip"); run.click(v(R.id.saveBtn)); button(DialogInterface.BUTTON_NEGATIVE)
        tap("Trip")
        for (name in listOf("Ann", "Bob", "Cy")) { run.click(v(R.id.addUserBtn)); type(R.id.nameET, name); run.click(v(R.id.saveBtn)) }
        val pager = v<ViewPager>(R.id.viewPager)
        for ((name, amount) in listOf("Hotel" to "120", "Taxi" to "30")) {
            // Each expense is paid by Ann, and tapping Cy takes Cy out of the participants, so Ann
            // and Bob share it. Bob's part is 60 of Hotel plus 15 of Taxi, or 75.
            pager.currentItem = 0; run.idle(); newExpense(name, amount); tap("Cy", v(R.id.paidForRecyclerView)); saveExpense()
        }
        // Each expense shows once, not once from the screens and again from the database.
        assertEquals(listOf(1, 1), listOf("Hotel", "Taxi").map { n -> texts.count { it == n } })
        assertEquals(listOf("Ann", "Bob", "Cy"), event.users.map { it.name })
        // Goes two levels up from the balance row's text to its row and clicks that row's
        // settle-up control.
        fun settle(row: String) = run.click((find(row)!!.parent.parent as View).findViewById(R.id.settle_up_edit_text))
        // Tab 1 holds the balances, and page 1 of its inner pager holds the rows checked here.
        pager.currentItem = 1; run.idle(); v<ViewPager>(R.id.balance_view_pager).currentItem = 1; run.idle()
        settle("Bob owes Ann"); run.click(v(R.id.save))
        assertTrue(texts.containsAll(listOf("Bob paid Ann", "€75.00")) && !texts.contains("Bob owes Ann"))
        // Settling up is stored as a single payback expense.
        assertEquals(1, event.expenses.count { it.payback })
        // Tapping the settled row and confirming undoes it, and the debt shows again.
        settle("Bob paid Ann"); button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(texts.contains("Bob owes Ann") && !texts.contains("Bob paid Ann"))
        pager.currentItem = 0; run.idle()
        tap("Taxi"); run.click(v(R.id.edit_button, popup)); run.billing()
        run.click(v(R.id.deleteBtn)); button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(!texts.contains("Taxi") && texts.contains("€120.00"))
        assertEquals(listOf("Hotel"), event.expenses.map { it.comment })
        // Tab 2 is the participants list; deleting Cy leaves Ann and Bob in both the screen and
        // the loaded event.
        pager.currentItem = 2; run.idle(); tap("Cy", v(R.id.usersRecyclerView))
        run.click(v(R.id.deleteBtn)); button(DialogInterface.BUTTON_POSITIVE)
        assertTrue(run.top is EventPagerActivity && !texts.contains("Cy"))
        assertEquals(listOf("Ann", "Bob"), event.users.map { it.name })
    }

    @Test
    fun job24_splitByExactAmountsShowsWhatIsLeftAndSavesOnlyWhenItAddsUp() {
        openTrip()
        newExpenseSplit("100", R.id.paidForHeader_change_split)
        assertEquals("Who took part in this expense?", v<TextView>(R.id.titleTv).text.toString())
        // 100 less 50, 30 and 10 leaves 10, shown as the amount left.
        val page = splitPage("Unequally", "50", "30", "10")
        assertEquals("Amount left: €10.00", v<TextView>(R.id.restTv, page).text.toString())
        // The split does not add up, so saving keeps the split screen open.
        run.click(v(R.id.saveBtn))
        assertNotNull(find("Who took part in this expense?"))
        // With Cy at 20 the amounts reach 100, and the amount left is blanked.
        splitPage("Unequally", null, null, "20")
        assertEquals("", v<TextView>(R.id.restTv, page).text.toString())
        run.click(v(R.id.saveBtn)); saveExpense()
        // Exact amounts are stored with type 1.0 next to the participants' keys.
        assertEquals(mapOf(ids[0] to 50.0, ids[1] to 30.0, ids[2] to 20.0, "type" to 1.0), numbers(storedExpense("Boat")["payed_for_user_advanced"]))
    }

    @Test
    fun job24_anAmountWithADecimalCommaStaysWhenItsRowIsRedrawn() {
        openTrip()
        newExpenseSplit("100", R.id.paidForHeader_change_split)
        val page = splitPage("Unequally", "50,5", "30", "10")
        // "50,5" counts as 50.5, so 100 less 90.5 leaves 9.50.
        assertEquals("Amount left: €9.50", v<TextView>(R.id.restTv, page).text.toString())
        // The field keeps the comma as typed when the row is drawn again.
        assertEquals("50,5", v<EditText>(R.id.amountEditText, v<RecyclerView>(R.id.recyclerView, page).getChildAt(0)).text.toString())
    }

    @Test
    fun job25_splitThePayersByPercentage() {
        openTrip()
        newExpenseSplit("80", R.id.payingByHeader_change_split)
        assertEquals("Who paid for this expense?", v<TextView>(R.id.titleTv).text.toString())
        // Ann is already the payer from newExpense, and tapping Bob adds him as a second payer.
        tap("Bob", v(R.id.recyclerView, splitPage("Percentage")))
        splitPage("Percentage", "75", "25")
        run.click(v(R.id.saveBtn)); saveExpense()
        val boat = storedExpense("Boat")
        assertEquals(listOf(ids[0], ids[1]), boat["paying_user"])
        // Percentages are stored with type 2.0; 75 and 25 percent of 80 are 60 and 20, which is
        // what the popup shows.
        assertEquals(mapOf(ids[0] to 75.0, ids[1] to 25.0, "type" to 2.0), numbers(boat["paying_user_advanced"]))
        tap("Boat")
        assertEquals("Paid by Ann (75 % - €60.00) and Bob (25 % - €20.00) \n\nSplit equally among the participants",
            v<TextView>(R.id.paidby_tv, popup).text.toString())
    }

    @Test
    fun job26_splitTheParticipantsByShares() {
        openTrip()
        newExpenseSplit("100", R.id.paidForHeader_change_split)
        // Cy is left at 1 share, so there are 4 shares in all; 100 divided by 4 is 25 a share, and
        // Ann's 2 shares make 50.
        splitPage("Shares", "2", "1")
        run.click(v(R.id.saveBtn)); saveExpense()
        // Shares are stored with type 3.0, and Cy's untouched share is not in the map.
        assertEquals(mapOf(ids[0] to 2.0, ids[1] to 1.0, "type" to 3.0), numbers(storedExpense("Boat")["payed_for_user_advanced"]))
        tap("Boat")
        val rows = v<RecyclerView>(R.id.recyclerView, popup)
        assertEquals(listOf("2 Shares  (€50.00)", "1 Shares  (€25.00)", "1 Shares  (€25.00)"),
            (0 until 3).map { v<TextView>(R.id.amount_tv, rows.getChildAt(it)).text.toString() })
    }

    @Test
    fun premiumFieldsShowTheLockAndOpenTheShopForAnUnpaidUser() {
        openTrip()
        newExpense("Boat", "10")
        for (field in listOf(R.id.currencyEditText, R.id.categoryEditText, R.id.repeatEditText)) {
            // The end drawable is the lock shown on each premium field for a user who has not
            // paid.
            assertNotNull(v<TextView>(field).compoundDrawablesRelative[2])
            run.click(v(field))
            assertTrue(run.top is AdsShoppingActivity)
            // After going back, the billing is awaited again, since the editor asks it each time
            // it starts.
            run.back(); run.billing()
        }
        // The repeat field is unchanged by the visits to the shop.
        assertEquals("Repeat - No repeat", v<TextView>(R.id.repeatEditText).text.toString())
    }

    @Test
    fun premiumFieldsTakeTheBillingsAnswerAfterTheEditorClosed() {
        openTrip()
        // The editor is closed before the billing answers; the late answer must not bring it back
        // or leave the event screen.
        run.click(v(R.id.addExpenseBtn)); run.back(); run.billing()
        assertTrue(run.top is EventPagerActivity)
    }

    @Test
    fun job27_aFortnightlyRepeatGetsItsNextDateInAWeekOfTheSameParity() {
        openTrip(premium = true)
        newExpense("Cleaning", "20")
        // A premium user sees no lock on the repeat field.
        assertNull(v<TextView>(R.id.repeatEditText).compoundDrawablesRelative[2])
        run.click(v(R.id.repeatEditText))
        tap("Fortnightly"); tap("Wednesday", v(R.id.fornightlyRecyclerView)); run.click(v(R.id.saveBtn))
        assertEquals("Fortnightly - Wednesday", v<TextView>(R.id.repeatEditText).text.toString())
        // A device stops the covered event screen's window (Robolectric's stop() keeps it measuring), so its
        // pager learns of the new Upcoming tab in onRestart before it is measured again.
        WindowManagerGlobal.getInstance().setStoppedState((event.uiEventDelegate as Activity).activityToken, true)
        saveExpense()
        // The parity of this week, 0 or 1, which the repeat stores as its week value.
        val week = DateTime().weekOfWeekyear % 2
        val (id, cleaning) = (stored("Events/$eventId/Expenses_recurring") as Map<*, *>).entries.single().let { it.key to it.value as Map<*, *> }
        assertEquals(listOf("Fortnightly", "Wednesday", week.toLong()), listOf(cleaning["repeatEvery"], cleaning["repeatDetails-day"], cleaning["repeatDetails-weekValue"]))
        // Fortnightly repeats are indexed under the parity and the day, then the event and the
        // expense key.
        assertNotNull(stored("Expenses_recurring/Fortnightly/$week-Wednesday/$eventId/$id"))
        tap("Upcoming")
        val next = DateTime(event.expensesRepeat.single().date)
        assertTrue(texts.contains("Cleaning") && next.isAfterNow && next.isBefore(DateTime().plusDays(15)))
        // Joda's dayOfWeek counts Monday as 1, so 3 is Wednesday, and the week parity must match
        // the stored one.
        assertEquals(listOf(3, week), listOf(next.dayOfWeek, next.weekOfWeekyear % 2))
    }

    @Test
    fun job27_aMonthlyRepeatByDateCanSwitchToAWeekday() {
        openTrip(premium = true)
        newExpense("Rent", "500")
        run.click(v(R.id.repeatEditText))
        // First a monthly repeat on day 15 is saved, and then the repeat is reopened and switched
        // to a weekday.
        tap("Every month"); tap("On the"); tap("15", v(R.id.dayEveryMonthCalendarView)); run.click(v(R.id.saveBtn))
        run.billing(); run.click(v(R.id.repeatEditText))
        tap("Days"); tap("Tuesday", v(R.id.daysEveryWeekDayEveryMonthRecyclerView)); run.click(v(R.id.saveBtn))
        // Choosing Tuesday under Days gives the first Tuesday of each month.
        assertEquals("Every month (first Tuesday)", v<TextView>(R.id.repeatEditText).text.toString())
    }

    @Test
    fun job28_anotherCurrencyWithATypedRateForAPremiumUser() {
        openTrip(premium = true)
        newExpense("Souvenir", "20")
        // The rate field stays hidden until a currency other than the event's own is picked.
        assertEquals(View.GONE, v<View>(R.id.rateTextLayout).visibility)
        run.click(v(R.id.currencyEditText))
        assertTrue(run.top is PickCurrencyActivity)
        // Scrolls to the dollar's index in the currency list before tapping it.
        pick("US Dollar ($)", CurrencyManager.sharedInstance.currency.indexOfFirst { it.code == "USD" })
        assertEquals(View.VISIBLE, v<View>(R.id.rateTextLayout).visibility)
        // The rate lookup runs on a thread of its own; the rate is typed once it has answered.
        repeat(500) { if (v<TextView>(R.id.rateEditText).text.toString() == "1.0") { Thread.sleep(10); run.idle() } }
        type(R.id.rateEditText, "1.5")
        saveExpense()
        val souvenir = storedExpense("Souvenir")
        // The amount is stored in dollars, 20, together with the rate 1.5.
        assertEquals(listOf("USD", 1.5, 20.0), listOf(souvenir["currencySymbol"], souvenir["rate"], (souvenir["amount"] as Number).toDouble()))
        // The list shows 20 dollars as 30 euros at the rate 1.5, and the event total is 30.
        assertTrue(texts.containsAll(listOf("$20.00\n= €30.00", "€30.00")))
    }

    /** Bitcoin is listed though it has no ISO code: it shows with its code. */
    @Test
    fun job28_anExpenseInBitcoinIsListed() {
        openTrip(false, e("Coffee", 2.0, "2024-03-05") { currencySymbol = "BTC"; rate = 1.5 })
        // 2 BTC at a rate of 1.5 shows as €3.00.
        assertTrue(texts.contains("BTC2.00\n= €3.00"))
    }

    @Test
    fun job28_aRateWithADecimalComma() {
        openTrip(false, e("Souvenir", 20.0, "2024-03-05") { currencySymbol = "USD" })
        tap("Souvenir"); run.click(v(R.id.edit_button, popup))
        // Waits for the rate lookup in the same way as the typed-rate test.
        repeat(500) { if (v<TextView>(R.id.rateEditText).text.toString() == "1.0") { Thread.sleep(10); run.idle() } }
        type(R.id.rateEditText, "1,5")
        saveExpense()
        assertTrue(run.top is EventPagerActivity)
        // The rate typed as "1,5" is stored as 1.5.
        assertEquals(1.5, storedExpense("Souvenir")["rate"])
    }

    @Test
    fun job29_pickACategoryForAPremiumUser() {
        openTrip(premium = true)
        newExpense("Bus", "5")
        run.click(v(R.id.categoryEditText))
        assertEquals("Category", (run.top as AppCompatActivity).supportActionBar!!.title)
        // Transport is at position 7 of the category list, so the list is scrolled there first.
        pick("Transport", 7)
        assertEquals("Selected: Transport", ShadowToast.getTextOfLatestToast())
        assertEquals("Transport", v<TextView>(R.id.categoryEditText).text.toString())
        saveExpense()
        assertEquals("Transport", storedExpense("Bus")["category"])
    }

    @Test
    fun job30_addRenameAndDeleteACustomCategory() {
        openTrip(true, e("Skis", 90.0, "2024-03-05") { category = "Ski" })
        newExpense("Bus", "5")
        run.click(v(R.id.categoryEditText))
        // The new category "Ski" is written to the event's custom_categories list.
        run.click(v(R.id.addCatBtn)); type(R.id.add_category_edit_text, "Ski"); run.click(v(R.id.save))
        assertEquals(listOf("Ski"), stored("Events/$eventId/custom_categories"))
        // The edit button is looked up within the row that holds the Ski text.
        run.click(v(R.id.edit_button, find("Ski")!!.parent as View))
        assertEquals(View.VISIBLE, v<View>(R.id.delete_button).visibility)
        type(R.id.add_category_edit_text, "Skiing"); run.click(v(R.id.save))
        assertEquals(listOf("Skiing"), stored("Events/$eventId/custom_categories"))
        // Renaming the category also renames it on Skis, the expense that used it.
        assertEquals("Skiing", storedExpense("Skis")["category"])
        run.click(v(R.id.edit_button, find("Skiing")!!.parent as View)); run.click(v(R.id.delete_button)); button(DialogInterface.BUTTON_POSITIVE)
        // Deleting the category removes the node and blanks the category of Skis.
        assertNull(stored("Events/$eventId/custom_categories"))
        assertEquals("", storedExpense("Skis")["category"])
        assertTrue(run.top is PickCategoryActivity && find("Skiing") == null)
    }

    @Test
    fun job31_attachAReceiptFromTheLibrary() {
        openTrip()
        newExpense("Lunch", "12")
        // The positive button chooses the photo library, which sends an ACTION_PICK intent outside
        // the app.
        run.click(v(R.id.receiptLL)); button(DialogInterface.BUTTON_POSITIVE)
        val request = run.external.last()
        assertEquals(Intent.ACTION_PICK, request.action)
        val photo = File(run.app.cacheDir, "receipt.png").apply { writeBytes(png()) }
        // Answers that pick with a file holding the 40-pixel PNG.
        shadowOf(run.top).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo))); run.idle()
        // The editor shows the picked photo scaled to a width of 750.
        assertEquals(750, (v<ImageView>(R.id.receiptImage).drawable as BitmapDrawable).bitmap.width)
        saveExpense()
        val id = (stored("Events/$eventId/Expenses") as Map<*, *>).keys.single()
        // The photo path is built from the expense's key with a .jpeg ending.
        assertEquals("/Expenses/$id.jpeg", storedExpense("Lunch")["photo_path"])
        // The upload is read back with a limit of 1 shl 20 bytes, which is 1 MiB, and must not be
        // empty.
        assertTrue(FirebaseStorage.getInstance().getReference("/Expenses/$id.jpeg").getBytes(1 shl 20).result.isNotEmpty())
    }
}
