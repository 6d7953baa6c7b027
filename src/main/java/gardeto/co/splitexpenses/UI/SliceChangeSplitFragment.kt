/*
 * Shows the event's users as a list in which each selected user can type a number of slices, with
 * the values kept in an ExpenseDetailsViewModel obtained from the activity. Tapping a row toggles
 * the user in paidOrPayingArray. Editing a row's field writes the parsed number into
 * paidOrPayingAdvanced, keyed by id_firebase. After each change, updateRest asks the parent
 * ChangeSplitFragment for the remaining amount and shows it. onCreateView must fetch the view
 * model before onStart builds the adapter, because every bind reads it through the fragment.
 */
package gardeto.co.splitexpenses.UI

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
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

class SliceChangeSplitFragment : Fragment() {

    /**
     * Set in onCreateView. The binding getter throws if it is accessed while this is still null.
     */
    private var _binding: FragmentChangeSplitInequalBinding? = null
    private val binding get() = _binding!!

    interface OnUserClickedListener {
        fun onUserClicked(user: ABFUser)
    }

    /**
     * Rows map one to one onto event.users by index. The index loop in the text watcher relies on
     * this when it notifies the other rows.
     */
    class SliceChangeSplitRecyclerAdapter(var delegate: SliceChangeSplitFragment) :
        RecyclerView.Adapter<SliceChangeSplitRecyclerAdapter.BalanceHolder>() {

        var delegateOnClick: OnUserClickedListener? = null

        override fun onBindViewHolder(holder: BalanceHolder, position: Int) {

            holder.bindUser(delegate.expenseDetailsViewModel.event.users.get(position))
        }

        override fun getItemCount(): Int {
            return delegate.expenseDetailsViewModel.event.users.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalanceHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            var binding =
                RowSplitExpenseInequalBinding.inflate(layoutInflater, parent, false)

            return BalanceHolder(binding, this)
        }


        /**
         * One holder per visible row. Its text watcher is attached once, in init, so it reads
         * whichever user bindUser set last, not the user it was created for.
         */
        open class BalanceHolder(
            var binding: RowSplitExpenseInequalBinding,
            var adapter: SliceChangeSplitRecyclerAdapter
        ) :
            RecyclerView.ViewHolder(binding.root),View.OnClickListener {

            var user: ABFUser? = null

            init {
                binding.root.setOnClickListener(this)

                binding.amountEditText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    // Does nothing until bindUser has set a user. This also covers text changes
                    // made during the first bind.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        user?.let {
                            var value = 0.0

                            // Parses the text as typed and, if that fails, retries with a comma
                            // replaced by a dot. "2,5" becomes 2.5. Text that still cannot be
                            // parsed, such as "" or "-", returns and leaves the stored value
                            // unchanged.
                            try {
                                value = binding.amountEditText.text.toString().toDouble()
                            } catch (exception: NumberFormatException) {
                                try {
                                     value = binding.amountEditText.text.toString().replace(",",".").toDouble()
                                } catch (exception: NumberFormatException) {
                                    return
                                }
                            }


                            // Comparing with the stored value stops a loop. When bindUser writes
                            // the stored value back into the field, this callback runs again,
                            // finds the value equal and does nothing.
                            if (adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced.get(it.id_firebase) != value) {
                                adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced.put(
                                    it.id_firebase,
                                    value
                                )
                                adapter.delegate.updateRest()
                                // Values outside 0 to 100 are still stored. They are only shown in
                                // red.
                                if (value > 100 || value < 0 ) {
                                    binding.amountEditText.setTextColor(Color.RED)
                                } else {
                                    binding.amountEditText.setTextColor(
                                        adapter.delegate.expenseDetailsViewModel.event.themeColor.fontColor(
                                            adapter.delegate.requireContext()
                                        )
                                    )
                                }

                                // Posted so the other rows are notified after the current text
                                // event is handled. The row being typed in is skipped so its field
                                // is not rebound while the user edits it.
                                binding.amountEditText.post {
                                    var index = 0

                                    for (eventUser in adapter.delegate.expenseDetailsViewModel.event.users) {
                                        if (user!!.id_firebase != eventUser.id_firebase) {
                                            adapter.notifyItemChanged(index)
                                        }

                                        index++

                                    }
                                }

                            }
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }

                })

                Tools.setFont(
                    adapter.delegate.requireActivity(),
                    binding.userNameTv,
                    Constant.fontMedium,
                    12F
                )
                Tools.setFont(
                    adapter.delegate.requireActivity(),
                    binding.amountEditText,
                    Constant.fontRegular,
                    12F
                )
            }

            override fun onClick(v: View?) {
                // Relies on bindUser having set user before any click.
                adapter.delegateOnClick?.onUserClicked(user!!)
            }

            /**
             * A selected user gets a visible input with a localized "Slice" suffix and the stored
             * value. Any other user is dimmed and has the input hidden.
             */
            open fun bindUser(user: ABFUser) {
                this.user = user
                user.fillUserImage(
                    adapter.delegate.requireActivity(),
                    binding.userImg,
                    adapter.delegate.expenseDetailsViewModel.event.themeColor.mainColor(adapter.delegate.requireActivity())
                )
                binding.userNameTv.text = user.name

                if (adapter.delegate.expenseDetailsViewModel.paidOrPayingArray.contains(user.id_firebase)) {
                    binding.userNameTv.alpha = 1F
                    binding.userImg.alpha = 1F
                    binding.amountInputLayout.visibility = VISIBLE
                    binding.amountInputLayout.suffixText = localized("Slice", adapter.delegate.requireContext())
                    var suffix =
                        binding.amountInputLayout.findViewById<AppCompatTextView>(R.id.textinput_suffix_text)
                    suffix.layoutParams =
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    suffix.gravity = Gravity.CENTER


                    val value = adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced.get(user.id_firebase)
                  value?.let {

                      // Rewrites the field only when it is empty or its parsed value prints
                      // differently from the stored one. With a field of "2,5" and a stored 2.5,
                      // both print "2.5", so the user's comma is kept. With a field of "3" and a
                      // stored 4.0, the field becomes "4.0".
                      if ((binding.amountEditText.text.toString().length > 0 && binding.amountEditText.text.toString().replace(",", ".").toDoubleOrNull().toString() != it.toString()) || binding.amountEditText.text.toString().length == 0) {
                          binding.amountEditText.text = Editable.Factory.getInstance()
                              .newEditable(it.toString())
                      }
                      if (it > 100 || it < 0) {
                          binding.amountEditText.setTextColor(Color.RED)
                      } else {
                          binding.amountEditText.setTextColor(
                              adapter.delegate.expenseDetailsViewModel.event.themeColor.fontColor(
                                  adapter.delegate.requireContext()
                              )
                          )
                      }

                  }  ?:  run {
                             // No stored value, so the field is cleared. The resulting callback
                             // cannot parse "" and returns.
                             binding.amountEditText.text =
                                 Editable.Factory.getInstance().newEditable("")
                  }

                    if (adapter.delegate.expenseDetailsViewModel.paidOrPaying == PaidPaying.paying) {

                        // The expense's saved map is swapped for the working map while the hint is
                        // computed, then restored. The expense therefore ends up holding the map
                        // it had before.
                        val savedAdvanced = adapter.delegate.expenseDetailsViewModel.expense!!.paying_by_user_advanced
                        adapter.delegate.expenseDetailsViewModel.expense!!.paying_by_user_advanced = adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced

                        binding.amountEditText.hint = CurrencyManager.sharedInstance.getString(user.number_people)

                        adapter.delegate.expenseDetailsViewModel.expense!!.paying_by_user_advanced = savedAdvanced

                    } else {


                        val savedAdvanced = adapter.delegate.expenseDetailsViewModel.expense!!.paid_for_user_advanced
                        adapter.delegate.expenseDetailsViewModel.expense!!.paid_for_user_advanced = adapter.delegate.expenseDetailsViewModel.paidOrPayingAdvanced

                        binding.amountEditText.hint = CurrencyManager.sharedInstance.getString(user.number_people)

                        adapter.delegate.expenseDetailsViewModel.expense!!.paid_for_user_advanced = savedAdvanced

                    }
                } else {
                    binding.userNameTv.alpha = 0.5F
                    binding.userImg.alpha = 0.5F
                    // INVISIBLE rather than GONE, so the row keeps its height.
                    binding.amountInputLayout.visibility = INVISIBLE
                }
            }


        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs each time the view is created. The view model comes from the activity's provider,
        // so it is the instance the activity and its other fragments get from that provider.
        super.onCreate(savedInstanceState)

        _binding = FragmentChangeSplitInequalBinding.inflate(inflater, container, false)

        expenseDetailsViewModel =
            ViewModelProviders.of(requireActivity()).get(ExpenseDetailsViewModel::class.java)

        return binding.root

    }

    lateinit var expenseDetailsViewModel: ExpenseDetailsViewModel

    /**
     * The adapter and its click listener are rebuilt on every start, so this adapter always points
     * at the current fragment and binding.
     */
    override fun onStart() {
        super.onStart()
        val layoutManager = LinearLayoutManager(context)

        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter =  SliceChangeSplitRecyclerAdapter(
            this
        )

        (binding.recyclerView.adapter!! as SliceChangeSplitRecyclerAdapter).delegateOnClick = object :
            OnUserClickedListener {
            override fun onUserClicked(user: ABFUser) {


                // Deselecting a user also drops that user's slice value, so a later reselect
                // starts empty. Selecting a user adds only membership, with no value.
                if (expenseDetailsViewModel.paidOrPayingArray.contains(user.id_firebase)) {
                    expenseDetailsViewModel.paidOrPayingArray.remove(user.id_firebase)
                    expenseDetailsViewModel.paidOrPayingAdvanced.remove(user.id_firebase)
                } else {
                    expenseDetailsViewModel.paidOrPayingArray.add(user.id_firebase)
                }



                // Every row is rebound, because selection changes each row's alpha and input
                // visibility.
                binding.recyclerView.adapter?.notifyDataSetChanged()
                updateRest()

            }
        }

        // Marks the working map as a slice split. The "type" entry shares the map with the
        // per-user entries keyed by id_firebase.
        expenseDetailsViewModel.paidOrPayingAdvanced.put("type", SplittingType.Slice.value())
        updateRest()



    }


    /**
     * Reads a pair from the parent's whatsLeft: first is the remaining amount and second is the
     * excess. The parent must be a ChangeSplitFragment, or the cast fails.
     */
    fun updateRest() {
        var result  = (parentFragment!! as ChangeSplitFragment).whatsLeft()

        var restAmount = result.first
        var tooMuch = result.second

        binding.restTv.setTextColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))

        // The label is shown when the remainder is negative, or when it is positive and the excess
        // is exactly 0.0. A remainder of 0, or a positive remainder with a nonzero excess, clears
        // the text.
        if (restAmount < 0) {
            binding.restTv.text = localized("Amount left:", requireActivity()) + " " + CurrencyManager.sharedInstance.getString(restAmount)
        } else if (restAmount > 0 && tooMuch == 0.0) {
            binding.restTv.text = localized("Amount left:", requireActivity()) + " " + CurrencyManager.sharedInstance.getString(restAmount)
        } else {
            binding.restTv.text = ""
        }


    }

    companion object {

        private val TAG = "SliceChangeSplitFragment"

        /**
         * Returns a new instance with no arguments. All state comes from the activity's view
         * model.
         */
        fun newFragment(): Fragment {
            return SliceChangeSplitFragment()
        }
    }

}
