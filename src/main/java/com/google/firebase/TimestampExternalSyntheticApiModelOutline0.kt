package com.google.firebase

import android.app.Notification
import android.content.Context
import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.autofill.AutofillId
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.textfield.TextInputLayout

/**
 * Each member makes one platform call that exists only on newer Android releases, so callers must
 * check the SDK level first.
 */
class `Timestamp$$ExternalSyntheticApiModelOutline0` {
    companion object {
        @JvmStatic
        fun `m`(context: Context, s: String): Notification.Builder {
            // The second argument is the notification channel ID, and this constructor needs API
            // 26.
            return Notification.Builder(context, s)
        }

        @JvmStatic
        fun `m`(): ResourcesLoader {
            // ResourcesLoader needs API 30.
            return ResourcesLoader()
        }

        @JvmStatic
        fun `m`(layout: TextInputLayout): AutofillId? {
            return layout.autofillId
        }

        @JvmStatic
        fun `m_2`() {
        }

        @JvmStatic
        fun `m`(view: NavigationBarItemView, z: Boolean) {
            view.defaultFocusHighlightEnabled = z
        }

        @JvmStatic
        fun `m`(bar: SearchBar, f: Float, f1: Float, f2: Float, f3: Float) {
            // Handwriting bounds and delegator calls need API 34.
            bar.setHandwritingBoundsOffsets(f, f1, f2, f3)
        }

        @JvmStatic
        fun `m`(bar: SearchBar, runnable: Runnable) {
            bar.setHandwritingDelegatorCallback(runnable)
        }

        @JvmStatic
        fun `m`(layout: TextInputLayout, structure: ViewStructure, i: Int) {
            layout.onProvideAutofillStructure(structure, i)
        }

        @JvmStatic
        fun `m$1`(layout: TextInputLayout, structure: ViewStructure, i: Int) {
            layout.onProvideAutofillVirtualStructure(structure, i)
        }
    }
}
