/*
 * Orders expenses newest first by passing rhs before lhs to compareValues.
 */
package gardeto.co.splitexpenses.Datas

class SortExpensesByDateDescComparator : Comparator<ABFExpense> {
    override fun compare(lhs: ABFExpense, rhs: ABFExpense): Int {
        return compareValues(rhs.date, lhs.date)
    }
}
