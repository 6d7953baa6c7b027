/*
 * Checks the balance, settle-up, payback and per-user share functions of one four-user event. The
 * users have weights of 1, 2, 1 and 1.5. The add helper puts expenses straight onto the event. The
 * balance helper reads a user's balance by id. The payments helper flattens each settle-up map
 * into triples of who owes, who is owed and how much. The net of those triples for each user must
 * then equal that user's balance. JUnit builds a new instance for each test, so every test starts
 * from an empty expense list.
 */
package gardeto.co.splitexpenses

import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.ABFUserBalance
import gardeto.co.splitexpenses.Datas.SplittingType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The balance and settle-up rules of jobs 32 to 38, through ABFEvent's own functions: Ann (x1), Bob (x2),
 * Cid (x1), Dan (x1.5).
 */
@RunWith(RobolectricTestRunner::class)
class BalanceRulesTest {
    /**
     * Users get the ids u0 to u3 in list order. The balance helper finds users by these ids, not
     * by position, so it still works after a test reorders the list.
     */
    private val event = ABFEvent(RuntimeEnvironment.getApplication()).apply {
        listOf("Ann" to 1.0, "Bob" to 2.0, "Cid" to 1.0, "Dan" to 1.5).forEachIndexed { i, (n, w) ->
            users.add(ABFUser(context).apply { id_firebase = "u$i"; name = n; number_people = w })
        }
    }

    /**
     * Defaults describe a plain expense: no custom split maps, a rate of 1.0 and not a payback.
     * The new expense is added to the event before it is returned, so tests can keep it for
     * identity checks.
     */
    private fun add(amount: Double, payers: List<String>, forUsers: List<String>, split: Map<String, Double> = mapOf(),
                    paying: Map<String, Double> = mapOf(), rate: Double = 1.0, payback: Boolean = false) =
        ABFExpense(event.context).apply {
            // The id comes from the expense count before the add, so ids run e0, e1, … in the
            // order expenses are added.
            id_firebase = "e" + event.expenses.size; amountEntry = amount; this.rate = rate; this.payback = payback
            paying_by_user.addAll(payers); paid_for_user.addAll(forUsers)
            paid_for_user_advanced.putAll(split); paying_by_user_advanced.putAll(paying)
        }.also { event.add(it) }

    /**
     * Uses first, so it throws if no user has the id "u" + i.
     */
    private fun balance(i: Int) = event.getBalance(event.users.first { it.id_firebase == "u$i" })

    /** The payments the settle-up page lists: each positive entry "key owes id". */
    private fun payments(map: Map<String, List<ABFUserBalance>>) =
        map.flatMap { (k, list) -> list.filter { it.amount > 0 }.map { Triple(k, it.id_firebase, it.amount) } }

    /**
     * Receiving counts as plus and owing as minus. For example, ("u1", "u0", 60.0) nets +60 for u0
     * and −60 for u1. So a positive balance means the user is owed money.
     */
    private fun net(payments: List<Triple<String, String, Double>>, id: String) =
        payments.sumOf { if (it.second == id) it.third else if (it.first == id) -it.third else 0.0 }

    @Test
    fun simpleAndOptimisedSettleUpsGiveEveryoneTheirBalanceAndChangeNothing() {
        val all = listOf("u0", "u1", "u2", "u3")
        add(110.0, listOf("u0"), all)                                                          // by weight: 20, 40, 20, 30
        add(60.0, listOf("u1"), listOf("u0", "u1", "u2"), mapOf("type" to 1.0, "u0" to 10.0, "u2" to 30.0))
        add(80.0, listOf("u2"), listOf("u0", "u1", "u3"), mapOf("type" to 2.0, "u0" to 30.0))  // 24, then 70 % by weight
        add(90.0, listOf("u0", "u1"), listOf("u2", "u3"), mapOf("type" to 3.0, "u2" to 3.0))   // slices: Dan counts his weight
        add(40.0, listOf("u3"), listOf("u0", "u1"), rate = 1.5)                                 // 60 in the event currency
        add(15.0, listOf("u2"), listOf("u0"), payback = true)
        add(50.0, listOf("u1", "u3"), listOf("u0"), paying = mapOf("type" to 1.0, "u1" to 20.0))
        val splits = event.expenses.map { HashMap(it.paid_for_user_advanced) to HashMap(it.paying_by_user_advanced) }
        val order = event.users.toList()
        event.users.reverse()

        // The expected balances add up to zero (1 + 8 − 15 + 6), as any set of payments must.
        listOf(1.0, 8.0, -15.0, 6.0).forEachIndexed { i, b -> assertEquals(b, balance(i), 1e-9) }
        val simple = payments(event.simpleBalanceForEvent())
        val optimised = payments(event.balanceForEvent(true))
        for (id in all) {
            // The 0.005 tolerance allows for payments rounded to cents. Balances themselves are
            // compared at 1e-9.
            assertEquals(id, balance(id.drop(1).toInt()), net(simple, id), 0.005)
            assertEquals(id, balance(id.drop(1).toInt()), net(optimised, id), 0.005)
        }
        // With four users, the optimised settle-up must need at most three payments.
        assertTrue(optimised.size < all.size)
        // The simple settle-up never has two users paying each other in both directions.
        assertTrue(simple.none { p -> simple.any { it.first == p.second && it.second == p.first } })
        assertEquals(splits, event.expenses.map { it.paid_for_user_advanced to it.paying_by_user_advanced })
        assertEquals(order.reversed(), event.users)
    }

    @Test
    fun aPaybackSettlesWhatItPaysAndIsKeptApartFromSpending() {
        add(90.0, listOf("u0"), listOf("u0", "u1"))
        val bob = event.users[1]
        assertEquals(listOf(Triple("u1", "u0", 60.0)), payments(event.balanceForEvent(true)))
        val payback = add(60.0, listOf("u1"), listOf("u0"), payback = true)

        // The 60 payback cancels Bob's debt, so both balances and both settle-ups come out empty.
        assertEquals(listOf(0.0, 0.0), (0..1).map { balance(it) })
        assertEquals(listOf<Triple<String, String, Double>>(), payments(event.simpleBalanceForEvent()))
        assertEquals(listOf<Triple<String, String, Double>>(), payments(event.balanceForEvent(true)))
        assertEquals(listOf(payback), event.getPaybackSendExpense(bob))
        assertEquals(listOf(payback), event.getPaybackReceivedExpense(event.users[0]))
        // The payback counts as paid by Bob by default, but not when the second argument is false.
        // With false, Bob's expense share is expected to be −60.
        assertEquals(60.0 to 0.0, event.getPayedExpense(bob) to event.getPayedExpense(bob, false))
        assertEquals(-60.0, event.getExpensesShare(bob, false), 0.0)
    }

    @Test
    fun weightsScaleEqualSharesAndSlicesButNotExactAmounts() {
        val equal = add(90.0, listOf("u0"), listOf("u0", "u1"))
        val exact = add(70.0, listOf("u0"), listOf("u0", "u1", "u3"), mapOf("type" to 1.0, "u0" to 20.0))
        val slices = add(100.0, listOf("u0"), listOf("u1", "u3"), mapOf("type" to 3.0, "u1" to 1.0))
        fun shares(e: ABFExpense) = event.users.map { event.getShareAmountPaidForUser(it, e) }

        // Equal: 90 split by weights 1 and 2 gives 30 and 60.
        assertEquals(listOf(30.0, 60.0, 0.0, 0.0), shares(equal))
        // Exact: Ann's fixed 20 leaves 50, which Bob (2) and Dan (1.5) share over 3.5 units, about
        // 28.57 and 21.43.
        assertEquals(listOf(20.0, 50 / 3.5 * 2, 0.0, 50 / 3.5 * 1.5), shares(exact))
        assertEquals(listOf(0.0, 40.0, 0.0, 60.0), shares(slices))
        // Bob's weight changes after the expenses exist, so shares are worked out from the current
        // weight each time they are read.
        event.users[1].number_people = 1.0
        // The equal split now comes out 45 and 45, while Ann's exact 20 and the slice split stay
        // unchanged.
        assertEquals(listOf(45.0, 45.0, 0.0, 0.0), shares(equal))
        assertEquals(20.0, shares(exact)[0], 0.0)
        assertEquals(listOf(0.0, 40.0, 0.0, 60.0), shares(slices))
    }

    @Test
    fun anExpenseThatDoesNotAddUpMakesEveryBalanceUnknown() {
        add(90.0, listOf("u0"), listOf("u0", "u1"))
        // The unequal split names 40 (20 + 20) for a 30 expense, so it doesn't add up.
        add(30.0, listOf("u1"), listOf("u0", "u1"), mapOf("type" to SplittingType.Unequally.value(), "u0" to 20.0, "u1" to 20.0))

        // One inconsistent expense makes every user's balance NaN, including users who were not
        // part of it.
        assertTrue((0..3).all { balance(it).isNaN() })
        val optimised = event.balanceForEvent(true)
        // The optimised map still has a key for every user, with every amount NaN.
        assertEquals(setOf("u0", "u1", "u2", "u3"), optimised.keys)
        assertTrue(optimised.values.flatten().all { it.amount.isNaN() })
    }
}
