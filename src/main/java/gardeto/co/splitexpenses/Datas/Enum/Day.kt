/*
 * Defines the seven weekdays plus a Weekend entry, and converts them to java.time days,
 * Calendar-style numbers, localized labels and following days. The companion keeps one shared
 * mutable list, allDays, which values() rotates in place so that it starts on the locale's first
 * day of the week. That rotation persists, so day() and every later caller see the reordered list.
 * Weekend acts as Saturday in getDay, counts as after the weekdays in compare, and leads to Monday
 * in nextDay.
 */
package gardeto.co.splitexpenses.Datas.Enum

import android.content.Context

import com.orhanobut.hawk.Hawk

import java.time.DayOfWeek
import java.util.Calendar
import java.util.Locale

import org.joda.time.DateTime

import gardeto.co.splitexpenses.Datas.localized

/**
 * valueDay is the English name of the day. It is the basis for equal, compare and intValue, and it
 * is also the resource name used for localization.
 */
enum class Day(val valueDay: String) {
    Monday("Monday") ,
    Tuesday("Tuesday"),
    Wednesday("Wednesday"),
    Thursday("Thursday"),
    Friday("Friday"),
    Saturday("Saturday"),
    Sunday("Sunday"),
    Weekend("Weekend");

    /**
     * Weekend has no java.time counterpart, so it falls through to SATURDAY.
     */
    fun getDay(): DayOfWeek {
        return when (this) {
            Monday -> DayOfWeek.MONDAY
            Tuesday -> DayOfWeek.TUESDAY
            Wednesday -> DayOfWeek.WEDNESDAY
            Thursday -> DayOfWeek.THURSDAY
            Friday -> DayOfWeek.FRIDAY
            Saturday -> DayOfWeek.SATURDAY
            Sunday -> DayOfWeek.SUNDAY
            else -> DayOfWeek.SATURDAY
        }
    }

    fun rawValue(): String {
        return this.valueDay
    }

    /**
     * valueDay is looked up as a string resource name. If no such resource exists, the English
     * name comes back unchanged.
     */
    fun getDescription(c: Context): String {
        return this.valueDay.localized(c)
    }


    /**
     * Every valueDay is distinct, so this is true only for the same constant.
     */
    fun equal(other: Day): Boolean{
        return this.valueDay == other.valueDay
    }

    /**
     * Returns true when day2 falls strictly earlier than this day in a Monday-first week, and
     * false for the same day. For example, Friday.compare(Tuesday) is true and
     * Tuesday.compare(Friday) is false. For Weekend, Monday through Friday count as earlier, but
     * Saturday and Sunday do not.
     */
    fun compare(day2: Day): Boolean {
        return when (this.valueDay) {
            Day.Monday.valueDay -> {
                false
            }
            Day.Tuesday.valueDay -> {
                day2.valueDay == Day.Monday.valueDay
            }
            Day.Wednesday.valueDay -> {
                day2.valueDay == Day.Monday.valueDay || day2.valueDay == Day.Tuesday.valueDay
            }
            Day.Thursday.valueDay -> {
                day2.valueDay == Day.Monday.valueDay || day2.valueDay == Day.Tuesday.valueDay || day2.valueDay == Day.Wednesday.valueDay
            }
            Day.Friday.valueDay -> {
                day2.valueDay == Day.Monday.valueDay || day2.valueDay == Day.Tuesday.valueDay || day2.valueDay == Day.Wednesday.valueDay || day2.valueDay == Day.Thursday.valueDay
            }
            Day.Saturday.valueDay -> {
                day2.valueDay == Day.Monday.valueDay || day2.valueDay == Day.Tuesday.valueDay || day2.valueDay == Day.Wednesday.valueDay || day2.valueDay == Day.Thursday.valueDay || day2.valueDay == Day.Friday.valueDay
            }
            Day.Sunday.valueDay -> {
                day2.valueDay == Day.Saturday.valueDay || day2.valueDay == Day.Monday.valueDay || day2.valueDay == Day.Tuesday.valueDay || day2.valueDay == Day.Wednesday.valueDay || day2.valueDay == Day.Thursday.valueDay || day2.valueDay == Day.Friday.valueDay
            }
            Day.Weekend.valueDay -> {
                day2.valueDay == Day.Monday.valueDay || day2.valueDay == Day.Tuesday.valueDay || day2.valueDay == Day.Wednesday.valueDay || day2.valueDay == Day.Thursday.valueDay || day2.valueDay == Day.Friday.valueDay
            }
            else -> false
        }
    }

    /**
     * The numbers follow Calendar's DAY_OF_WEEK, with Sunday 1 through Friday 6. Saturday is 0
     * rather than 7, which lets it be matched against firstDayOfWeek % 7, and Weekend is 8.
     */
    fun intValue(): Int {
        return when (this.valueDay) {
            Day.Monday.valueDay -> {
                2
            }
            Day.Tuesday.valueDay -> {
                3
            }
            Day.Wednesday.valueDay -> {
                4
            }
            Day.Thursday.valueDay -> {
                5
            }
            Day.Friday.valueDay -> {
                6
            }
            Day.Saturday.valueDay -> {
                0
            }
            Day.Weekend.valueDay -> {
                8
            }
            Day.Sunday.valueDay -> {
                1
            }
            else -> 2
        }
    }

    /**
     * Sunday wraps to Monday, and Weekend also leads to Monday.
     */
    fun nextDay(): Day {

        return when (this.valueDay) {
            Day.Monday.valueDay -> {
                Tuesday
            }
            Day.Tuesday.valueDay -> {
                Wednesday
            }
            Day.Wednesday.valueDay -> {
                Thursday
            }
            Day.Thursday.valueDay -> {
                Friday
            }
            Day.Friday.valueDay -> {
                Saturday
            }
            Day.Saturday.valueDay -> {
                Sunday
            }
            Day.Sunday.valueDay -> {
                Monday
            }
            Day.Weekend.valueDay -> {
                Monday
            }
            else -> Monday
        }
    }

    companion object {
         /**
          * This list is shared and is reordered by values(), so its order depends on whether
          * values() has already run.
          */
         var allDays = mutableListOf(Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday, Weekend)

        /**
         * A null value for all is treated like false, which filters the days through Hawk. When
         * all is true, the rotated shared list itself is returned.
         */
        fun values(c: Context, all: Boolean? = false): List<Day> {

             // Rotate the list until it starts with the locale's first day of the week
             // Calendar numbers Saturday 7, which intValue gives as 0.
             while (allDays[0].intValue() != Calendar.getInstance().firstDayOfWeek % 7) {
                // Each pass moves the last entry to the front. With Sunday as the first day,
                // Weekend and then Sunday move up, giving Sunday, Weekend, Monday … Saturday.
                allDays.add(0, allDays.last())
                 allDays.removeAt(allDays.lastIndex)
            }
            if (all == true) {
                return allDays

            } else {
                val days: MutableList<Day> = mutableListOf()
                allDays.forEach {
                    // A day is kept only when Hawk holds true under its localized description plus
                    // "Value", so the key differs with the device language.
                    if (Hawk.get(it.getDescription(c) + "Value") as Boolean) {
                        days.add(it)
                    }
                }
                return days
            }
        }

         /**
          * 7 is also accepted as Saturday, matching Calendar.SATURDAY. A number that matches
          * nothing returns whichever day allDays currently starts with.
          */
         fun day(fromInt: Int): Day {
            return allDays.firstOrNull {
                it.intValue() == fromInt || (fromInt == 7 && it.intValue() == 0)
            } ?: allDays[0]
        }

         /**
          * Matches on Joda's English day name, and any name not matched returns Monday.
          */
         fun getDayFrom(date: DateTime): Day {

            val dayOfWeek = date.dayOfWeek()
            val dayName = dayOfWeek.getAsText(Locale.ENGLISH)

            when (dayName) {
                "Monday" -> {

                    return Day.Monday
                }
                "Tuesday" -> {

                    return Day.Tuesday
                }
                "Wednesday" -> {

                    return Day.Wednesday
                }
                "Thursday" -> {

                    return Day.Thursday
                }
                "Friday" -> {

                    return Day.Friday
                }
                "Weekend" -> {

                    return Day.Weekend
                }
                "Saturday" -> {

                    return Day.Saturday
                }
                "Sunday" -> {

                    return Day.Sunday
                }
            }
            return Day.Monday
        }
    }
}
