/*
 * Orders users by name, comparing names case-sensitively.
 */
package gardeto.co.splitexpenses.Datas

class BalanceForEventByNameComparator : Comparator<ABFUser> {
    override fun compare(lhs: ABFUser, rhs: ABFUser): Int {
        return compareValues(lhs.name, rhs.name)
    }
}
