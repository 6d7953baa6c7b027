/*
 * Gathers stateless helpers: drawable lookup by name, random alphanumeric strings, density-scaled
 * fonts, and bitmap encoding, decoding, drawing and rotation. It also writes bytes to external
 * storage, starts the in-app review flow, builds share and store intents, and dims the screen
 * behind a popup. The three setFont overloads share densityDivider for scaling and FontCache for
 * typefaces, and nothing is kept between calls.
 */
package gardeto.co.splitexpenses.Datas

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.util.TypedValue
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.google.firebase.analytics.FirebaseAnalytics

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

import gardeto.co.splitexpenses.FontCache
import gardeto.co.splitexpenses.MyApp

object Tools {
    /**
     * Resolves the drawable by its resource name at runtime. getIdentifier yields 0 for an unknown
     * name, and that leads to a null result.
     */
    fun getImageResource(mContext: Context, imageName: String): Drawable? {
        val drawableResourceId = mContext.resources.getIdentifier(
            imageName, "drawable",
            mContext.packageName
        )

        return if (drawableResourceId != 0) {
            mContext.getDrawable(drawableResourceId)
        } else if (drawableResourceId != 0) {
            ResourcesCompat.getDrawable(mContext.resources, drawableResourceId, null)
        } else {
            null
        }
    }

    /**
     * Each character is drawn uniformly from 62 letters and digits using a fresh Random. A length
     * of zero or less yields an empty string.
     */
    fun randomStringWithLength(length: Int): String {
        val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        var randomString = ""
        for (i in 0 until length) {
            randomString += CHARS[Random().nextInt(CHARS.length)]
        }
        return randomString
    }

    /**
     * The size is multiplied by screen density and divided by densityDivider, then applied as sp.
     * For example, size 14 at density 2.0 gives 14 * 2 / 1.25 = 22.4 sp.
     */
    fun setFont(c: Context, textView: TextView, fontName: String, size: Float) {
        val scaledSize = (size * c.resources.displayMetrics.density / densityDivider(c)).toFloat()

        textView.setTypeface(FontCache.get(fontName, c))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaledSize)
    }

    /**
     * Uses the same scaling as the TextView overload.
     */
    fun setFont(c: Context, button: Button, fontName: String, size: Float) {

        val scaledSize = (size * c.resources.displayMetrics.density / densityDivider(c)).toFloat()

        button.setTypeface(FontCache.get(fontName, c))
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaledSize)
    }

    fun setFont(c: Context, edittext: EditText, fontName: String, size: Float) {
        val scaledSize = (size * c.resources.displayMetrics.density / densityDivider(c)).toFloat()

        edittext.setTypeface(FontCache.get(fontName, c))
        edittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaledSize)
    }

    /**
     * The divider rises in steps by density band. At density 1.5 the divider is 1.25, so size 12
     * becomes 12 × 1.5 / 1.25 = 14.4 sp. At density 3.0 it is 2.25, so size 12 becomes 16 sp.
     * Above 4 the divider equals the density, so the size passes through unchanged.
     */
    fun densityDivider(c: Context): Double {
        if (c.resources.displayMetrics.density <= 1) {
            return 1.0
        } else if (c.resources.displayMetrics.density <= 2) {
            return 1.25
        } else if (c.resources.displayMetrics.density <= 3) {
            return 2.25
        } else if (c.resources.displayMetrics.density <= 4) {
            return 3.25
        } else {
            return c.resources.displayMetrics.density.toDouble()
        }
    }

    /**
     * Encodes as JPEG at quality 80, which drops any alpha channel. getBitmap decodes these bytes
     * back.
     */
    fun getByteArrays(b: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        b.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        return stream.toByteArray()
    }

    /**
     * Null or empty input returns null. The decoded bitmap is mutable, so callers can draw onto
     * it.
     */
    fun getBitmap(data: ByteArray?): Bitmap? {
        if (data == null || data.size == 0) {
            return null
        }

        val options = BitmapFactory.Options()
        options.inMutable = true
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
    }

    fun drawableToBitmap(drawable: Drawable, size: Int): Bitmap {
        var bitmap: Bitmap? = null

        // Returns the drawable's own bitmap rather than a copy, so changes to the result also show
        // in the drawable.
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }
        }

        // size is used only when the drawable reports no intrinsic width or height, and it
        // produces a square bitmap. ARGB_4444 keeps 4 bits per channel.
        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444)
        } else {
            bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_4444
            )
        }

        val canvas = Canvas(bitmap!!)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap

    }

    /**
     * The result is sized to the rotated bounds, so turning a 200×100 bitmap by 90 gives 100×200.
     * The true argument filters pixels while transforming.
     */
    fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Writes to the root of external storage. Returns the file's Uri on success, or null if
     * opening or writing the file throws an IOException.
     */
    fun writeFileOnLocalStorage(c: Context, fileName: String, data: ByteArray?): Uri? {

        val PATH = Environment.getExternalStorageDirectory().path
        val file = File(PATH, fileName)
        try {
            FileOutputStream(file).use { it.write(data) }
            Log.e("doc save", "File Save : " + file.path)
            return Uri.fromFile(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Does nothing unless app holds a ReviewInfo. The complete listener logs after both success
     * and failure, so a failure logs two events.
     */
    fun rateApp(app: MyApp?, activity: Activity) {
        if (app?.reviewInfo != null) {
            FirebaseAnalytics.getInstance(activity).logEvent("Rating_asking", null)
            app.reviewManager?.launchReviewFlow(activity, app.reviewInfo!!)
                ?.addOnFailureListener {
                    FirebaseAnalytics.getInstance(activity).logEvent("Rating_failed", null)
                }
                ?.addOnCompleteListener {
                    FirebaseAnalytics.getInstance(activity).logEvent("Rating_Completed", null)
                }

        }
    }

    /**
     * Opens the share sheet for an event's sharing link, with the store links after a blank line.
     */
    fun shareEventLink(c: Context, link: String?) {
        // Builds the share text from the given link followed by the localized download prompt and
        // the two store links. A null link is written as "null".
        val subject = "app_name".localized(c)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Tap on this link to access details of the event " + link + "\n " + "download_this_app_".localized(c) + "\n\n" + " https://play.google.com/store/apps/details?id=gardeto.co.splitexpenses \n https://apps.apple.com/us/app/split-expenses-bills-costs/id497258676?ls=1")
        c.startActivity(Intent.createChooser(shareIntent, "Share account"))
    }

    fun rateIntentForUrl(url: String, activity: Activity): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, activity.packageName)))
        val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        intent.addFlags(flags)
        return intent
    }

    /**
     * Must run after the popup is shown, because only then is the root view's layoutParams a
     * WindowManager.LayoutParams that the cast accepts. As a member extension, it is callable only
     * within Tools' scope.
     */
    fun PopupWindow.dimBehind() {
        val container = contentView.rootView
        val context = contentView.context
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val params = container.layoutParams as WindowManager.LayoutParams
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.5f
        windowManager.updateViewLayout(container, params)
    }
}
