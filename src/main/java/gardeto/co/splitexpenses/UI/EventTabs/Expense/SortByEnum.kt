/*
 * Holds the sort keys for expenses: by date or by category.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Expense

enum class SortByEnum {
    date,
    category
}
