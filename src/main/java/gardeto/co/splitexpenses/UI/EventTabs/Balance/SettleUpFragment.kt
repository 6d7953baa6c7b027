/*
 * Shows an event's settle-up screen: who still owes whom, built from the event's balances,
 * followed by paybacks already recorded. onCreateView inflates the binding and fetches the
 * activity-scoped EventPagerViewModel. onStart calls initData, then attaches an adapter that holds
 * no rows of its own and reads the fragment's `list` through its delegate field. initData rebuilds
 * `settledExpenses`, then `allBalance`, then `list`, a mixed list of header rows, Triple debt rows
 * and paid ABFExpense rows, and the switch re-runs it. Row holders call back through the adapter's
 * delegate for the view model, the context and initData, so deleting a payback or opening the
 * settle-up popup works on this same fragment state.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Balance

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import es.dmoral.toasty.Toasty
import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFUserBalance
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.Datas.localizedWithFormat
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.AddEvent.MyDividerItemDecoration
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.UI.EventTabs.Expense.SettleUpPopupFragment
import gardeto.co.splitexpenses.databinding.FragmentSettleUpBinding
import gardeto.co.splitexpenses.databinding.RowExpenseSectionBinding
import gardeto.co.splitexpenses.databinding.RowSettleUpItemBinding

/**
 * Hosts the balance list and is the delegate its adapter and holders read their data from.
 */
class SettleUpFragment : Fragment() {
    companion object {
        /**
         * Returns a fresh instance with no arguments; all data comes from the activity's view
         * model.
         */
        fun newFragment(): Fragment {
            return SettleUpFragment()
        }
        private val TAG: String = "SettleUpFragment"
    }

    /**
     * Set in onCreateView; the `binding` getter throws if it is read while this is null.
     */
    var _binding: FragmentSettleUpBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned in onCreateView, so initData and every holder bind must run after the view has been
     * created.
     */
    private lateinit var eventPagerViewModel: EventPagerViewModel

    /**
     * Payback expenses already received, rebuilt from scratch by updatePaybackList at the start of
     * each initData.
     */
    var settledExpenses = mutableListOf<ABFExpense>()

    /**
     * Debt rows as (user id key, balance entry id_firebase, amount); only strictly positive
     * amounts are kept.
     */
    var allBalance = mutableListOf<Triple<String, String, Double>>()
    /**
     * Rows the adapter displays; getItemViewType picks each row's layout from the element's
     * runtime type.
     */
    var list = mutableListOf<Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        _binding = FragmentSettleUpBinding.inflate(inflater, container, false)
        eventPagerViewModel =
            ViewModelProviders.of(requireActivity()).get(EventPagerViewModel::class.java)
        return binding.root
    }

    /**
     * Recomputes both sections from the event, then notifies the adapter if one is attached.
     */
    fun initData(){
        updatePaybackList()

        this.allBalance = ArrayList()
        // Checked switch selects the full balance, unchecked the simple balance.
        var isSimpleBalance:Boolean = !binding.switchSimpleBalance.isChecked
        // Each map entry becomes one (userId, b.id_firebase, b.amount) candidate in oppositeList.
        var balanceList: Map<String, List<ABFUserBalance>> = if (isSimpleBalance) eventPagerViewModel.event.simpleBalanceForEvent() else eventPagerViewModel.event.balanceForEvent(true)

        val oppositeList = mutableListOf<Triple<String, String, Double>>()
        // Keys are sorted so rows come out in a stable order by user id; within one user, the
        // balance list's own order is kept.
        for (userId in balanceList.keys.sorted()) {
            balanceList[userId]?.let {
                for (b in it) {
                    // A NaN amount empties allBalance and returns before `list` is rebuilt, so the
                    // adapter keeps showing the previous rows and is not notified.
                    if (b.amount.isNaN()) {
                        allBalance = ArrayList()
                        Toasty.error(requireContext(), "There is an issue with one of your expense. Please check the expense list, at least one is red. Please fix the issue. If needed, please contact me at support@mail.example".localized(requireContext()), Toast.LENGTH_LONG, true).show()
                        return
                    }
                    oppositeList.add(Triple(userId, b.id_firebase, b.amount))
                }
            }

        }
        // Duplicate check runs against allBalance, not oppositeList. Example outside simple mode:
        // (A,B,-10) then (B,A,10) gives no row for the first, since it is negative, and the second
        // is then still new, so (B,A,10) is added. If (A,B,10) came first it would be added and
        // (B,A,-10) would be skipped as an existing pair.
        for((fromId, toId, amount) in oppositeList){
            var exist = false
            for((listedFromId, listedToId) in allBalance){
                // Matches the pair in either direction, so A→B and B→A count as the same pair.
                if((listedFromId == toId && listedToId == fromId) || (listedFromId == fromId && listedToId == toId)){
                    exist = true
                }
            }
            // Outside the simple balance, a pair of users is listed only once
            if(!exist || isSimpleBalance){
                // Zero and negative amounts never become rows, in either mode.
                if (amount > 0.0){
                    allBalance.add(Triple(fromId, toId, amount))
                }
            }
        }

        // Builds a "Settle_up" header followed by the debts, and a "Paid" header followed by the
        // paybacks; each section appears only when it has entries. Headers are blank ABFExpense
        // objects whose comment holds the localized title that SectionHolder shows.
        list = ArrayList()
        try {
        if(allBalance.size > 0){
            var expense = ABFExpense(requireContext())
            expense.comment = "Settle_up".localized(requireContext())
            list.add(expense)
            list.addAll(allBalance)
        }
            if(settledExpenses.size > 0){
                var expense = ABFExpense(requireContext())
                expense.comment = "Paid".localized(requireContext())
                list.add(expense)
                list.addAll(settledExpenses)
            }
        }catch (e:Exception){
            return
        }

        // On the first call from onStart no adapter is attached yet, so the safe call skips the
        // notify; the adapter attached right after reads the fresh `list`.
        binding.recyclerView.adapter.let {
            it?.notifyDataSetChanged()
        }
    }

    /**
     * Gathers the payback expenses each user has received, in the event's userSortedByBalance
     * order.
     */
    fun updatePaybackList() {
        settledExpenses = ArrayList()
            for (user in eventPagerViewModel.event.userSortedByBalance) {
                settledExpenses.addAll(eventPagerViewModel.event.getPaybackReceivedExpense(user))
            }

    }


    /**
     * Runs on every start, so each start recomputes the data, creates a new adapter and replaces
     * the switch listener.
     */
    override fun onStart() {
        super.onStart()
        initData()
        binding.recyclerView.layoutManager  = LinearLayoutManager(requireActivity())
        // onStart can run several times on the same view; adding the divider only when none exists
        // keeps decorations from stacking.
        if (binding.recyclerView.itemDecorationCount == 0) binding.recyclerView.addItemDecoration(MyDividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL, 20))
        var adapter = SettleUpRecyclerAdapter()
        binding.recyclerView.adapter = adapter
        // Every adapter callback reads the lateinit delegate, so it has to be set before the
        // adapter is asked for rows.
        adapter.delegate = this

        // Flipping the switch recomputes the rows in the other balance mode.
        binding.switchSimpleBalance.setOnCheckedChangeListener { compoundButton, b ->
            initData()
        }
    }

    /**
     * Stateless over the data: each callback indexes delegate.list, so any replacement of that
     * list needs a notifyDataSetChanged to be shown.
     */
    class SettleUpRecyclerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        companion object {
            const val TYPE_SETTLE_UP = 1
            const val TYPE_PAID = 2
            /**
             * View types: 0 for section headers, 1 for debts to settle, 2 for recorded paybacks.
             */
            const val TYPE_SECTION = 0
        }

        /**
         * Shared binding entry point, so onBindViewHolder can cast any holder and pass it the raw
         * row.
         */
        interface UpdateViewHolder {
            fun bindData(data: Any)
        }

        lateinit var delegate: SettleUpFragment

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = delegate.list.get(position)
            (holder as UpdateViewHolder).bindData(item)
        }

        override fun getItemCount(): Int {
            return delegate.list.size
        }

        /**
         * An ABFExpense with an empty id_firebase is a header, a Triple is a debt, and everything
         * else, such as a stored payback, is TYPE_PAID.
         */
        override fun getItemViewType(position: Int): Int {
            val item = delegate.list.get(position)
            if( item is ABFExpense && item.id_firebase == ""){
                return TYPE_SECTION
            }
            if( item is Triple<*,*,*>){
                return TYPE_SETTLE_UP
            }else {
                return TYPE_PAID
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder  {

            // The else branch covers TYPE_PAID and any other value; debt and paid rows share the
            // same row layout and differ only in their holder.
            return when (viewType) {
                TYPE_SECTION -> {
                    var binding = RowExpenseSectionBinding.inflate(
                            LayoutInflater.from(parent.context), parent, false
                    )
                    SectionHolder (binding, this)
                }

                TYPE_SETTLE_UP -> {
                    var binding = RowSettleUpItemBinding.inflate(
                            LayoutInflater.from(parent.context), parent, false
                    )
                    SettleUpHolder (binding, this)
                }

                else -> {
                    var binding = RowSettleUpItemBinding.inflate(
                            LayoutInflater.from(parent.context), parent, false
                    )
                    AlreadyPaidHolder (binding, this)
                }

            }
        }

        /**
         * Binds a recorded payback; the text slot acts as a cancel action that deletes the expense
         * after confirmation.
         */
        open class AlreadyPaidHolder(var binding: RowSettleUpItemBinding, var adapter: SettleUpRecyclerAdapter): RecyclerView.ViewHolder(binding.root), UpdateViewHolder {
            protected lateinit var expense: ABFExpense

            override fun bindData(data: Any) {
                // Data of any other type is ignored, leaving the views as they were last bound.
                if (data is ABFExpense) {

                expense = data
                Tools.setFont(adapter.delegate.requireActivity(), binding.settleUpWho, Constant.fontMedium, 14f)
                Tools.setFont(adapter.delegate.requireActivity(), binding.settleUpAmount, Constant.fontLight, 14f)
                Tools.setFont(adapter.delegate.requireActivity(), binding.settleUpEditText, Constant.fontMedium, 12f)

                binding.settleUpEditText.setTextColor(adapter.delegate.eventPagerViewModel.event.themeColor.fontColor(adapter.delegate.requireActivity()))
                binding.settleUpWho.setTextColor(adapter.delegate.eventPagerViewModel.event.themeColor.fontColor(adapter.delegate.requireActivity()))
                binding.settleUpAmount.setTextColor(adapter.delegate.eventPagerViewModel.event.themeColor.fontColor(adapter.delegate.requireActivity()))

                // Names come from the first payer and first beneficiary; getUser is
                // force-unwrapped, so both users must exist in the event.
                var text = "x_paid_y".localizedWithFormat(adapter.delegate.requireActivity(), mutableListOf(adapter.delegate.eventPagerViewModel.event.getUser(expense.paying_by_user[0])!!.name.capitalize(),adapter.delegate.eventPagerViewModel.event.getUser(expense.paid_for_user[0])!!.name.capitalize()))

                binding.settleUpWho.setText(text)

                // INVISIBLE rather than GONE keeps the button's space, so paid rows line up with
                // debt rows.
                binding.reminderButton.setVisibility(View.INVISIBLE)
                binding.settleUpEditText.setText(
                    Editable.Factory.getInstance().newEditable("cancel".localized(adapter.delegate.requireActivity()))
                )

                binding.settleUpAmount.setText(
                    CurrencyManager.sharedInstance.getString(
                        expense.amount,
                        adapter.delegate.eventPagerViewModel.event.currency,
                        true
                    )
                )

                binding.reminderButton.imageTintList = ColorStateList.valueOf(adapter.delegate.eventPagerViewModel.event.themeColor.actionColor(adapter.delegate.requireActivity()))

                // After confirmation, deleteOnDB runs with the event's id and status. Its callback
                // removes the expense from the in-memory list, recomputes the rows and notifies
                // this adapter.
                binding.settleUpEditText.setOnClickListener {
                    val builder = AlertDialog.Builder(adapter.delegate.activity)
                    builder.setTitle("dialogsupprimerdepense".localized(adapter.delegate.requireActivity()))
                    builder.setMessage("dialogsupprimerdepense".localized(adapter.delegate.requireActivity()))
                    builder.setPositiveButton(android.R.string.yes) {
                        dialog, which -> expense.deleteOnDB(adapter.delegate.eventPagerViewModel.event.id_firebase,adapter.delegate.eventPagerViewModel.event.status){
                        // Removing it locally by id keeps updatePaybackList from returning the
                        // deleted payback on the following initData.
                        adapter.delegate.eventPagerViewModel.event.expenses.removeIf { it.id_firebase == expense.id_firebase }
                        adapter.delegate.initData()
                        adapter.notifyDataSetChanged()

                    }
                    }
                    builder.setNegativeButton(android.R.string.cancel) { dialog, which ->
                        dialog.cancel()
                    }
                    builder.create().show()

                }
                }
            }
        }

        /**
         * Shows a section title taken from the header expense's comment on a gray background.
         */
        open class SectionHolder(var binding: RowExpenseSectionBinding, var adapter: SettleUpRecyclerAdapter): RecyclerView.ViewHolder(binding.root), UpdateViewHolder {
            protected var expense: ABFExpense? = null

            override fun bindData(data: Any) {
                if (data is ABFExpense) {
                this.expense = data
                binding.sectionDateTitle.setText(expense!!.comment)
                Tools.setFont(adapter.delegate.requireActivity(),binding.sectionDateTitle,Constant.fontMedium, Constant.nameSize)
                binding.sectionDateTitle.setTextColor(adapter.delegate.eventPagerViewModel.event.themeColor.fontColor(adapter.delegate.requireActivity()))
                binding.root.setBackgroundColor(Constant.grayHeaderSection)
                }
            }
        }

        /**
         * Binds one outstanding debt with a reminder share button and a button that opens the
         * settle-up popup prefilled with that debt.
         */
        open class SettleUpHolder(var binding: RowSettleUpItemBinding, var adapter: SettleUpRecyclerAdapter): RecyclerView.ViewHolder(binding.root), UpdateViewHolder {
            protected var balance: Triple<String,String,Double>? = null

            override fun bindData(data: Any) {
                if (data is Triple<*,*,*>) {

                // Unchecked cast; initData only ever adds Triple<String, String, Double> rows to
                // `list`.
                balance = data as Triple<String,String,Double>
                Tools.setFont(adapter.delegate.requireActivity(),binding.settleUpWho,Constant.fontMedium, 14f)
                Tools.setFont(adapter.delegate.requireActivity(),binding.settleUpAmount, Constant.fontLight, 14f)
                Tools.setFont(adapter.delegate.requireActivity(),binding.settleUpEditText,Constant.fontMedium, 12f)

                binding.settleUpEditText.setTextColor(adapter.delegate.eventPagerViewModel.event.themeColor.fontColor(adapter.delegate.requireActivity()))
                binding.settleUpWho.setTextColor(adapter.delegate.eventPagerViewModel.event.themeColor.fontColor(adapter.delegate.requireActivity()))
                binding.settleUpAmount.setTextColor(adapter.delegate.eventPagerViewModel.event.themeColor.fontColor(adapter.delegate.requireActivity()))

                // The first and second ids of the Triple fill the format in that order; either
                // user missing makes the `!!` throw.
                var text = "x_owes_y".localizedWithFormat(adapter.delegate.requireActivity(), mutableListOf(adapter.delegate.eventPagerViewModel.event.getUser(balance!!.first)?.name!!.capitalize(),adapter.delegate.eventPagerViewModel.event.getUser(balance!!.second)?.name!!.capitalize()))

                binding.settleUpWho.setText(text)

                binding.settleUpEditText.setText(Editable.Factory.getInstance().newEditable("Settle_up".localized(adapter.delegate.requireActivity())))
                var amountText = CurrencyManager.sharedInstance.getString(balance!!.third,adapter.delegate.eventPagerViewModel.event.currency, true)
                binding.settleUpAmount.setText(amountText)

                binding.reminderButton.imageTintList = ColorStateList.valueOf(adapter.delegate.eventPagerViewModel.event.themeColor.actionColor(adapter.delegate.requireActivity()))


                // The message uses `text` and `amountText` as captured at bind time. A rebind
                // installs a new listener with fresh values.
                binding.reminderButton.setOnClickListener{
                    // Message is the app name, the debt sentence with its amount, two localized
                    // lines and store links, sent as plain text with the app name as subject.
                    val sendIntent: Intent = Intent().apply {
                        val c = adapter.delegate.requireContext()
                        val appName = "app_name".localized(c)
                        var message: String = appName + " app" + ":\n"
                        // Logged while the intent is built, so it counts even when the user then
                        // dismisses the chooser.
                        FirebaseAnalytics.getInstance(adapter.delegate.requireContext()).logEvent("Send_reminder", null)
                        message += text
                        message += ": " + amountText
                        message += "\n\n" + "settle_up_to_make_their_day".localized(adapter.delegate.requireActivity())
                        message += "\n\n" + "download_this_app_".localized(adapter.delegate.requireActivity())
                        action = Intent.ACTION_SEND
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, appName)
                        putExtra(Intent.EXTRA_TEXT, message + "\n https://play.google.com/store/apps/details?id=gardeto.co.splitexpenses \n https://apps.apple.com/us/app/split-expenses-bills-costs/idAPP_STORE_ID?ls=1")
                    }
                    val shareIntent = Intent.createChooser(sendIntent, "Share App")
                    adapter.delegate.requireActivity().startActivity(shareIntent)
                }

                // Builds an unsaved ABFExpense with the debt amount, the first id as payer and the
                // second as beneficiary, and passes it to the popup along with this fragment and
                // its activity.
                binding.settleUpEditText.setOnClickListener {
                    val transaction = adapter.delegate.requireActivity().getSupportFragmentManager().beginTransaction()
                    var fragment = SettleUpPopupFragment.newFragment()
                    // The cast requires the host activity to be an EventPagerActivity.
                    fragment.activity = adapter.delegate.activity!! as EventPagerActivity
                    fragment.fragment = adapter.delegate
                    var expense = ABFExpense(adapter.delegate.requireActivity())
                    expense.amountEntry = balance!!.third
                    expense.paying_by_user.add(balance!!.first)
                    expense.paid_for_user.add(balance!!.second)
                    fragment.expense = expense
                    // Replaces the main layout and adds the transaction to the back stack, so Back
                    // returns to this screen.
                    transaction.replace(R.id.main_activity_layout, fragment).addToBackStack(SettleUpPopupFragment.TAG)
                    transaction.commit()
                }
                }
            }
        }
    }

}
