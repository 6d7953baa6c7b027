/*
 * Orders users by name ignoring case, by comparing the lowercased names.
 */
package gardeto.co.splitexpenses.Datas

class SimpleBalanceForEventByNameComparator : Comparator<ABFUser> {
    override fun compare(lhs: ABFUser, rhs: ABFUser): Int {
        return compareValues(lhs.name.lowercase(), rhs.name.lowercase())
    }
}
