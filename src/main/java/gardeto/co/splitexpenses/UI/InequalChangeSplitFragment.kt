/*
 * Lets the user split an expense in unequal amounts: it lists every event user, toggles who takes
 * part and stores a typed amount for each person in the activity-scoped ExpenseDetailsViewModel.
 * onCreateView gets the view model. onStart then installs the adapter and click listener, tags the
 * amount map with the unequal splitting type and shows the remaining amount. Clicking a row
 * toggles the user in paidOrPayingArray, and typing writes a parsed Double into
 * paidOrPayingAdvanced under the user's id. Each change calls updateRest, which asks the parent
 * ChangeSplitFragment what is left, and rebinds rows so their hints stay current.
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
import gardeto.co.splitexpenses.Datas.CurrencyItem
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.SplittingType
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.ExpenseDetails.ChangeSplit.ChangeSplitFragment
import gardeto.co.splitexpenses.databinding.FragmentChangeSplitInequalBinding
import gardeto.co.splitexpenses.databinding.RowSplitExpenseInequalBinding

class InequalChangeSplitFragment : Fragment() {
    /**
     * Holds the view binding only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentChangeSplitInequalBinding? = null
    /**
     * Throws if used before onCreateView has set _binding, or after onDestroyView has cleared it.
     */
    private val binding get() = _binding!!

    //region Model
    lateinit var expenseDetailsViewModel: ExpenseDetailsViewModel
    //endregion

    //region Factory
    companion object {
        private val TAG = "InequalChangeSplitFragment"

        fun newFragment(): Fragment {
            return InequalChangeSplitFragment()
        }
    }

    //endregion

    //region Override

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreate(savedInstanceState)

        _binding = FragmentChangeSplitInequalBinding.inflate(inflater, container, false)

        // Scoped to the activity, so the same instance is seen by the parent ChangeSplitFragment
        // and any other fragment of that activity.
        expenseDetailsViewModel = ViewModelProviders.of(this.requireActivity()).get(ExpenseDetailsViewModel::class.java)

        return binding.root
    }

    override fun onStart() {
        super.onStart()

        binding.recyclerView.layoutManager = LinearLayoutManager(this.context)
        // A new adapter is built on every onStart, and its click listener is attached right after
        // it is created.
        binding.recyclerView.adapter = InequalChangeSplitRecyclerAdapter(this)
        (binding.recyclerView.adapter as InequalChangeSplitRecyclerAdapter).delegateOnClick = object : OnUserClickedListener {
            override fun onUserClicked(user: ABFUser) {
                // Toggles participation. Removing a user also drops their amount, so adding them
                // back starts with an empty field.
                if(expenseDetailsViewModel.paidOrPayingArray.contains(user.id_firebase)) {
                    expenseDetailsViewModel.paidOrPayingArray.remove(user.id_firebase)
                    expenseDetailsViewModel.paidOrPayingAdvanced.remove(user.id_firebase)
                }
                else expenseDetailsViewModel.paidOrPayingArray.add(user.id_firebase)

                // Rebinds all rows, because each visible hint is computed from the current set of
                // participants.
                binding.recyclerView.adapter?.notifyDataSetChanged()

                updateRest()
            }
        }

        // The splitting type is stored in the same map as the per-user amounts, so no user id may
        // equal "type".
        expenseDetailsViewModel.paidOrPayingAdvanced.put("type", SplittingType.Unequally.value())

        updateRest()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    //endregion

    //region Utils

    fun updateRest() {
        // The pair holds the remaining amount first and an error amount second. The cast fails
        // unless this fragment sits inside a ChangeSplitFragment.
        val whatsLeft = (this.parentFragment as ChangeSplitFragment).whatsLeft()
        val restAmount = whatsLeft.first
        val errorAmount = whatsLeft.second

        binding.restTv.setTextColor(expenseDetailsViewModel.event.themeColor.fontColor(this.requireActivity()))

        // With rest 20.0 and error 0.0, the text shows the localized "Amount left:" label followed
        // by the formatted 20.0. A rest of 0 or any nonzero error blanks the label. The expense's
        // own currency is used, or the event currency if it has none.
        if(restAmount > 0 && errorAmount == 0.0) {
            binding.restTv.setText("Amount left:".localized(this.requireActivity()) + " " + CurrencyManager.sharedInstance.getString(restAmount, expenseDetailsViewModel.expense!!.currencySymbol ?: expenseDetailsViewModel.event.currency, false))
        }
        else binding.restTv.setText("")
    }
    //endregion

    //region Listener
    interface OnUserClickedListener {
        fun onUserClicked(user: ABFUser)
    }

    //endregion

    //region RecyclerAdapter

    class InequalChangeSplitRecyclerAdapter(var delegate: InequalChangeSplitFragment) : RecyclerView.Adapter<InequalChangeSplitRecyclerAdapter.BalanceHolder>() {
        /**
         * Optional; a click with no listener set does nothing.
         */
        var delegateOnClick: OnUserClickedListener? = null

        //region Override
        override fun onBindViewHolder(holder: BalanceHolder, position: Int) {
            // Positions index event.users directly, so row order matches that list and the
            // position loop in the text watcher relies on it.
            holder.bindUser(delegate.expenseDetailsViewModel.event.users[position])
        }

        override fun getItemCount(): Int {
            return delegate.expenseDetailsViewModel.event.users.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InequalChangeSplitRecyclerAdapter.BalanceHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = RowSplitExpenseInequalBinding.inflate(inflater, parent, false)
            return InequalChangeSplitRecyclerAdapter.BalanceHolder(binding, this)
        }
        //endregion

        //region Holder
        open class BalanceHolder(var binding: RowSplitExpenseInequalBinding, var adapter: InequalChangeSplitRecyclerAdapter) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
            /**
             * Stays null until the first bindUser; the text watcher ignores edits until then.
             */
            var user: ABFUser? = null

            init {
                binding.root.setOnClickListener(this)

                // Added once per holder, so it also fires when bindUser sets text in code. The
                // inequality check below keeps that from writing the value again or looping.
                binding.amountEditText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (user != null) {

                            var doubleAmount: Double
                            try {
                                // First parses the text as is, then retries with commas turned
                                // into dots: "12,5" fails, then gives 12.5. Empty or non-numeric
                                // text returns without storing anything, so clearing the field
                                // keeps the previously stored amount.
                                doubleAmount = binding.amountEditText.text.toString().toDouble()
                            } catch(exception: NumberFormatException) {
                                try {
                                    doubleAmount = binding.amountEditText.text.toString().replace(",", ".").toDouble()
                                } catch (ex: NumberFormatException) {
                                    return
                                }
                            }

                            // A user with no entry yields null, which never equals a Double, so a
                            // first amount is always stored. A rebind that writes back the same
                            // value changes nothing.
                            if (adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced[user!!.id_firebase] != doubleAmount) {
                                adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced.put(user!!.id_firebase, doubleAmount)

                                adapter.delegate.updateRest()
                                // Refresh the other rows so their hints reflect the new amount
                                binding.amountEditText.post {
                                    var i = 0
                                    for (eventUser in adapter.delegate.expenseDetailsViewModel.event.users) {
                                        if (user!!.id_firebase != eventUser.id_firebase) {
                                            adapter.notifyItemChanged(i)
                                        }

                                        i++
                                    }
                                }
                            }
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }

                })

                Tools.setFont(adapter.delegate.requireActivity(), binding.userNameTv, Constant.fontMedium, 12.0f)
                Tools.setFont(adapter.delegate.requireActivity(), binding.amountEditText, Constant.fontRegular, 12.0f)
            }

            //region Listeners
            override fun onClick(view: View?) {
                // Forwards the user bound to this row to the fragment's listener.
                adapter.delegateOnClick?.onUserClicked(user!!)
            }
            //endregion

            open fun bindUser(user: ABFUser) {
                this.user = user

                user.fillUserImage(adapter.delegate.requireActivity(), binding.userImg, adapter.delegate.expenseDetailsViewModel.event.themeColor.mainColor(adapter.delegate.requireActivity()))

                binding.userNameTv.text = user.name

                // Participants are drawn fully opaque with an amount field. Others fade to 0.5
                // alpha and their field turns INVISIBLE, so the row keeps its height.
                if (adapter.delegate.expenseDetailsViewModel.paidOrPayingArray.contains(user.id_firebase)) {
                    binding.userNameTv.alpha = 1.0f
                    binding.userImg.alpha = 1.0f
                    binding.amountInputLayout.visibility = View.VISIBLE

                    binding.amountInputLayout.prefixText =
                        CurrencyItem(adapter.delegate.expenseDetailsViewModel.expense!!.currencySymbol ?: adapter.delegate.expenseDetailsViewModel.event.currency).shortName(adapter.delegate.requireActivity()) + " "
                    // Finds the input layout's prefix text view by its library id and makes it
                    // fill the height and center its text. The lookup throws if that view is
                    // absent.
                    val prefixTextView: AppCompatTextView = binding.amountInputLayout.findViewById(R.id.textinput_prefix_text)!!
                    prefixTextView.layoutParams =
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
                    prefixTextView.gravity = Gravity.CENTER

                    val amountPaid = adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced[user.id_firebase]
                    // Without a stored amount the field is emptied, so a recycled holder does not
                    // show the previous user's value.
                    if (amountPaid != null) {
                        // Rewrites the field only when the parsed text differs from the stored
                        // amount, so "5" and a stored 5.0, or "12,5" and a stored 12.5, count as
                        // equal. This keeps the user's own typing and cursor from being replaced
                        // on every rebind.
                        if((binding.amountEditText.text.toString().length > 0 && binding.amountEditText.text.toString().replace(",", ".").toDoubleOrNull()?.toString() != amountPaid.toString()) || binding.amountEditText.text.toString().length == 0) {
                            binding.amountEditText.text = Editable.Factory.getInstance().newEditable(amountPaid.toString())
                        }

                        // Turns red when one person's amount alone exceeds the whole expense, for
                        // example 60 on a 50 expense.
                        if(amountPaid > adapter.delegate.expenseDetailsViewModel.expense!!.amount) {
                            binding.amountEditText.setTextColor(Color.RED)
                        }
                        else binding.amountEditText.setTextColor(adapter.delegate.expenseDetailsViewModel.event.themeColor.fontColor(adapter.delegate.requireContext()))
                    } else binding.amountEditText.text = Editable.Factory.getInstance().newEditable("")

                    // Temporarily apply the edited amounts to the expense to compute the hint share
                    if (adapter.delegate.expenseDetailsViewModel.paidOrPaying == PaidPaying.paying) {
                        // Swaps the edited map into the expense only long enough to compute this
                        // user's share with the event's own rules, then restores the saved map.
                        // The hint therefore reflects unsaved edits, while the expense keeps its
                        // original amounts until something else commits them.
                        val savedAdvanced = adapter.delegate.expenseDetailsViewModel.expense!!.paying_by_user_advanced
                        adapter.delegate.expenseDetailsViewModel.expense!!.paying_by_user_advanced = adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced
                        binding.amountEditText.setHint(adapter.delegate.expenseDetailsViewModel.event.getSharePayingByUserForExpense(user, adapter.delegate.expenseDetailsViewModel.expense!!).toString())
                        adapter.delegate.expenseDetailsViewModel.expense!!.paying_by_user_advanced = savedAdvanced
                    }
                    else {
                        // Same swap and restore as above, applied to the paid-for map when the
                        // screen edits who the expense was paid for.
                        val savedAdvanced = adapter.delegate.expenseDetailsViewModel.expense!!.paid_for_user_advanced
                        adapter.delegate.expenseDetailsViewModel.expense!!.paid_for_user_advanced = adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced
                        binding.amountEditText.setHint(adapter.delegate.expenseDetailsViewModel.event.getSharePaidForUserForExpense(user, adapter.delegate.expenseDetailsViewModel.expense!!).toString())
                        adapter.delegate.expenseDetailsViewModel.expense!!.paid_for_user_advanced = savedAdvanced
                    }
                }
                else {
                    binding.userNameTv.alpha = 0.5f
                    binding.userImg.alpha = 0.5f
                    binding.amountInputLayout.visibility = View.INVISIBLE
                }
            }
        }
        //endregion
    }

    //endregion
}
