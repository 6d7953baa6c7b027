/*
 * Holds one read-only Joda DateTime for the no-repeat option.
 */
package gardeto.co.splitexpenses.Datas.Enum

import org.joda.time.DateTime

class NoRepeatOption(date: DateTime) {

    val date : DateTime
    init {
        this.date = date
    }
}
