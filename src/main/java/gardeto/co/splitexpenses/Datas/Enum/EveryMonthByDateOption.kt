/*
 * Wraps one mutable Joda DateTime for the every-month-by-date option.
 */
package gardeto.co.splitexpenses.Datas.Enum

import org.joda.time.DateTime

class EveryMonthByDateOption(date: DateTime) {
    var date: DateTime
    init {
        this.date = date
    }
}
