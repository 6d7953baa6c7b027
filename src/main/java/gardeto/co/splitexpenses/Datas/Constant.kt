/*
 * Holds shared colors, font asset paths and text sizes as mutable properties of a singleton. Other
 * code reads them directly, and changes are visible to every caller.
 */
package gardeto.co.splitexpenses.Datas

import android.graphics.Color

object Constant {
    var greenColor = Color.parseColor("#7ea603")
    var redColor = Color.parseColor("#d80303")

    var purpleMainColor = Color.parseColor("#46446a")
    var purpleLightColor = Color.parseColor("#736f91")

    var grayHeaderSection = Color.parseColor("#E5E5E5")

    var greyedText = Color.parseColor("#999999")

    var fontMedium = "font/sfuitext_medium.otf"
    var fontRegular = "font/sfuitext_regular.otf"
    var fontBold = "font/sfuitext_bold.otf"
    var fontLight = "font/sfuitext_light.otf"
    var fontUltraLight = "font/sfuitext_ultrathin.otf"
    var fontThin = "font/sfuidisplay_thin.otf"

    /**
     * Copies fontLight's value when the object is initialized. Reassigning fontLight afterwards
     * does not change titleScreenFont.
     */
    var titleScreenFont = fontLight
    var titleScreenSize = 14.toFloat()

    var nameSize = 14.toFloat()
    var valueSize = 12.toFloat()
}
