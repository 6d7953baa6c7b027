/*
 * Orders expenses by date in ascending order, earliest first, using compareValues.
 */
package gardeto.co.splitexpenses.Datas

class SimpleBalanceForEventByDateComparator: Comparator<ABFExpense> {
    override fun compare(lhs: ABFExpense, rhs: ABFExpense): Int {
        return compareValues(lhs.date, rhs.date)
    }
}
