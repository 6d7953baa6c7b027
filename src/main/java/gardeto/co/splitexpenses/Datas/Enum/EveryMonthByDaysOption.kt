/*
 * Pairs a mutable Day with a RepeatMonthOption for the monthly by-day option.
 */
package gardeto.co.splitexpenses.Datas.Enum

class EveryMonthByDaysOption(day: Day, option: RepeatMonthOption) {
    var option: RepeatMonthOption
    var day : Day
    init {
        this.day = day
        this.option = option
    }
}
