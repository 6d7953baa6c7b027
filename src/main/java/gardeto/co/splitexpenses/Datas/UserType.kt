/*
 * Lists three types, user, expense and event, with no behaviour.
 */
package gardeto.co.splitexpenses.Datas

enum class  UserType{
        user,
        expense,
        event
}
