/*
 * Turns an EventBackgroundType into a fixed color palette and hands individual colors to views
 * that pass a Context. The constructor maps the theme to a palette name, and initColors fills the
 * four light and four dark color fields from that name. The accessor methods then read the
 * night-mode bits of the context's configuration before returning a color. Several themes share
 * one palette; for example City and Pink both resolve to the pink colors. The palette can be
 * swapped later by calling initColors again, which overwrites every field at once.
 */
package gardeto.co.splitexpenses.Datas

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color

/**
 * The theme is used only during construction; the object keeps the parsed color ints, not the
 * theme itself.
 */
class ColorEvent(theme: EventBackgroundType) {

    /**
     * These light fields are the values the accessors return, stored as ARGB ints from
     * Color.parseColor.
     */
    private var mainLightColor: Int = 0
    private var lightLightColor: Int = 0
    private var actionLightColor: Int = 0
    private var fontLightColor: Int = 0

    /**
     * Dark counterparts are filled by every initColors branch alongside the light ones.
     */
    private var mainDarkColor: Int = 0
    private var lightDarkColor: Int = 0
    private var actionDarkColor: Int = 0
    private var fontDarkColor: Int = 0

    /**
     * Never unset after construction, because init always calls initColors and each of its
     * branches assigns this name.
     */
    lateinit var paletteName: String

    /**
     * Several themes share a palette; for example Sport and Beach map to "Orange", and Yellow maps
     * to "Yellow", which initColors handles in its final else branch.
     */
    init {
        when (theme) {
            EventBackgroundType.Blue -> initColors("Blue")
            EventBackgroundType.Pink, EventBackgroundType.City -> initColors("Pink")
            EventBackgroundType.Green, EventBackgroundType.Mountains -> initColors("Green")
            EventBackgroundType.Orange, EventBackgroundType.Sport, EventBackgroundType.Beach -> initColors("Orange")
            EventBackgroundType.Yellow -> initColors("Yellow")
            EventBackgroundType.Rural, EventBackgroundType.Purple -> initColors("Purple")
            else -> initColors("Blue")
        }
    }

    /**
     * Compares the name exactly and case-sensitively, so "blue" in lowercase does not match "Blue"
     * and takes the yellow branch. Each branch sets all eight colors and paletteName together, so
     * a later call fully replaces the previous palette.
     */
    fun initColors(color : String) {
        if (color == "Blue") {
            mainLightColor = Color.parseColor("#28AAD1")
            lightLightColor = Color.parseColor("#D8EFF6")
            actionLightColor = Color.parseColor("#28AAD1")
            fontLightColor = Color.parseColor("#333333")

            mainDarkColor = Color.parseColor("#150E56")
            lightDarkColor = Color.parseColor("#1597BB")
            actionDarkColor = Color.parseColor("#8FD6E1")
            fontDarkColor = Color.parseColor("#dfdfdf")

            paletteName = "Blue"
        } else if (color == "Pink") {
            mainLightColor = Color.parseColor("#FF94DE")
            lightLightColor = Color.parseColor("#FEE0F6")
            actionLightColor = Color.parseColor("#FC5BD2")
            fontLightColor = Color.parseColor("#333333")

            mainDarkColor = Color.parseColor("#790252")
            lightDarkColor = Color.parseColor("#AF0171")
            actionDarkColor = Color.parseColor("#E80F88")
            fontDarkColor = Color.parseColor("#dfdfdf")

            paletteName = "Pink"
        } else if (color == "Green") {
            mainLightColor = Color.parseColor("#39BC61")
            lightLightColor = Color.parseColor("#D4FAE3")
            actionLightColor = Color.parseColor("#33CC66")
            fontLightColor = Color.parseColor("#333333")

            mainDarkColor = Color.parseColor("#347378")
            lightDarkColor = Color.parseColor("#4b878c")
            actionDarkColor = Color.parseColor("#8dd6cd")
            fontDarkColor = Color.parseColor("#dfdfdf")

            paletteName = "Green"
        } else if (color == "Orange") {
            mainLightColor = Color.parseColor("#FFDC6A")
            lightLightColor = Color.parseColor("#FEF7CC")
            actionLightColor = Color.parseColor("#FFCD1C")
            fontLightColor = Color.parseColor("#333333")

            mainDarkColor = Color.parseColor("#B3541E")
            lightDarkColor = Color.parseColor("#E2703A")
            actionDarkColor = Color.parseColor("#9C3D54")
            fontDarkColor = Color.parseColor("#dfdfdf")

            paletteName = "Orange"
        } else if (color == "Purple") {
            mainLightColor = Color.parseColor("#E244A6")
            lightLightColor = Color.parseColor("#FFE3F8")
            actionLightColor = Color.parseColor("#FC5BD2")
            fontLightColor = Color.parseColor("#333333")

            mainDarkColor = Color.parseColor("#624F82")
            lightDarkColor = Color.parseColor("#9F73AB")
            actionDarkColor = Color.parseColor("#A3C7D6")
            fontDarkColor = Color.parseColor("#dfdfdf")

            paletteName = "Purple"
        } else {
            // Any other name falls back to the yellow palette
            mainLightColor = Color.parseColor("#FFCC33")
            lightLightColor = Color.parseColor("#FFE659")
            actionLightColor = Color.parseColor("#E28A24")
            fontLightColor = Color.parseColor("#333333")

            mainDarkColor = Color.parseColor("#C74B50")
            lightDarkColor = Color.parseColor("#D49B54")
            actionDarkColor = Color.parseColor("#FEC260")
            fontDarkColor = Color.parseColor("#dfdfdf")

            paletteName = "Yellow"
        }
    }

    /**
     * Masks uiMode with UI_MODE_NIGHT_MASK to test night mode; in either branch the value returned
     * is mainLightColor.
     */
    fun mainColor(c: Context) : Int {
        if ((c.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            return mainLightColor
        } else {
            return mainLightColor
        }
    }

    /**
     * Same night-mode test as mainColor; both branches return lightLightColor.
     */
    fun lightColor(c: Context) : Int {
        if ((c.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            return lightLightColor
        } else {
            return lightLightColor
        }
    }

    /**
     * Both branches of the night-mode test return actionLightColor.
     */
    fun actionColor(c: Context) : Int {
        if ((c.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            return actionLightColor
        } else {
            return actionLightColor
        }
    }

    /**
     * Every palette sets fontLightColor to the same gray, so this returns that gray whatever the
     * theme.
     */
    fun fontColor(c: Context) : Int {
        if ((c.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            return fontLightColor
        } else {
            return fontLightColor
        }
    }
}
