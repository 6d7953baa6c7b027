/*
 * Static wrappers that each forward a single call to an Android framework or Material component
 * API, returning its result unchanged, with no shared state or required call order. Overloads
 * named m are told apart only by their parameter types.
 */
package com.google.firebase

import android.app.Notification
import android.content.Context
import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.autofill.AutofillId
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.textfield.TextInputLayout

class `Timestamp$$ExternalSyntheticApiModelOutline0` {
    companion object {
        @JvmStatic
        fun `m`(context: Context, channelId: String): Notification.Builder {
            return Notification.Builder(context, channelId)
        }

        @JvmStatic
        fun `m`(): ResourcesLoader {
            return ResourcesLoader()
        }

        @JvmStatic
        fun `m`(layout: TextInputLayout): AutofillId? {
            // The result is nullable because a view can report no autofill id.
            return layout.autofillId
        }

        @JvmStatic
        fun `m_2`() {
        }

        @JvmStatic
        fun `m`(view: NavigationBarItemView, enabled: Boolean) {
            view.defaultFocusHighlightEnabled = enabled
        }

        @JvmStatic
        fun `m`(bar: SearchBar, left: Float, top: Float, right: Float, bottom: Float) {
            // The four offsets widen the area around the bar that accepts handwriting input.
            bar.setHandwritingBoundsOffsets(left, top, right, bottom)
        }

        @JvmStatic
        fun `m`(bar: SearchBar, runnable: Runnable) {
            bar.setHandwritingDelegatorCallback(runnable)
        }

        @JvmStatic
        fun `m`(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
            // Fills the structure for the layout itself, passing the flags through unchanged.
            layout.onProvideAutofillStructure(structure, flags)
        }

        @JvmStatic
        fun `m$1`(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
            // Fills the virtual-child structure instead.
            layout.onProvideAutofillVirtualStructure(structure, flags)
        }
    }
}
