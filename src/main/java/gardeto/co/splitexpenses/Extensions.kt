/*
 * Inflates a layout with this ViewGroup as parent for its layout params, left unattached unless
 * attachToRoot is true.
 */
package gardeto.co.splitexpenses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
