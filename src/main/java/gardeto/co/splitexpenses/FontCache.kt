package gardeto.co.splitexpenses

import android.content.Context
import android.graphics.Typeface

/**
 * Typefaces from the app's assets, by asset path (see Constant). Each is loaded once per process.
 */
object FontCache {
    private val fonts = HashMap<String, Typeface>()

    fun get(path: String, context: Context): Typeface = fonts.getOrPut(path) {
        Typeface.createFromAsset(context.assets, path)
    }
}
