/*
 * Lets the user split an expense by percentage among the event's users, keeping the selection and
 * values in the activity-scoped ExpenseDetailsViewModel. onCreateView inflates the layout and gets
 * the view model, and onStart attaches an adapter with one row per event user. Tapping a row
 * toggles that user in paidOrPayingArray. Typing stores a percentage in paidOrPayingAdvanced,
 * keyed by id_firebase, next to a "type" entry. After each change, updateRest asks the parent
 * ChangeSplitFragment how much is left and shows it, so this fragment must be hosted inside a
 * ChangeSplitFragment.
 */
package gardeto.co.splitexpenses.UI

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.gardeto.mpp.ui.dashboard.ExpenseDetailsViewModel
import fr.gardeto.mpp.ui.dashboard.PaidPaying

import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.SplittingType
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.ExpenseDetails.ChangeSplit.ChangeSplitFragment
import gardeto.co.splitexpenses.databinding.FragmentChangeSplitInequalBinding
import gardeto.co.splitexpenses.databinding.RowSplitExpenseInequalBinding

class PercentageChangeSplitFragment: Fragment() {
    companion object {
        private const val TAG = "PercentageChangeSplitFragment"

        fun newFragment(): Fragment {
            return PercentageChangeSplitFragment()
        }
    }


    /**
     * Set in onCreateView; reading binding before that throws, because the getter force-unwraps
     * this field.
     */
    private var _binding: FragmentChangeSplitInequalBinding? = null

    private val binding get() = _binding!!

    /**
     * Taken from the activity's ViewModelProviders, so every fragment of this activity that
     * requests ExpenseDetailsViewModel shares this instance and its selection state.
     */
    lateinit var expenseDetailsViewModel: ExpenseDetailsViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)

        _binding = FragmentChangeSplitInequalBinding.inflate(inflater, container, false)

        // Must be assigned before onStart, since the adapter and its rows read the view model
        // through their delegate fragment.
        expenseDetailsViewModel = ViewModelProviders.of(requireActivity()).get(ExpenseDetailsViewModel::class.java)

        return binding.root
    }

    override fun onStart() {
        super.onStart()

        binding.recyclerView.layoutManager = LinearLayoutManager(context)

        // A new adapter is attached on every onStart; rows read the view model directly, so no
        // list is copied into it.
        binding.recyclerView.adapter = PercentageChangeSplitRecyclerAdapter(this)

        val adapter = binding.recyclerView.adapter as PercentageChangeSplitRecyclerAdapter

        // Removing a user also drops that user's stored percentage, so re-adding starts with an
        // empty field. Adding stores no value. A full refresh follows because each row's hint
        // depends on the whole split.
        adapter.delegateOnClick = (object : OnUserClickedListener {
            override fun onUserClicked(user: ABFUser) {
                if (expenseDetailsViewModel.paidOrPayingArray.contains(user.id_firebase)) {
                    expenseDetailsViewModel.paidOrPayingArray.remove(user.id_firebase)
                    expenseDetailsViewModel.paidOrPayingAdvanced.remove(user.id_firebase)
                }
                else {
                    expenseDetailsViewModel.paidOrPayingArray.add(user.id_firebase)
                }

                binding.recyclerView.adapter?.notifyDataSetChanged()

                updateRest()
            }
        })

        // Marks the advanced map as a percentage split; this runs on each start and overwrites any
        // earlier "type" value.
        expenseDetailsViewModel.paidOrPayingAdvanced["type"] = SplittingType.Percentage.value()

        updateRest()
    }

    interface OnUserClickedListener {
        fun onUserClicked(user: ABFUser)
    }

    class PercentageChangeSplitRecyclerAdapter(var delegate: PercentageChangeSplitFragment):
            RecyclerView.Adapter<PercentageChangeSplitRecyclerAdapter.BalanceHolder>() {
        var delegateOnClick: OnUserClickedListener? = null

        override fun onBindViewHolder(holder: BalanceHolder, position: Int) {
            // Positions index event.users directly.
            val user = delegate.expenseDetailsViewModel.event.users[position]
            holder.bindUser(user)
        }

        override fun getItemCount(): Int {
            // Counts every event user, selected or not; unselected users still get a dimmed row.
            return delegate.expenseDetailsViewModel.event.users.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalanceHolder {
            val binding = RowSplitExpenseInequalBinding.inflate(LayoutInflater.from(parent.context),
                    parent,
                    false)
            return BalanceHolder(binding, this)
        }

        open class BalanceHolder(
                var binding: RowSplitExpenseInequalBinding,
                var adapter: PercentageChangeSplitRecyclerAdapter
        ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

            var user: ABFUser? = null

            init {
                this.binding.root.setOnClickListener(this)
                this.binding.amountEditText.addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (user != null) {
                            var percentage: Double
                            try {
                                percentage = binding.amountEditText.text.toString().toDouble()
                            } catch (ex: NumberFormatException) {
                                try {
                                    percentage = binding.amountEditText.text.toString().replace(",", ".").toDouble()
                                }
                                catch (ex: NumberFormatException) {
                                    return
                                }
                            }

                            // bindUser also sets this text, which fires the watcher. Returning on
                            // an unchanged value stops a rebind from storing the same number again
                            // and triggering another round of updates.
                            if (adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced[user!!.id_firebase] == percentage) {
                                return
                            }
                            adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced[user!!.id_firebase] = percentage
                            adapter.delegate.updateRest()
                            // Values outside 0..100 are still stored but shown in red; for
                            // example, 120 is saved and colored red.
                            if(percentage > 100 || percentage < 0) {
                                binding.amountEditText.setTextColor(Color.RED)
                            }
                            else {
                                binding.amountEditText.setTextColor(adapter.delegate.expenseDetailsViewModel.event.themeColor.fontColor(adapter.delegate.requireContext()))
                            }
                            // Posting defers the refresh until after the current text callback.
                            // The edited row is skipped, so its EditText is not rebound while the
                            // user is typing in it.
                            binding.amountEditText.post({
                                var i = 0
                                // i matches the adapter position because positions index
                                // event.users directly.
                                for (eventUser in adapter.delegate.expenseDetailsViewModel.event.users) {
                                    if(user!!.id_firebase != eventUser.id_firebase) {
                                        adapter.notifyItemChanged(i)
                                    }
                                    i++
                                }
                            })
                        }
                    }
                })
                // Fonts are applied once when the holder is created, not on each bind.
                Tools.setFont(adapter.delegate.requireActivity(), binding.userNameTv, Constant.fontMedium, 12f)
                Tools.setFont(adapter.delegate.requireActivity(), binding.amountEditText, Constant.fontRegular, 12f)
            }

            open fun bindUser(user: ABFUser) {
                this.user = user
                user.fillUserImage(adapter.delegate.requireActivity(), binding.userImg, adapter.delegate.expenseDetailsViewModel.event.themeColor.mainColor(adapter.delegate.requireActivity()))
                binding.userNameTv.text = user.name

                if(adapter.delegate.expenseDetailsViewModel.paidOrPayingArray.contains(user.id_firebase)) {
                    binding.userNameTv.alpha = 1F
                    binding.userImg.alpha = 1F

                    binding.amountInputLayout.visibility = View.VISIBLE
                    binding.amountInputLayout.suffixText = " %"
                    // Looks up the suffix view by the Material text input id and centers the " %"
                    // vertically beside the field.
                    val suffix = binding.amountInputLayout.findViewById<AppCompatTextView>(R.id.textinput_suffix_text)
                    suffix.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    suffix.gravity = Gravity.CENTER

                    val percentage = adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced[user.id_firebase]
                    percentage?.let {
                        // The text is replaced only when the field is empty or its parsed value
                        // reads differently from the stored one. For example, a field showing
                        // "12," parses to 12.0, which matches a stored 12.0, so the text is kept
                        // and the cursor is not disturbed.
                        if (((binding.amountEditText.text.toString().length > 0 && binding.amountEditText.text.toString().replace(",", ".").toDoubleOrNull()?.toString() != percentage.toString())) || binding.amountEditText.text.toString().length == 0) {
                            binding.amountEditText.text = Editable.Factory.getInstance().newEditable(percentage.toString())
                        }
                        if(percentage > 100 || percentage < 0) {
                            binding.amountEditText.setTextColor(Color.RED)
                        }
                        else {
                            binding.amountEditText.setTextColor(adapter.delegate.expenseDetailsViewModel.event.themeColor.fontColor(adapter.delegate.requireContext()))
                        }
                    }
                    ?: run {
                        // With no stored percentage the field is cleared, leaving only the hint
                        // visible.
                        binding.amountEditText.text = Editable.Factory.getInstance().newEditable("")
                    }

                    // The edited split is applied to the expense only while computing the hint, then restored
                    if(adapter.delegate.expenseDetailsViewModel.paidOrPaying == PaidPaying.paying) {
                        // The expense's own map is saved so it can be restored right after the
                        // hint is computed. The expense must be non-null at this point.
                        val savedAdvanced = adapter.delegate.expenseDetailsViewModel.expense!!.paying_by_user_advanced

                        adapter.delegate.expenseDetailsViewModel.expense!!.paying_by_user_advanced = adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced

                        binding.amountEditText.setHint(adapter.delegate.expenseDetailsViewModel.event.getSharePayingByUserForExpense(user, adapter.delegate.expenseDetailsViewModel.expense!!).toString())

                        adapter.delegate.expenseDetailsViewModel.expense!!.paying_by_user_advanced = savedAdvanced
                    }
                    else {
                        // Same as the paying branch, but on the paid_for_user_advanced map and
                        // getSharePaidForUserForExpense.
                        val savedAdvanced = adapter.delegate.expenseDetailsViewModel.expense!!.paid_for_user_advanced

                        adapter.delegate.expenseDetailsViewModel.expense!!.paid_for_user_advanced = adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced

                        binding.amountEditText.setHint(adapter.delegate.expenseDetailsViewModel.event.getSharePaidForUserForExpense(user, adapter.delegate.expenseDetailsViewModel.expense!!).toString())

                        adapter.delegate.expenseDetailsViewModel.expense!!.paid_for_user_advanced = savedAdvanced
                    }
                }
                else {
                    // Unselected users are drawn at half opacity. INVISIBLE hides the field while
                    // keeping its space, so the row height does not change.
                    binding.userNameTv.alpha = 0.5F
                    binding.userImg.alpha = 0.5F

                    binding.amountInputLayout.visibility = View.INVISIBLE
                }
            }

            override fun onClick(v: View?) {
                adapter.delegateOnClick?.let {
                    // Forwards to the listener installed in onStart, which toggles the user and
                    // refreshes every row.
                    it.onUserClicked(user!!)
                }
            }
        }
    }

    /**
     * Shows what is left from whatsLeft's (value, diff) pair. Text is shown when value is
     * negative, or when it is positive and diff is exactly 0.0; otherwise it is cleared. For
     * example, value -10 shows "Percentage left:" with -10 formatted by CurrencyManager, value 0
     * shows nothing, and value 5 with a nonzero diff also shows nothing.
     */
    fun updateRest() {
        // Throws ClassCastException if the parent fragment is not a ChangeSplitFragment.
        val changeSplitFragment = parentFragment as ChangeSplitFragment
        val (value, diff) = changeSplitFragment.whatsLeft()
        binding.restTv.setTextColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))
        if (value < 0) {
            binding.restTv.text = "${localized("Percentage left:", requireActivity())} ${CurrencyManager.sharedInstance.getString(value)} %"
        }
        else if (value > 0 && diff == 0.0) {
            binding.restTv.text = "${localized("Percentage left:", requireActivity())} ${CurrencyManager.sharedInstance.getString(value)} %"
        }
        else {
            binding.restTv.text = ""
        }
    }
}
