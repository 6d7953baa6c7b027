/*
 * Holds a read-only week value and a mutable Day for the fortnightly option.
 */
package gardeto.co.splitexpenses.Datas.Enum

class FortnightlyOption(day: Day, weekValue: Int) {
    val weekValue: Int
    var day : Day
    init {
        this.weekValue =weekValue
        this.day = day
    }
}
