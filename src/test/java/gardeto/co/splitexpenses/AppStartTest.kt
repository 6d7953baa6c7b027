package gardeto.co.splitexpenses

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import gardeto.co.splitexpenses.UI.EventDetails.EventDetailsActivity
import gardeto.co.splitexpenses.UI.ListEvent.EventListActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: MyApp, then the launcher activity and each activity it starts. Run alone with
 * `mvn -B test -Dtest=AppStartTest`: it prints each screen's texts and saves it under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun newUserGetsAnAnonymousAccountAndTheEmptyEventList() {
        val run = AppRun().start()
        val texts = run.show("start-event-list")

        assertTrue(run.top is EventListActivity)
        val user = FirebaseAuth.getInstance().currentUser!!
        assertTrue(user.isAnonymous)
        val stored = FirebaseDatabase.getInstance().reference.child("/Users/" + user.uid).get().result.value
        assertNotNull(stored)
        assertTrue(texts.contains(run.app.getString(R.string.eventtutorial)))
    }

    /** An event the account has, deleted elsewhere, ends the loading too: + opens the editor. */
    @Test
    fun anEventDeletedElsewhereLetsTheLoadingEnd() {
        AppRun().start()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseDatabase.getInstance().reference.child("Users/$uid/event_available/gone").setValue(1) { _, _ -> }
        val run = AppRun().start()
        run.click(run.top.findViewById(R.id.addEventBtn))
        assertTrue(run.top is EventDetailsActivity)
    }
}
