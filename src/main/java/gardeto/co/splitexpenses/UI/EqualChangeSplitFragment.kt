/*
 * Lists every user of the shared view model's event as a row that the user taps to add or remove
 * that user from paidOrPayingArray. The view model is scoped to the host activity, so event,
 * expense, paidOrPaying and paidOrPayingArray are shared with that activity and with any fragment
 * that asks the same way. onStart builds the adapter and gives it a listener; the listener toggles
 * the tapped user's id in paidOrPayingArray and then redraws every row. A row whose id is absent
 * is drawn at half opacity with no amount. A row whose id is present shows that user's paying or
 * paid share, chosen by paidOrPaying.
 */
package gardeto.co.splitexpenses.UI

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.gardeto.mpp.ui.dashboard.ExpenseDetailsViewModel
import fr.gardeto.mpp.ui.dashboard.PaidPaying

import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.databinding.FragmentChangeSplitEqualBinding
import gardeto.co.splitexpenses.databinding.RowSplitExpenseBinding

class EqualChangeSplitFragment : Fragment() {

    companion object {
        private const val TAG = "EqualChangeSplitFragment"

        fun newFragment(): Fragment = EqualChangeSplitFragment()
    }

    private var _binding : FragmentChangeSplitEqualBinding? = null
    /**
     * Throws if read before onCreateView has set _binding, or after onDestroyView has cleared it.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in onCreateView; the adapter reads it through the fragment, so it must be set
     * before any row is bound.
     */
    lateinit var expenseDetailsViewModel : ExpenseDetailsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)
        _binding = FragmentChangeSplitEqualBinding.inflate(inflater,
            container, false)
        // Scoped to requireActivity(), so this returns the same instance the host activity created
        // rather than a fragment-private one.
        expenseDetailsViewModel = ViewModelProviders.of(requireActivity()).get(
            ExpenseDetailsViewModel::class.java)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the layout manager, the adapter and its listener are all
        // rebuilt whenever the fragment starts again.
        val layoutManager = LinearLayoutManager(context)
        binding.recyclerView.layoutManager = layoutManager
        expenseDetailsViewModel.paidOrPayingAdvanced.remove("type")
        // The fragment is passed as delegate so the adapter and its holders can reach the view
        // model and the activity through it.
        binding.recyclerView.adapter = EqualChangeSplitRecyclerAdapter(this)
        (binding.recyclerView.adapter!! as EqualChangeSplitRecyclerAdapter).delegateOnClick = object :
            OnUserClickedListener {
            // The tap toggles membership; with the array [a, b], tapping b gives [a] and tapping c
            // gives [a, c].
            override fun onUserClicked(user: ABFUser) {
                if (expenseDetailsViewModel.paidOrPayingArray.contains(user.id_firebase)) {
                    expenseDetailsViewModel.paidOrPayingArray.remove(user.id_firebase)
                } else {
                    expenseDetailsViewModel.paidOrPayingArray.add(user.id_firebase)
                }
                // All rows are rebound, not only the tapped one, so every row's opacity and amount
                // are recomputed from the updated array.
                binding.recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference once the view is gone; any later read of binding throws until
        // onCreateView runs again.
        _binding = null
    }

    /**
     * The callback through which a tapped row hands its bound user back to the fragment.
     */
    interface OnUserClickedListener {
        fun onUserClicked(user: ABFUser)
    }

    /**
     * The adapter keeps no copy of the users; count and rows are read live from event.users by
     * position, so changes to that list need a notify call to show.
     */
    class EqualChangeSplitRecyclerAdapter (
        var delegate: EqualChangeSplitFragment,
    ) : RecyclerView.Adapter<EqualChangeSplitRecyclerAdapter.BalanceHolder>() {


        /**
         * While this is null, taps on rows do nothing, because onClick calls it with a safe call.
         */
        var delegateOnClick : EqualChangeSplitFragment.OnUserClickedListener? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalanceHolder {
            val binding =
                RowSplitExpenseBinding.inflate(LayoutInflater.from(parent.context),
                    parent, false)
            // Each holder gets the adapter so it can reach both the listener and the fragment.
            return BalanceHolder(binding, this)
        }

        override fun onBindViewHolder(holder:BalanceHolder, position: Int) {
            holder.bindUser(delegate.expenseDetailsViewModel.event.users[position])
        }

        override fun getItemCount() : Int {
            return delegate.expenseDetailsViewModel.event.users.size
        }

        open class BalanceHolder (var binding : RowSplitExpenseBinding,
                                  var adapter: EqualChangeSplitRecyclerAdapter
        ) :
            RecyclerView.ViewHolder(binding.root), View.OnClickListener {

            /**
             * bindUser sets this value, and onClick needs it to be non-null.
             */
            var user: ABFUser? = null

            init {
                // The whole row is the tap target, not a single child view.
                binding.root.setOnClickListener(this)
            }

            override fun onClick(view: View?) {
                adapter.delegateOnClick?.onUserClicked(user!!)
            }

            /**
             * Fonts and alpha are set again on every bind because holders are recycled between
             * users and would otherwise keep a previous row's state.
             */
            open fun bindUser(user: ABFUser) {
                this.user = user
                Tools.setFont(
                    adapter.delegate.requireActivity(),
                    binding.userNameTv,
                    Constant.fontLight,
                    12f
                )
                Tools.setFont(
                    adapter.delegate.requireActivity(),
                    binding.amountTv,
                    Constant.fontRegular,
                    14f
                )
                user.fillUserImage(
                    adapter.delegate.requireActivity(),
                    binding.userImg,
                    adapter.delegate.expenseDetailsViewModel.event.themeColor.mainColor(adapter.delegate.requireActivity())
                )
                binding.userNameTv.text = user.name
                if (adapter.delegate.expenseDetailsViewModel.paidOrPayingArray.contains(user.id_firebase)) {
                    binding.userNameTv.alpha = 1.0f
                    binding.userImg.alpha = 1.0f
                    binding.amountTv.visibility = View.VISIBLE
                    // Both branches need a non-null expense. The currency is the expense's symbol,
                    // or the event's currency when that symbol is null.
                    if (adapter.delegate.expenseDetailsViewModel.paidOrPaying == PaidPaying.paying) {
                        binding.amountTv.text = CurrencyManager.sharedInstance.getString(
                            adapter.delegate.expenseDetailsViewModel.event.getSharePayingByUserForSimpleExpense(
                            user, adapter.delegate.expenseDetailsViewModel.expense!!),
                            adapter.delegate.expenseDetailsViewModel.expense!!.currencySymbol
                                ?: adapter.delegate.expenseDetailsViewModel.event.currency, true)
                    } else {
                        binding.amountTv.text = CurrencyManager.sharedInstance.getString(
                            adapter.delegate.expenseDetailsViewModel.event.getSharePaidForUserForSimpleExpense(
                                user, adapter.delegate.expenseDetailsViewModel.expense!!),
                            adapter.delegate.expenseDetailsViewModel.expense!!.currencySymbol
                                ?: adapter.delegate.expenseDetailsViewModel.event.currency, true)
                    }
                } else {
                    // INVISIBLE, unlike GONE, keeps the amount's space, so the row layout does not
                    // shift when the user is toggled.
                    binding.userNameTv.alpha = 0.5f
                    binding.userImg.alpha = 0.5f
                    binding.amountTv.visibility = View.INVISIBLE
                }
            }
        }
    }
}
