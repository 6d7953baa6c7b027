/*
 * Drives the account, settings and shop flows end to end under Robolectric, always through AppRun.
 * Each test starts the app from the launcher with start(), which waits for DataManager's initOver
 * and for the billing answer. It then navigates by clicking views looked up by id on the top
 * activity. Helpers chain on one another: settings() reuses or opens the Settings screen,
 * createAccount() builds on it, and logOut() goes back to Settings and waits for the new anonymous
 * start. Assertions read FirebaseAuth's current user, the database through db(), Robolectric's
 * toast and log shadows, and AppRun.external for intents sent to other apps. Answers that come
 * late are polled with wait(), which idles between checks.
 */
package gardeto.co.splitexpenses

import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.orhanobut.hawk.Hawk
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.InApp.InAppPurchase
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.UI.ExpenseDetailsActivity
import gardeto.co.splitexpenses.UI.ListEvent.EventListActivity
import gardeto.co.splitexpenses.UI.Settings.CreateAccountActivity
import gardeto.co.splitexpenses.UI.Settings.LogInActivity
import gardeto.co.splitexpenses.UI.Settings.SettingsActivity
import gardeto.co.splitexpenses.UI.Shopping.AdsShoppingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Settings, account and shop jobs (46 to 59), each tried from the launcher through the app's screens. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * The one address used to create the account and to log back in, so the later log-in and the
     * stored Users email can be compared against it.
     */
    private val email = "ann@mail.example"

    @Test
    fun createAnAccountLinksEmailAndPasswordToTheSameUser() {
        val run = start()
        // Captured before the account is created, so the equality below shows the email credential
        // was linked to this same anonymous user instead of replacing it.
        val uid = uid()
        createAccount(run, email, "secret1")

        // On success the create screen stays on top and reports through a toast.
        assertTrue(run.top is CreateAccountActivity)
        assertEquals(run.app.getString(R.string.account_created), ShadowToast.getTextOfLatestToast())
        assertEquals(uid, uid())
        assertFalse(FirebaseAuth.getInstance().currentUser!!.isAnonymous)
        assertEquals(email, db("Users/$uid/email"))
        // Back returns to Settings, which now shows its connected state.
        run.back()
        assertEquals(View.VISIBLE, run.top.findViewById<View>(R.id.connectedState).visibility)
    }

    @Test
    fun logInAfterLogOutBringsBackTheAccountsEventsWithTheAnonymousOnes() {
        val run = start()
        // Trip is saved while still anonymous, so it becomes the account's event once the account
        // is created.
        seedEvent(run, "Trip")
        createAccount(run, email, "secret1")
        logOut(run)
        // Party belongs to the fresh anonymous user that log-out produced, and the log-in must
        // keep it alongside Trip.
        seedEvent(run, "Party")
        settings(run).click(view(run, R.id.loginBtn))
        type(run, R.id.emailET to email, R.id.passwordET to "secret1")
        run.click(view(run, R.id.signInBtn))
        // Waits for the billing answer after signing in; it is what brings the event list to the
        // front.
        run.billing()

        assertEquals(email, FirebaseAuth.getInstance().currentUser!!.email)
        assertTrue(run.top is EventListActivity)
        // The events arrive asynchronously, so poll until both are loaded before comparing.
        wait(run) { DataManager.sharedInstance.events.size == 2 }
        // Compared as a set because the load order is not fixed by the test.
        assertEquals(setOf("Trip", "Party"), DataManager.sharedInstance.events.map { it.name }.toSet())
        assertTrue(run.texts().containsAll(listOf("Trip", "Party")))
        assertEquals(View.VISIBLE, view<View>(settings(run), R.id.connectedState).visibility)
    }

    @Test
    fun resetAForgottenPasswordFromTheLogInScreen() {
        val run = start()
        createAccount(run, email, "secret1")
        logOut(run)
        settings(run).click(view(run, R.id.loginBtn))
        type(run, R.id.emailET to email)
        // With the email filled, the reset confirmation shows in the screen's error text instead
        // of a toast.
        run.click(view(run, R.id.resetBtn))

        assertEquals(run.app.getString(R.string.password_reset_email_sent_please_check_your_mail_), view<TextView>(run, R.id.errorTV).text.toString())
    }

    @Test
    fun changeThePasswordWhenLoggedIn() {
        val run = start()
        createAccount(run, email, "secret1")
        // Back from the create-account screen lands on Settings, where the change-password button
        // is; here the same message comes as a toast.
        run.back().click(view(run, R.id.changePasswordBtn))

        assertEquals(run.app.getString(R.string.password_reset_email_sent_please_check_your_mail_), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun editMyAccountNameSavesItToTheUser() {
        val run = start()
        createAccount(run, email, "secret1")
        run.back()
        // Only the text is changed, with no save button pressed; idling lets the resulting write
        // finish before the database is read.
        view<EditText>(run, R.id.myAccountET).setText("Ann")
        run.idle()

        assertEquals("Ann", db("Users/${uid()}/name"))
    }

    @Test
    fun logOutGivesANewAnonymousAccountAndTheEmptyList() {
        val run = start()
        createAccount(run, email, "secret1")
        val uid = uid()
        logOut(run)

        assertTrue(run.top is EventListActivity)
        val user = FirebaseAuth.getInstance().currentUser!!
        assertTrue(user.isAnonymous)
        // Logging out must produce a different anonymous uid from the account's.
        assertNotEquals(uid, user.uid)
        // The new anonymous user gets its own Users record straight away.
        assertTrue(db("Users/${user.uid}") != null)
        // An empty list shows the tutorial text.
        assertTrue(run.texts().contains(run.app.getString(R.string.eventtutorial)))
    }

    @Test
    fun rateTheApp() {
        val run = settings(start())
        run.click(view(run, R.id.rateBtn))
        // Play's review library runs but finds no Play Store under Robolectric: the request fails
        // (PLAY_STORE_NOT_FOUND) and the app, as written, goes on without a review.
        wait(run) { ShadowLog.getLogsForTag("PlayCore").isNotEmpty() }
        assertTrue(ShadowLog.getLogsForTag("PlayCore").any { it.msg.contains("Play Store") })
        // The review manager exists, but no review info was obtained because the request failed.
        assertTrue(run.app.reviewManager != null && run.app.reviewInfo == null)
        assertTrue(run.top is SettingsActivity && run.external.isEmpty())
    }

    @Test
    fun sendFeedbackByEmail() {
        val run = settings(start())
        run.click(view(run, R.id.sendEmailBtn))
        wait(run) { run.external.isNotEmpty() }

        // The mail is wrapped in a chooser; the SEND intent itself is the chooser's EXTRA_INTENT.
        val chooser = run.external.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        // Both the subject and the body carry the current uid.
        assertEquals("Feedback - Banana Split - " + uid(), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Users id: " + uid()))
    }

    /** Feedback from a device where no account id was ever stored. */
    @Test
    fun sendFeedbackWithNoStoredAccountIds() {
        val run = settings(start())
        // Deleted after the start has run, so the app finds no stored ids when it builds the mail
        // and leaves the ids line empty.
        Hawk.delete("user_ids")
        run.click(view(run, R.id.sendEmailBtn))
        wait(run) { run.external.isNotEmpty() }

        val mail = run.external.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("Users id: "))
    }

    @Test
    fun shareTheApp() {
        val run = settings(start())
        // No wait is needed: the chooser is recorded by the idle that follows the click.
        run.click(view(run, R.id.sendToFriendBtn))

        val share = run.external.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://share.example/app", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun readThePrivacyPolicy() {
        val run = settings(start())
        run.click(view(run, R.id.privacyBtn))

        // A plain VIEW intent, not wrapped in a chooser like the share and feedback intents.
        assertEquals(Intent.ACTION_VIEW, run.external.last().action)
        assertEquals("https://privacy.example/privacy-policy", run.external.last().dataString)
    }

    @Test
    fun adsConsentGoesToTheEventList() {
        val run = settings(start())
        // The consent stand-in answers "outside the EEA", so the row is hidden; an EEA user taps it.
        assertEquals(View.GONE, view<View>(run, R.id.consentAdsLL).visibility)
        // performClick runs the listener even though the row is GONE.
        run.click(view(run, R.id.consentAdsBtn))

        assertTrue(run.top is EventListActivity)
    }

    @Test
    fun theShopOpensFromTheEventScreenAndFromALockedExpenseField() {
        val run = openEvent()
        run.click(view(run, R.id.buyBtn))
        assertTrue(run.top is AdsShoppingActivity)
        // Back returns to the event screen, from which a new expense is opened.
        run.back().click(view(run, R.id.addExpenseBtn))
        assertTrue(run.top is ExpenseDetailsActivity)
        // The currency field gets its click listener only after the screen has loaded, so the test
        // waits for it before tapping; the tap must lead to the shop.
        wait(run) { view<View>(run, R.id.currencyEditText).hasOnClickListeners() }
        run.click(view(run, R.id.currencyEditText))
        assertTrue(run.top is AdsShoppingActivity)
    }

    @Test
    fun buyMonthlyAnswersAsForAnUnpaidUser() = buy(R.id.buy1Month)

    @Test
    fun buyYearlyAnswersAsForAnUnpaidUser() = buy(R.id.buy1Year)

    @Test
    fun restoreAnswersAsForAnUnpaidUser() = buy(R.id.restore)

    /**
     * Shared body of the three purchase tests: opens the shop from an event and taps one of its
     * buttons.
     */
    private fun buy(button: Int) {
        val run = openEvent()
        run.click(view(run, R.id.buyBtn))
        // The number of "[Purchases]" error logs before the tap; one more afterwards marks that
        // the purchase call has answered.
        val errors = purchasesErrors()
        run.click(view(run, button))
        wait(run) { purchasesErrors() > errors }

        // No server (offerings) and no billing service (restore): the error answers are silent.
        assertTrue(run.top is AdsShoppingActivity)
        assertFalse(ShadowToast.showedToast("success!") || ShadowToast.showedToast("restored"))
        // is_premium answers through a callback; null means it has not answered yet.
        var premium: Boolean? = null
        InAppPurchase.is_premium { premium = it }
        wait(run) { premium != null }
        assertEquals(false, premium)
    }

    @Test
    fun createAccountShakesEmptyOrDifferentFieldsAndShowsWhyLinkingFailed() {
        val run = start()
        // The account is created and then logged out, so its email is already taken when this
        // anonymous user tries to link it.
        createAccount(run, email, "secret1")
        logOut(run)
        settings(run).click(view(run, R.id.createAccountBtn))
        val fields = intArrayOf(R.id.emailET, R.id.passwordET, R.id.password2ET)
        // With all three fields empty, every field shakes.
        assertEquals(fields.toList(), shaken(run, R.id.createAccountBtn, *fields))
        type(run, R.id.passwordET to "secret1")
        // With only the password typed, the email and the confirmation still shake.
        assertEquals(listOf(R.id.emailET, R.id.password2ET), shaken(run, R.id.createAccountBtn, *fields))
        type(run, R.id.emailET to email, R.id.password2ET to "secret2")
        // With the email filled but passwords that differ, both password fields shake and the
        // email does not.
        assertEquals(listOf(R.id.passwordET, R.id.password2ET), shaken(run, R.id.createAccountBtn, *fields))

        type(run, R.id.password2ET to "secret1")
        // Valid fields whose email belongs to another account: linking fails with a toast and the
        // already-used message.
        run.click(view(run, R.id.createAccountBtn))
        assertTrue(ShadowToast.showedToast("Authentication failed."))
        assertEquals(run.app.getString(R.string.email_already_use_for_another_account_try_to_log_in_), view<TextView>(run, R.id.errorTV).text.toString())
        type(run, R.id.emailET to "ann at mail")
        // Done on the confirmation field submits like the button; a malformed email yields the
        // formatting message.
        view<EditText>(run, R.id.password2ET).onEditorAction(EditorInfo.IME_ACTION_DONE)
        run.idle()
        assertEquals(run.app.getString(R.string.the_email_address_is_not_correctly_formatted_), view<TextView>(run, R.id.errorTV).text.toString())
        // Neither failure links anything: the user is still anonymous.
        assertTrue(FirebaseAuth.getInstance().currentUser!!.isAnonymous)
    }

    @Test
    fun logInAndResetShakeEmptyFieldsAndShowFailures() {
        val run = start()
        createAccount(run, email, "secret1")
        logOut(run)
        settings(run).click(view(run, R.id.loginBtn))
        // Both fields empty: both shake and nothing is sent.
        assertEquals(listOf(R.id.emailET, R.id.passwordET), shaken(run, R.id.signInBtn, R.id.emailET, R.id.passwordET))
        type(run, R.id.emailET to email)
        assertEquals(listOf(R.id.passwordET), shaken(run, R.id.signInBtn, R.id.emailET, R.id.passwordET))

        type(run, R.id.passwordET to "wrong")
        // Done on the password field submits the sign-in; a wrong password gives two toasts and
        // leaves the user on the log-in screen.
        view<EditText>(run, R.id.passwordET).onEditorAction(EditorInfo.IME_ACTION_DONE)
        run.idle()
        assertTrue(ShadowToast.showedToast("Authentication failed") && ShadowToast.showedToast("The email or the password is wrong."))
        assertTrue(run.top is LogInActivity && FirebaseAuth.getInstance().currentUser!!.isAnonymous)
        // The loading overlay is hidden again after the failure.
        assertEquals(View.GONE, view<View>(run, R.id.loadingLL).visibility)

        type(run, R.id.emailET to "")
        // Reset with an empty email shakes only the email field.
        assertEquals(listOf(R.id.emailET), shaken(run, R.id.resetBtn, R.id.emailET))
        type(run, R.id.emailET to "bob@mail.example")
        run.click(view(run, R.id.resetBtn))
        // A reset for an address with no account reports that address in the error text.
        assertTrue(view<TextView>(run, R.id.errorTV).text.contains("bob@mail.example"))
    }

    /** Taps [button]; gives which of the fields [ids] were shaken (an animation started on them). */
    private fun shaken(run: AppRun, button: Int, vararg ids: Int): List<Int> {
        // Cleared first so that an animation left from an earlier tap is not counted.
        ids.forEach { view<View>(run, it).clearAnimation() }
        view<View>(run, button).performClick()
        // Animations are read right after the click, before the looper is idled; the idle then
        // runs whatever the tap queued.
        return ids.filter { view<View>(run, it).animation != null }.also { run.idle() }
    }

    /** An event with one participant saved for the current user, then the app started again and the event opened. */
    private fun openEvent(): AppRun {
        // The first run saves the event; the second start resets DataManager as a new process
        // would, and reloads it.
        seedEvent(start(), "Trip")
        val run = start()
        wait(run) { run.texts().contains("Trip") }
        // Finds the shown TextView reading exactly "Trip"; the test fails here if it is absent.
        var row: View = find(run.top.window.decorView) { it is TextView && it.text.toString() == "Trip" }!!
        // Climbs from the label to the nearest ancestor with a click listener, which is the row.
        while (!row.hasOnClickListeners()) row = row.parent as View
        run.click(row)
        assertTrue(run.top is EventPagerActivity)
        return run
    }

    /** The app from the launcher, once the start's billing answer has brought the event list back to the front. */
    private fun start(): AppRun {
        val run = AppRun().start()
        // DataManager must finish its first load before the billing answer is awaited.
        wait(run) { DataManager.sharedInstance.initOver }
        // the start's completion runs again once loaded: its billing answer brings the list back to the front
        return run.billing()
    }

    private fun seedEvent(run: AppRun, name: String) {
        // The event is saved through the model's own save with a single participant; idle lets the
        // save's callbacks run.
        ABFEvent(run.app).apply { this.name = name; users.add(ABFUser(run.app).apply { this.name = "Ann" }) }.save()
        run.idle()
    }

    /**
     * Fills the password twice with the same value so the confirmation check passes.
     */
    private fun createAccount(run: AppRun, email: String, password: String) {
        settings(run).click(view(run, R.id.createAccountBtn))
        type(run, R.id.emailET to email, R.id.passwordET to password, R.id.password2ET to password)
        run.click(view(run, R.id.createAccountBtn))
    }

    /** From the account screen: back to Settings, Log out, and the new anonymous account's start. */
    private fun logOut(run: AppRun) = run.back().click(view(run, R.id.disconnectBtn)).billing()

    /**
     * If Settings is not on top, the current screen must have a settings button, or the view
     * lookup fails.
     */
    private fun settings(run: AppRun) = if (run.top is SettingsActivity) run else run.click(view(run, R.id.settingsBtn))

    private fun type(run: AppRun, vararg fields: Pair<Int, String>) = fields.forEach { view<EditText>(run, it.first).setText(it.second) }

    /**
     * Searches only the top activity; a missing view fails the test through the null assertion.
     */
    private fun <T : View> view(run: AppRun, id: Int): T = run.top.findViewById<T>(id)!!

    /**
     * Depth-first search returning the first shown match; a view that matches but is not shown is
     * searched through its children.
     */
    private fun find(v: View, match: (View) -> Boolean): View? =
        if (match(v) && v.isShown) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    private fun wait(run: AppRun, done: () -> Boolean) {
        // At most 100 rounds of about 100 ms; when time runs out it returns silently and the
        // caller's assertion reports the failure.
        repeat(100) { if (done()) return; Thread.sleep(100); run.idle() }
    }

    private fun uid() = FirebaseAuth.getInstance().currentUser!!.uid

    /**
     * Takes the Task's result at once; the Task API throws if the read has not completed.
     */
    private fun db(path: String) = FirebaseDatabase.getInstance().reference.child(path).get().result.value

    /**
     * Counts error-level entries whose tag starts with "[Purchases]"; buy() compares this count
     * before and after a tap.
     */
    private fun purchasesErrors() = ShadowLog.getLogs().count { it.type == Log.ERROR && it.tag.startsWith("[Purchases]") }
}
