/*
 * Plain holder pairing a user's id_firebase with a Double amount.
 */
package gardeto.co.splitexpenses.Datas

class ABFUserBalance(var id_firebase: String,  var amount: Double)
