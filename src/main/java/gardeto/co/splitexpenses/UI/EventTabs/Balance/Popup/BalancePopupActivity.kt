/*
 * Shows a near-fullscreen popup that breaks down one member's money in an event: their signed
 * balance, the expenses they paid, their share of expenses, the paybacks they sent and received,
 * and whom they should get from or give to. onCreate loads the event by the id in the intent
 * extras, picks the member, builds the five list adapters once and wires the previous and next
 * buttons. Those buttons move `position` and call configUI, which recomputes every figure from the
 * event for `event.users[position]`, swaps the adapters' lists and refreshes them. newIntent
 * writes the two extras that onCreate reads back.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Balance.Popup

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.ABFUserBalance
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.databinding.ActivityBalancePopupBinding

class BalancePopupActivity : AppCompatActivity()
{
    private lateinit var binding: ActivityBalancePopupBinding
    /**
     * Index into `event.users` for the member on screen; onCreate, both button handlers and
     * configUI share it, and it must be in range whenever configUI runs.
     */
    private var position  = 0
    private lateinit var event: ABFEvent

    /**
     * These five adapters are created once in onCreate; configUI only replaces their data, so
     * configUI must not run before onCreate has assigned them.
     */
    private lateinit var  adapterPayedBy: BalancePopupRecyclerAdapter
    private lateinit var  adapterPayingFor: BalancePopupRecyclerAdapter
    private lateinit var  adapterPaybackSent: BalanceUserListInnerPageRecyclerAdapter
    private lateinit var  adapterPaybackGet: BalanceUserListInnerPageRecyclerAdapter
    private lateinit var  adapterShouldGet: BalanceUserListInnerPageRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        binding = ActivityBalancePopupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        // The window takes 95% of the display in each direction, truncated to whole pixels; for
        // example, a 1080 by 2340 display gives a 1026 by 2223 window.
        val width:Int = (dm.widthPixels * 0.95).toInt()
        val height:Int = (dm.heightPixels * 0.95).toInt()

        window.setLayout(width,height)

        val bundle = intent.extras

        // If the extra is missing, the id falls back to an empty string instead of null, so the
        // lookup below always gets a String.
        val idEvent:String = bundle?.getString("id_Event", "").orEmpty()

        val eventIndex = DataManager.sharedInstance.getIndexForEvent(idEvent)

        // An unknown event closes the popup before `event` is assigned or configUI runs, so no
        // lateinit field is read.
        if (eventIndex == -1)
        {
            finish()
            return
        }

        event = DataManager.sharedInstance.events[eventIndex]
        // Opens on the user tapped; an unknown id opens on the first one.
        position = event.users.indexOfFirst { it.id_firebase == bundle?.getString("id_User") }.coerceAtLeast(0)

        Tools.setFont(this, binding.userNameTV, Constant.fontBold, 14f)
        Tools.setFont(this, binding.numberPeopleTV, Constant.fontLight, 14f)
        Tools.setFont(this, binding.balanceTV, Constant.fontLight, 14f)

        Tools.setFont(this, binding.payingForHeaderTV, Constant.fontLight, 14f)
        Tools.setFont(this, binding.payedByHeaderTV, Constant.fontLight, 14f)

        Tools.setFont(this, binding.listPaybackGetHeaderTV, Constant.fontLight, 14f)
        Tools.setFont(this, binding.listPaybackSentHeaderTV, Constant.fontLight, 14f)
        Tools.setFont(this, binding.listShouldGetHeaderTV, Constant.fontLight, 14f)

        binding.payingForRecyclerView.layoutManager = LinearLayoutManager(this)
        adapterPayingFor = BalancePopupRecyclerAdapter()
        binding.payingForRecyclerView.adapter = adapterPayingFor

        binding.payedByRecyclerView.layoutManager = LinearLayoutManager(this)
        adapterPayedBy = BalancePopupRecyclerAdapter()
        binding.payedByRecyclerView.adapter = adapterPayedBy

        adapterPaybackSent = BalanceUserListInnerPageRecyclerAdapter(this, event)
        binding.listPaybackSentRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.listPaybackSentRecyclerView.adapter = adapterPaybackSent

        adapterPaybackGet = BalanceUserListInnerPageRecyclerAdapter(this, event)
        binding.listPaybackGetRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.listPaybackGetRecyclerView.adapter = adapterPaybackGet
        // Unlike the other lists, the should-get list scrolls horizontally.
        binding.listShouldGetRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapterShouldGet = BalanceUserListInnerPageRecyclerAdapter(this, event)
        binding.listShouldGetRecyclerView.adapter = adapterShouldGet



        binding.closeBtn.setOnClickListener {
            finish()
        }
        binding.nextBtn.setOnClickListener {
            // Next only advances when not already on the last member, hides itself on reaching the
            // last, and always re-shows previous; for example, with 3 members at position 1, a tap
            // moves to 2 and hides next.
            if(position!=event.users.size-1)
            {
                position++
                configUI()
            }

            if(position==event.users.size-1)
                binding.nextBtn.visibility = View.INVISIBLE

            binding.previousBtn.visibility = View.VISIBLE
        }

        binding.nextBtn.imageTintList = ColorStateList.valueOf(Color.WHITE)

        binding.previousBtn.setOnClickListener {
            // Mirrors the next button: it steps back only above index 0, hides itself at 0 and
            // re-shows next.
            if(position!=0)
            {
                position--
                configUI()
            }

            if(position==0)
                binding.previousBtn.visibility = View.INVISIBLE

            binding.nextBtn.visibility = View.VISIBLE
        }

        binding.previousBtn.imageTintList = ColorStateList.valueOf(Color.WHITE)

        // There is no previous user to show for the first one, and no next for the last one.
        if (position == 0) binding.previousBtn.visibility = View.INVISIBLE
        if (position == event.users.size - 1) binding.nextBtn.visibility = View.INVISIBLE

        // Fills every view for the starting member; after this, only the button handlers call
        // configUI again.
        configUI()
    }

    fun  configUI()
    {
        // Every figure is recomputed from `event` on each call, so stepping between members never
        // reuses the previous member's numbers.
        binding.userNameTV.text = event.users[position].name

        event.users[position].fillUserImage(this, binding.userImage, event.themeColor.lightColor(this))

        // The balance keeps its sign (`absolute = false`), while the two header amounts below are
        // formatted with `absolute = true`.
        binding.balanceTV.text = localized("balance", this) + ": " + CurrencyManager.sharedInstance.getString(event.getBalance(event.users[position]), event.currency, absolute = false)
        binding.numberPeopleTV.text = "${event.users[position].number_people}x"
        binding.payedByHeaderTV.text = localized("payed_for", this, CurrencyManager.sharedInstance.getString(event.getPayedExpense(event.users[position], false), event.currency, absolute = true))
        binding.payingForHeaderTV.text = localized("spend_on", this, CurrencyManager.sharedInstance.getString(event.getExpensesShare(event.users[position],false),event.currency, absolute = true))

        // One call yields both lists: the expenses this member paid go to the adapter with
        // `payingFor = false`, and the expenses shared with them go to the adapter with `payingFor
        // = true`.
        val paybackAndExpense = event.getArraySharedExpensesAndPayedExpenses(event.users[position], false)
        adapterPayedBy.payingFor = false
        adapterPayedBy.event = event
        adapterPayedBy.user = event.users[position]
        adapterPayedBy.listExpense = paybackAndExpense.payingExpense

        adapterPayingFor.payingFor = true
        adapterPayingFor.event = event
        adapterPayingFor.user = event.users[position]
        adapterPayingFor.listExpense = paybackAndExpense.sharedExpense

        val paybackSendPaybackExpense = event.getPaybackSendExpense(event.users[position])

        var listPaybackPayed : MutableList<ABFUserBalance>  = mutableListOf()

        // Each payback sent becomes one row, keyed by the first user in `paid_for_user`, with the
        // payback's full amount.
        paybackSendPaybackExpense.forEach { e ->
            listPaybackPayed.add(ABFUserBalance(e.paid_for_user[0], e.amount))
        }

        adapterPaybackSent.listBalance = listPaybackPayed
        binding.listPaybackSentRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.listPaybackSentRecyclerView.adapter = adapterPaybackSent

        // The header total adds the raw amounts; for example, paybacks of 10 and 15.5 give 25.5.
        var totalPayedBack = 0.0

        for(e in paybackSendPaybackExpense)
        {
            totalPayedBack += e.amount
        }

        // With no paybacks, the header shows " -" in place of a zero amount.
        if(paybackSendPaybackExpense.isNotEmpty())
            binding.listPaybackSentHeaderTV.text = localized("total_paybacks_", this, CurrencyManager.sharedInstance.getString(totalPayedBack, event.currency, absolute = false))
        else
            binding.listPaybackSentHeaderTV.text = localized("total_paybacks_", this, " -")


        val paybackReceivedPaybackExpense = event.getPaybackReceivedExpense(event.users[position])

        var listPaybackGet : MutableList<ABFUserBalance>  = mutableListOf()

        // Received paybacks are keyed by the first user in `paying_by_user`, the one who sent the
        // money.
        paybackReceivedPaybackExpense.forEach { e ->
            listPaybackGet.add(ABFUserBalance(e.paying_by_user[0], e.amount))
        }

        adapterPaybackGet.listBalance = listPaybackGet
        var totalPaybackGet = 0.0

        for(e in paybackReceivedPaybackExpense)
            totalPaybackGet += e.amount

        if(paybackReceivedPaybackExpense.isNotEmpty())
        binding.listPaybackGetHeaderTV.text = localized("total_paybacks_received_", this, CurrencyManager.sharedInstance.getString(totalPaybackGet, event.currency, absolute = false))
        else
            binding.listPaybackGetHeaderTV.text = localized("total_paybacks_received_", this, " -")


        // The map is keyed by user id, and a member with no entry gets an empty list, so the total
        // below starts and stays at 0.0.
        val balances = event.balanceForEvent(force = false)

        val listBalance = (balances[event.users[position].id_firebase] ?: mutableListOf())

        var totalBalance = 0.0

        listBalance.forEach {ub ->

            totalBalance += ub.amount
        }

        // The sign of the summed amounts picks both the header key and its colour, and zero counts
        // as getting; for example, entries of -20 and -5 sum to -25, which gives a green
        // "get_from" header.
        val key = if(totalBalance <= 0)
        {
            binding.listShouldGetHeaderTV.setBackgroundColor(Constant.greenColor)
            "get_from"
        }
        else
        {binding.listShouldGetHeaderTV.setBackgroundColor(Constant.redColor)
            "give_to" }

        adapterShouldGet.listBalance = listBalance

        if(listBalance.isNotEmpty())
            // The third argument here is true, whereas the balance line above passes false for the
            // same parameter.
            binding.listShouldGetHeaderTV.text = localized(key, this, CurrencyManager.sharedInstance.getString(totalBalance, event.currency, true))
        else
            binding.listShouldGetHeaderTV.text = localized(key, this, " -")


        // All five lists were replaced wholesale, so each adapter is told its whole data set
        // changed.
        adapterPaybackGet.notifyDataSetChanged()
        adapterPaybackSent.notifyDataSetChanged()
        adapterPayedBy.notifyDataSetChanged()
        adapterPayingFor.notifyDataSetChanged()
        adapterShouldGet.notifyDataSetChanged()
    }


    override fun onStart()
    {
        super.onStart()
    }

    override fun onRestart()
    {
        super.onRestart()
    }

    companion object
    {
        private const val TAG = "BalancePopupActivity"

        // A null event or user leaves its key out of the bundle; a missing user id makes onCreate
        // open on the first member, and the keys must match the ones onCreate reads.
        fun newIntent(context: Context, e: ABFEvent?, u: ABFUser?): Intent
        {
            val bundle = Bundle()
            e?.let {
                bundle.putString("id_Event", e.id_firebase)
            }
            u?.let {
                bundle.putString("id_User", u.id_firebase)
            }
            val intent = Intent(context, BalancePopupActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }
    }
}
