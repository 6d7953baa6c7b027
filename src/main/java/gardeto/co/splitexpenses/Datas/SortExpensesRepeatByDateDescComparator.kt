/*
 * Orders expenses by date in descending order, newest first, by comparing rhs before lhs.
 */
package gardeto.co.splitexpenses.Datas

class SortExpensesRepeatByDateDescComparator : Comparator<ABFExpense> {
    override fun compare(lhs: ABFExpense, rhs: ABFExpense): Int {
        return compareValues(rhs.date, lhs.date)
    }
}
