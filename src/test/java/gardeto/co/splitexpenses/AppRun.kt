package gardeto.co.splitexpenses

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.InApp.InAppPurchase
import gardeto.co.splitexpenses.UI.ListEvent.EventListActivity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the app the way Android does under Robolectric: the manifest's launcher activity, then every
 * activity the app starts (results go back to the starter, finished ones leave the stack), with the
 * main looper idled after each step. Intents for other apps (share sheets, pickers, browsers) are
 * kept in [external].
 */
class AppRun {
    val app = RuntimeEnvironment.getApplication() as MyApp
    private val stack = mutableListOf<Pair<ActivityController<out Activity>, Int>>()
    val external = mutableListOf<Intent>()
    val top: Activity get() = stack.last().first.get()

    init {
        // DataManager is one object for the whole test JVM: each run starts it afresh, as a new process would.
        DataManager.sharedInstance.apply {
            events.clear(); loginUser = null; anonymousUser = null; isConnected = false; initOver = false
            authListener = null; idTokenListener = null; eventDelegate = null; manualDisconnect = false
        }
        // FileProvider keeps each authority's folders for the whole JVM, and each run has its own files folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Starts a [type] screen on its own, taps [button] and picks the camera, then rebuilds the screen (the camera app
     * turned the device) and hands it a photo, as the camera app would. Returns the rebuilt screen.
     */
    fun <A : Activity> photoAcrossARebuild(type: Class<A>, intent: Intent, button: Int): A {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(type, intent).setup()
        screen.get().findViewById<View>(button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val camera = shadowOf(app).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val shot = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app.contentResolver).registerInputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, ByteArrayInputStream(shot.toByteArray()))
        screen.recreate()
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        return screen.get()
    }

    /** Starts the launcher activity and follows the app until it settles, the billing's answer included. */
    fun start(): AppRun {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return open(launch).billing()
    }

    /**
     * Waits for the billing's answer to a question asked now, so the ones asked before have come too: they
     * come late from another thread, and the app acts on them (at the launch, "no ads" opens the list again).
     */
    fun billing(): AppRun {
        var answered = false
        InAppPurchase.displayAds { answered = true }
        repeat(3000) { if (answered) return idle(); Thread.sleep(10); idle() }
        return idle()
    }

    /** Opens [intent] as a new task, the way a link or the launcher does. */
    fun open(intent: Intent): AppRun {
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return idle()
    }

    /** Runs the main looper and follows every activity started or finished, until nothing changes. */
    fun idle(): AppRun {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!step()) return this
        }
        return this
    }

    private fun step(): Boolean {
        val finished = stack.lastOrNull { it.first.get().isFinishing }
        if (finished != null) {
            val (controller, requestCode) = finished
            val index = stack.indexOf(finished)
            val activity = controller.get()
            controller.pause().stop().destroy()
            stack.remove(finished)
            if (index == stack.size && stack.isNotEmpty()) {
                if (requestCode >= 0) shadowOf(top).callOnActivityResult(requestCode, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
                stack.last().first.restart().resume()
            }
            return true
        }
        val started = shadowOf(app).nextStartedActivityForResult ?: return false
        val intent = started.intent
        val component = intent.component
        if (component == null || component.packageName != app.packageName ||
            !component.className.startsWith(app.packageName)) {
            external.add(intent)
            return true
        }
        val existing = stack.indexOfFirst { it.first.get().javaClass.name == component.className }
        if (existing >= 0 && (component.className == EventListActivity::class.java.name ||
                    intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)) {
            while (stack.size > existing + 1) stack.removeAt(stack.size - 1).first.pause().stop().destroy()
            stack.last().first.newIntent(intent).restart().resume()
            return true
        }
        stack.lastOrNull()?.first?.let { if (!it.get().isFinishing) it.pause().stop() }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<Activity>
        stack.add(Robolectric.buildActivity(type, intent).setup() to started.requestCode)
        return true
    }

    /** Presses Back on the top activity. */
    fun back(): AppRun {
        top.onBackPressed()
        return idle()
    }

    /** Clicks [view] and follows the app. */
    fun click(view: View): AppRun {
        view.performClick()
        return idle()
    }

    /** The dialog on top, if one shows. */
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The visible texts of the top activity, then of the dialog on top of it. */
    fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun collect(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        layout(top.window.decorView)
        collect(top.window.decorView)
        dialog?.window?.decorView?.let { layout(it); collect(it) }
        return out
    }

    /** Prints the top screen's texts and saves a picture of it under target/screens. */
    fun show(name: String): List<String> {
        val texts = texts()
        println("== $name (${top.javaClass.simpleName})\n" + texts.joinToString("\n") { "  $it" })
        val root = top.window.decorView
        layout(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        dialog?.window?.decorView?.let { d ->
            layout(d, root.width * 9 / 10)
            Canvas(bitmap).apply { translate((root.width - d.width) / 2f, (root.height - d.height) / 2f); d.draw(this) }
        }
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return texts
    }

    private fun layout(v: View, width: Int = 1080) {
        val exact = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val height = if (v === top.window.decorView) View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        else View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST)
        v.measure(exact, height)
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
    }

    /** Presses Home: the top activity stops and the app is in the background. */
    fun home(): AppRun {
        stack.last().first.pause().stop()
        return idle()
    }

    /** Comes back to the app from the recent apps: its top activity starts again. */
    fun reopen(): AppRun {
        stack.last().first.restart().resume()
        return idle()
    }
}
