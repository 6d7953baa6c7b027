package unnamed

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date texts: the one fixed format dates are stored in the database with (UTC, to the millisecond),
 * and the short forms the screens show.
 */
class DateFunction {
    companion object {
        val sharedInstance = DateFunction()
    }

    private fun firebaseFormat(): SimpleDateFormat {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format
    }

    fun toFirebase(date: Date): String = firebaseFormat().format(date)

    // null when the text is not in the stored format
    fun fromFirebase(value: String): Date? = try {
        firebaseFormat().parse(value)
    } catch (e: ParseException) {
        null
    }

    fun shortDateToDisplay(date: Date): String = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date)

    fun veryShortDateToDisplay(date: Date): String = SimpleDateFormat("dd/MM", Locale.getDefault()).format(date)

    // the day of the month
    fun day(date: Date): String = SimpleDateFormat("d", Locale.getDefault()).format(date)
}
