/*
 * Builds an HTML report of an event as one string, ready to share by mail. createHTML appends, in
 * order: a header with the event name, a share link (saved on the event as a side effect), the
 * list of users, the overall settlement list, one section per user, and a footer. Settlement rows
 * come from either the simple or the full balance, chosen by simpleBalance. The same filtered list
 * feeds both the summary and the per-user sections. Names and comments supplied by users are
 * escaped through htmlText before they are inserted.
 */
package gardeto.co.splitexpenses.Datas

import android.content.Context
import android.text.TextUtils

import java.util.Locale

import kotlin.math.max

import unnamed.Invite

/**
 * Escapes HTML special characters of value.toString(), so a null value renders as the text "null".
 */
private fun htmlText(value: Any?): String = TextUtils.htmlEncode(value.toString())

fun ABFEvent.createHTML(c: Context, simpleBalance: Boolean = false) : String {
    // Any language outside the five listed falls back to "en" and is then uppercased: a device in
    // "pt" gives "EN" and flagImage "logoEN.jpg", and one in "fr" gives "logoFR.jpg".
    val lang = Locale.getDefault().language.let { if (it != "en" && it != "de" && it != "fr" && it != "it" && it != "es") "en" else it}.uppercase(Locale.getDefault())
    val flagImage = "logo$lang.jpg"

    // HTML as String
    var htmlString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" "
    htmlString += "/>            <title>$id_firebase</title>        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/> </head>"
    htmlString += "<html ><body>"
    htmlString += "<div id=\"root_img\" style=\"background-color:white; padding-top: 0px; padding-bottom: 0px; margin-right: 0px; margin-left: 0px;\">"
    htmlString += "<div id=\"purple_bg\" style=\"background-color:#736f91; padding-top: 20px; padding-bottom: 20px; margin-right: 0px; margin-left: 0px;\">"
    htmlString += "<div id=\"main_view\" style=\"background-color:white; padding-top: 10px; padding-bottom: 10px; margin-right: 10px; margin-left: 10px;\">"
    htmlString += "<div style=\"padding-top: 10px; padding-bottom: 10px; margin-right: 10px; margin-left: 10px;\">"

    //start of mail
    htmlString += "<div style=\"text-align:center\" ><img src='${FirebaseTools.kURLWeb}icon.png' width='50' height='50'></div>"
    htmlString += "<div style=\"text-align:center\" ><h1><p style=\"color:#E28A24; text-align:center\">Banana Split</p></h1></div>"
    htmlString += "<br/><table style='width: 100%;'>"
    htmlString += "<tr><td style=\"text-align:left\"><a href=\"https://itunes.apple.com/us/app/accounts-between-friends-who-owes-what-to-whom/id497258676?mt=8\">"
    htmlString += "<img src='${FirebaseTools.kURLWeb}appstore.png' height='50'></a></td>"
    htmlString += "<td style=\"text-align:left\"><a href=\"https://play.google.com/store/apps/details?id=gardeto.co.splitexpenses\">"
    htmlString += "<img src='${FirebaseTools.kURLWeb}playstore.png' height='50'></a></td></tr>"
    htmlString += "</table>"
    htmlString += "<h1><p style=\"color:#736f91; text-align:center\">"
    	htmlString += "<br>" + htmlText(name)
    	htmlString += "</p></h1>"

    //see event

    htmlString += "<h2>"
            // Seconds since the epoch as text, so 1234567 ms gives "1234". The same value goes
            // into the link and into saveSharingLink, so every call to createHTML also saves a
            // link.
            val time = (System.currentTimeMillis()/1000).toString()
            val url = Invite.getShareLink(id_firebase, name,time)
            saveSharingLink(time, url, null)
            htmlString += "<p style=\"text-align:center\"\"><a href=" + url + ">" + "See that on the app".localized(c) + "</a></p>"
    htmlString += "</h2>"
    //users
    htmlString += "<p>" + "Users".localized(c) + ": "
        // first keeps the comma off the first name. Each name links to the anchor with the same
        // id_firebase that is given to that user's div in the account details below.
        var first = true
        for (u in users) {
            if(first) {
                htmlString += "<a href=#" + u.id_firebase + ">" + htmlText(u.name) + "</a>"
                first = false
            } else
                htmlString += ", <a href=#" + u.id_firebase + ">" + htmlText(u.name) + "</a>"
        }
    htmlString += "</p>"

    //watch if payment exist
    val balanceForEvent = if (simpleBalance) simpleBalanceForEvent() else this.balanceForEvent(true)
    var finalBalanceArray = arrayListOf<Triple<String, String, Double>>()

    // Flattens the map into (first id, second id, amount) triples in iteration order.
    val preparedBalanceArray = arrayListOf<Triple<String, String, Double>>()
    //just prepare here the balance of event
    for (elt in balanceForEvent) {
        val userId = elt.key
        for (userBalance in elt.value) {
            preparedBalanceArray.add(Triple(userId, userBalance.id_firebase, userBalance.amount))
        }
    }
    //now we check if we should add the prepared balance of event (is new payments ar duplicate?)
    for (elt in preparedBalanceArray) {
        val user_A = elt.first
        val user_B = elt.second
        val amount = elt.third
        var contains = false
        for (e in finalBalanceArray) {
            if ((e.first == user_B && e.second == user_A) || (e.first == user_A && e.second == user_B)) {
                contains = true
            }
        }
        if (!contains || simpleBalance) {
            //ok we don't have to merge
            if (amount > 0) {
                finalBalanceArray.add(Triple(user_A, user_B, amount))
            }

        }
    }
    htmlString += "<h2><p style=\"color:#736f91\">" + "bilan".localized(c) + ": " + "</h2>"

    // Summary: one line per kept triple. x_owes_y takes the first id's user name, then the
    // second's, and the formatted amount follows.
    for (triple in finalBalanceArray) {
        val amount = triple.third
        val user_A = htmlText(getUser(triple.first)?.name!!.capitalize())
        val user_B = htmlText(getUser(triple.second)?.name!!.capitalize())

        var text = "x_owes_y".localizedWithFormat(c, mutableListOf(user_A, user_B))
        text += ": " + CurrencyManager.sharedInstance.getString(amount, currency, true)

        htmlString += text + "<br/>"
    }

    //account details

    htmlString += "<h2><p style=\"color:#736f91\">"
        htmlString += "account_details".localized(c)
        htmlString += "</p></h2>"

    // Walks users in reverse order of userSortedByBalance. Each section is a table headed by the
    // user's name and balance, followed by every kept triple that involves the user, the two
    // totals, and a two-column expense list.
    for (user in userSortedByBalance.reversed()) {
        //balance
        val balance = getBalance(user)
        val balanceStr = "Balance".localized(c) + ": " + CurrencyManager.sharedInstance.getString(balance, currency, false)

        // payingExpense feeds the left column and its payed_for total; sharedExpense feeds the
        // right column and its spend_on total.
        val expenses = getArraySharedExpensesAndPayedExpenses(user)
        val sharedExpenses = expenses.sharedExpense
        val payedExpense = expenses.payingExpense

        //info of user
        htmlString += "<div id=" + user.id_firebase + ">"
        htmlString += "<table style='width: 100%;'>"
            htmlString += "<tr><td colspan=\"2\">"
                htmlString += "<h3><p style=\"color:#46446a\">"
                    htmlString += htmlText(user.name) + "<br/>" + balanceStr
                htmlString += "</p></h3>"
        htmlString += "</td>"
            htmlString += "</tr>"
            //balance
            for (balanceItem in finalBalanceArray) {
                if (balanceItem.first == user.id_firebase || balanceItem.second == user.id_firebase) {
                    val user_A = htmlText(getUser(balanceItem.first)?.name!!.capitalize())
                    val user_B = htmlText(getUser(balanceItem.second)?.name!!.capitalize())
                    val sentenceX_Y = "x_owes_y".localizedWithFormat(c, mutableListOf(user_A, user_B))
                    var text = sentenceX_Y + ": " + CurrencyManager.sharedInstance.getString(balanceItem.third, currency, true)
                    htmlString += "<tr><td colspan=\"2\">$text</td></tr>"
                }
            }
            //sep
            htmlString += "<tr><td colspan=\"2\">&nbsp;&nbsp;</td></tr>"
        // The totals use the same per-expense share functions as the rows below, so each total
        // equals the sum of its column's amounts.
        val totalShare = sharedExpenses.sumOf { getShareAmountPaidForUser(user, it, true) }

        val totalToPay = payedExpense.sumOf { getShareAmountPayingByUser(user, it, true) }

        htmlString += "<tr>"
            htmlString += "<td style='width: 50%; background-color:#d64c4e; color: white;'>" +
                    htmlText(user.name) + " " + "payed_for".localized(c, CurrencyManager.sharedInstance.getString(totalToPay,currency, true)).lowercase(Locale.getDefault()) +
                    "</td>"
        htmlString += "<td style='width: 50%; background-color:#99cd3b; color: white;'>" +
                htmlText(user.name) + " " + "spend_on".localized(c, CurrencyManager.sharedInstance.getString(totalShare,currency, true)).lowercase(Locale.getDefault()) +
                "</td>"
        htmlString += "</tr>"
        //expense (begin)
        for (i in 0 until max(sharedExpenses.size,payedExpense.size)) {
            htmlString += "<tr >"
                    if (i < payedExpense.size) {
                        val exp = payedExpense[i]
                        val locTotalToPay = getShareAmountPayingByUser(user, exp, true)
                        htmlString += "<td style='width: 50%;'>" +  CurrencyManager.sharedInstance.getString(locTotalToPay,currency, true) + " - " + htmlText(exp.comment) + "</td>"
                    } else {
                        htmlString += "<td></td>"
                    }
            if (i < sharedExpenses.size) {
                val exp = sharedExpenses[i]
                val locTotalToShare = getShareAmountPaidForUser(user, exp, true)
                htmlString += "<td style='width: 50%;'>" +  CurrencyManager.sharedInstance.getString(locTotalToShare,currency, true) + " - " + htmlText(exp.comment) + "</td>"
            } else {
                htmlString += "<td></td>"
            }
            htmlString += "</tr>"
        }

        htmlString += "</table>"
        htmlString += "</div>"
        htmlString += "<br/><hr style='width: 50%; border-top: 3px dotted #bbb;'>"
    }
    //footer
    htmlString += "<p style=\"align=center\">"
        htmlString += "This account was made with this app:".localized(c) + "<br><br>"
    htmlString += "</p>"
    htmlString += "<table style='width: 100%;'>"
        htmlString += "<tr><td><img src='${FirebaseTools.kURLWeb}icon.png' width='50' height='50'> <img src='${FirebaseTools.kURLWeb}${flagImage}' height='50'></td></tr>"

        htmlString += "<tr><td style=\"text-align:left\"><a href=\"https://itunes.apple.com/us/app/accounts-between-friends-who-owes-what-to-whom/id497258676?mt=8\">"
        htmlString += "<img src='${FirebaseTools.kURLWeb}appstore.png' height='50'></a></td>"
        htmlString += "<tr><td style=\"text-align:left\"><a href=\"https://play.google.com/store/apps/details?id=gardeto.co.splitexpenses\">"
        htmlString += "<img src='${FirebaseTools.kURLWeb}playstore.png' height='50'></a></td>"
    htmlString += "</table>"
    htmlString += "</div></div></div></body></html>"

    //end of mail

    return htmlString
}

/**
 * Returns the same HTML as createHTML with the full balance, since simpleBalance keeps its false
 * default.
 */
fun ABFEvent.createHtmlFile(c: Context) : String {

    return this.createHTML(c)
}
