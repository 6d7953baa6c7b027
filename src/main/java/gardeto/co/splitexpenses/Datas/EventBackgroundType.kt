/*
 * Describes an event's background as eleven entries: five scenes followed by six colours. Each
 * entry maps to a localized title, a raw string for storage, an icon and a background name. The
 * companion reads a type back either from a displayed title or from a stored raw string. Stored
 * values always come back as colours, because initFromDB turns each old scene into a matching
 * colour. listValues and titles give the colour choices as two lists in the same order.
 */
package gardeto.co.splitexpenses.Datas

import android.content.Context
import android.graphics.drawable.Drawable

// Type du fond d'écran
enum class EventBackgroundType {
    /**
     * Beach to Sport are the scene entries; none of them is ever returned by initFromDB or offered
     * by listValues.
     */
    Beach,
    City,
    Rural,
    Mountains,
    Sport,
    Purple,
    Green,
    Pink,
    Orange,
    Blue,
    Yellow;

    /**
     * Each entry passes its own lower-case key with the context to localized; value() in the
     * companion reverses this by comparing against the same keys.
     */
    fun title(c: Context): String = when (this) {
        Beach -> localized("beach", c)
        City -> localized("city", c)
        Rural -> localized("rural", c)
        Sport -> localized("sport", c)
        Mountains -> localized("mountains", c)
        Purple -> localized("purple", c)
        Green -> localized("green", c)
        Pink -> localized("pink", c)
        Orange -> localized("orange", c)
        Blue -> localized("blue", c)
        Yellow -> localized("yellow", c)
    }

    // Raw Value
    fun rawValue(): String = when (this) {
        // Scenes give lower-case raw values and colours give capitalised ones; initFromDB ignores
        // case, so both read back, but a scene returns as its colour, for example Beach writes
        // "beach" and reads back as Blue.
        Beach -> "beach"
        City -> "city"
        Rural -> "rural"
        Sport -> "sport"
        Mountains -> "mountains"
        Purple -> "Purple"
        Green -> "Green"
        Pink -> "Pink"
        Orange -> "Orange"
        Blue -> "Blue"
        Yellow -> "Yellow"
    }

    // image view
    fun icon(c: Context): Drawable? = when (this) {
        Beach -> Tools.getImageResource(c, "beach_icon")
        City -> Tools.getImageResource(c, "city_icon")
        Rural -> Tools.getImageResource(c, "rural_icon")
        Sport -> Tools.getImageResource(c, "sport_icon")
        Mountains -> Tools.getImageResource(c, "mountain_icon")
        // The colour entries reuse scene icons: Purple and Yellow take rural_icon, Green
        // mountain_icon, Pink city_icon, Orange sport_icon and Blue beach_icon. Apart from Yellow,
        // these follow the same scene-to-colour pairs that initFromDB applies.
        Purple -> Tools.getImageResource(c, "rural_icon")
        Green -> Tools.getImageResource(c, "mountain_icon")
        Pink -> Tools.getImageResource(c, "city_icon")
        Orange -> Tools.getImageResource(c, "sport_icon")
        Blue -> Tools.getImageResource(c, "beach_icon")
        Yellow -> Tools.getImageResource(c, "rural_icon")
    }

    // Background
    fun background(c: Context): String = when (this) {
        // The context is not read here; only scene entries get a non-empty name, and every colour
        // entry returns an empty string.
        Beach -> "beach"
        City -> "city"
        Rural -> "rural"
        Sport -> "sport"
        Mountains -> "moutains"
        Purple -> ""
        Green -> ""
        Pink -> ""
        Orange -> ""
        Blue -> ""
        Yellow -> ""
    }

    companion object {
        // Retrouver le type à partir de son titre traduit
        fun value(c: Context, title: String): EventBackgroundType =
                if (title.equals(localized("beach", c), true)) {
                    // Titles are tested in a fixed order, ignoring case, and the first match wins,
                    // so two keys that localize to the same text resolve to the earlier one. For
                    // example, "CITY" matches when localized("city") gives "City" and returns
                    // City.
                    Beach
                } else {
                    if (title.equals(localized("city", c), true)) {
                        City
                    } else {
                        if (title.equals(localized("rural", c), true)) {
                            Rural
                        } else {
                            if (title.equals(localized("sport", c), true)) {
                                Sport
                            } else {
                                if (title.equals(localized("purple", c), true)) {
                                    Purple
                                } else {
                                    if (title.equals(localized("blue", c), true)) {
                                        Blue
                                    } else {
                                        if (title.equals(localized("pink", c), true)) {
                                            Pink
                                        } else {
                                            if (title.equals(localized("orange", c), true)) {
                                                Orange
                                            } else {
                                                if (title.equals(localized("green", c), true)) {
                                                    Green
                                                } else {
                                                    if (title.equals(localized("yellow", c), true)) {
                                                        Yellow
                                                    } else {
                                                        // Mountains is tested last, after all the colours,
                                                        // and any title that matches no key falls back to
                                                        // Beach.
                                                        if (title.equals(localized("mountains", c), true)) Mountains else Beach
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

        // Les anciennes valeurs sont converties vers les couleurs
        fun initFromDB(rawTitle: String): EventBackgroundType =
                if (rawTitle.equals("beach", true) || rawTitle.equals("Blue", true)) {
                    // Both the scene name and the colour name are accepted, ignoring case, so
                    // "SPORT" and "orange" both give Orange.
                    Blue
                } else {
                    if (rawTitle.equals("city", true) || rawTitle.equals("Pink", true)) {
                        Pink
                    } else {
                        if (rawTitle.equals("rural", true) || rawTitle.equals("Purple", true)) {
                            Purple
                        } else {
                            if (rawTitle.equals("sport", true) || rawTitle.equals("Orange", true)) {
                                Orange
                            } else {
                                if (rawTitle.equals("mountains", true) || rawTitle.equals("Green", true)) {
                                    Green
                                } else {
                                    if (rawTitle.equals("Yellow", true)) {
                                        Yellow
                                    } else {
                                        // Any string that matches none of the names, such as
                                        // "Red", becomes Purple.
                                        Purple
                                    }
                                }
                            }
                        }
                    }
                }

        /**
         * The six colours are listed in the same order as titles(), so index i of one list pairs
         * with index i of the other.
         */
        fun listValues(): ArrayList<EventBackgroundType> = arrayListOf(Purple, Green, Pink, Orange, Blue, Yellow)

        /**
         * Keep this order in step with listValues(); a title chosen at some index maps back
         * through that same index, or through value().
         */
        internal fun titles(c: Context): ArrayList<String> = arrayListOf(localized("purple", c), localized("green", c), localized("pink", c), localized("orange", c), localized("blue", c), localized("yellow", c))
    }
}
