/*
 * Holds one Day, fixed at construction, for the weekly option.
 */
package gardeto.co.splitexpenses.Datas.Enum

class EveryWeekOption(day: Day) {
    val day :Day
    init {
        this.day = day
    }
}
