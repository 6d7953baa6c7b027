/*
 * Checks how ABFEvent splits an expense among those it is for and among those who paid, and how it
 * nets the expenses into balances. Each test builds expenses with the expense helper, which also
 * adds them to the shared event. It then reads per-person shares through consumed and paid, and
 * net positions through balances, always in the order a, b, c. JUnit makes a new instance for each
 * test, so every test starts with no expenses and its balances cover only its own.
 */
package gardeto.co.splitexpenses

import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The split and balance rules the expense jobs rest on, through ABFEvent's own functions, on an event
 * with a (2 people), b and c (1 each). Amounts are in the event currency.
 */
@RunWith(RobolectricTestRunner::class)
class SplitRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val ids = listOf("a", "b", "c")
    /**
     * Weights 2, 1 and 1 give a total of 4, so an equal split of 100 among all three is 50, 25 and
     * 25.
     */
    private val event = ABFEvent(app).apply {
        ids.zip(listOf(2.0, 1.0, 1.0)).forEach { (id, w) -> users.add(ABFUser(app).apply { id_firebase = id; name = id; number_people = w }) }
    }

    /**
     * By default a pays and all three benefit. Ids run e0, e1 and so on from the count already
     * added, and each expense joins the event at once, so later balances include it. The more
     * block runs last and can set the advanced splits.
     */
    private fun expense(amount: Double, paidBy: List<String> = listOf("a"), forWhom: List<String> = ids, more: ABFExpense.() -> Unit = {}) =
        ABFExpense(app).apply {
            id_firebase = "e" + event.expenses.size; amountEntry = amount
            paying_by_user.addAll(paidBy); paid_for_user.addAll(forWhom); more()
        }.also { event.expenses.add(it) }

    private fun consumed(e: ABFExpense) = ids.map { event.getShareAmountPaidForUser(event.getUser(it)!!, e, true) }
    private fun paid(e: ABFExpense) = ids.map { event.getShareAmountPayingByUser(event.getUser(it)!!, e, true) }
    private fun balances() = ids.map { event.getBalance(event.getUser(it)!!) }

    @Test
    fun anEqualSplitFollowsEachPersonsWeight() {
        val dinner = expense(100.0)
        assertEquals(listOf(50.0, 25.0, 25.0), consumed(dinner))
        assertEquals(listOf(0.0, 50.0, 50.0), consumed(expense(100.0, forWhom = listOf("b", "c"))))
        // Payers are split by weight too: a and b weigh 2 and 1, so 90 becomes 60 and 30.
        assertEquals(listOf(60.0, 30.0, 0.0), paid(expense(90.0, paidBy = listOf("a", "b"))))
        // A balance is what was paid minus what was consumed. a paid 260 against 50+0+45, giving
        // 165; b paid 30 against 25+50+22.5; c paid nothing against the same 97.5.
        assertEquals(listOf(165.0, -67.5, -97.5), balances())
        assertTrue(event.expenses.all { event.checkExpense(it) })
    }

    @Test
    fun exactAmountsLeaveTheRestToTheOthersByWeightAndMustAddUp() {
        // Type 1 means exact amounts: b takes 40, and the other 60 goes to a and c by weight, 2 to
        // 1, so 40 and 20.
        val boat = expense(100.0) { paid_for_user_advanced = hashMapOf("b" to 40.0, "type" to 1.0) }
        assertEquals(listOf(40.0, 40.0, 20.0), consumed(boat))
        // The pair is the amount left over (60) and the weight left to carry it (a's 2 plus c's
        // 1).
        assertEquals(Pair(60.0, 3.0), event.leftForExpense(boat, ids, boat.paid_for_user_advanced))
        assertEquals(listOf(60.0, -40.0, -20.0), balances())
        val wrong = hashMapOf("a" to 50.0, "b" to 30.0, "c" to 10.0, "type" to 1.0)
        // Every person has an exact amount, but they add up to only 90, so 10 is left with no
        // weight to take it.
        assertEquals(Pair(10.0, 0.0), event.leftForExpense(boat, ids, wrong))
        expense(100.0) { paid_for_user_advanced = wrong }
        assertFalse(event.checkExpense(event.expenses.last()))
        // One unbalanced expense turns every balance into NaN, not only those of its own people.
        assertTrue(balances().all { it.isNaN() })
    }

    @Test
    fun percentagesSplitTheAmountAndTheRestGoesByWeight() {
        // Type 2 means percentages: a takes 50% of 80, and the other 40 is split between b and c
        // by weight.
        val taxi = expense(80.0) { paid_for_user_advanced = hashMapOf("a" to 50.0, "type" to 2.0) }
        assertEquals(listOf(40.0, 20.0, 20.0), consumed(taxi))
        // Here the amount left over is in percent: 50 of the 100, for a weight of 2.
        assertEquals(Pair(50.0, 2.0), event.leftForExpense(taxi, ids, taxi.paid_for_user_advanced))
        assertTrue(event.checkExpense(taxi))
    }

    @Test
    fun sharesSplitTheAmountWithTheWeightAsTheShareOfThoseLeftOut() {
        // Type 3 means shares. c is not listed, so it keeps its weight 1 as its share, while a's
        // listed 1 replaces its weight 2; 90 over shares 1, 2 and 1 gives 22.5, 45 and 22.5.
        val flat = expense(90.0) { paid_for_user_advanced = hashMapOf("a" to 1.0, "b" to 2.0, "type" to 3.0) }
        assertEquals(listOf(22.5, 45.0, 22.5), consumed(flat))
        // With shares nothing is left over, so both values are zero.
        assertEquals(Pair(0.0, 0.0), event.leftForExpense(flat, ids, flat.paid_for_user_advanced))
        assertTrue(event.checkExpense(flat))
    }

    @Test
    fun payersSplitByPercentageOrByAmount() {
        val byPercent = expense(50.0, listOf("a", "b")) { paying_by_user_advanced = hashMapOf("a" to 60.0, "b" to 40.0, "type" to 2.0) }
        assertEquals(listOf(30.0, 20.0, 0.0), paid(byPercent))
        // a pays exactly 10, and b, the only other payer, pays the remaining 40.
        val byAmount = expense(50.0, listOf("a", "b")) { paying_by_user_advanced = hashMapOf("a" to 10.0, "type" to 1.0) }
        assertEquals(listOf(10.0, 40.0, 0.0), paid(byAmount))
        assertTrue(event.checkExpense(byPercent) && event.checkExpense(byAmount))
        // Each 50 costs a 25 and costs b and c 12.5 each. a paid 40 against 50, b paid 60 against
        // 25, and c paid nothing against 25.
        assertEquals(listOf(-10.0, 35.0, -25.0), balances())
    }

    @Test
    fun paybacksSettleBalancesButAreNoSpending() {
        expense(100.0)
        // b pays a back 25, which counts as b paying and a consuming; b moves from -25 to 0 and a
        // from 50 to 25.
        val payback = expense(25.0, listOf("b"), listOf("a")) { payback = true }
        assertEquals(listOf(25.0, 0.0, -25.0), balances())
        // The payback is left out of the total spend.
        assertEquals(100.0, event.getTotalSpend(), 0.0)
        val b = event.getUser("b")!!
        // Passing false leaves paybacks out of what b paid; the default counts them.
        assertEquals(listOf(0.0, 25.0), listOf(event.getPayedExpense(b, false), event.getPayedExpense(b)))
        assertEquals(listOf(payback), event.getPaybackSendExpense(b))
        assertEquals(listOf(payback), event.getPaybackReceivedExpense(event.getUser("a")!!))
    }

    @Test
    fun anotherCurrencyCountsAtItsRate() {
        val souvenir = expense(20.0) { currencySymbol = "USD"; rate = 1.5 }
        // amount is the entry times the rate, 20 × 1.5 = 30, and the shares and balances use that
        // figure.
        assertEquals(30.0, souvenir.amount, 0.0)
        assertEquals(listOf(15.0, 7.5, 7.5), consumed(souvenir))
        assertEquals(listOf(15.0, -7.5, -7.5), balances())
    }
}
