/*
 * Shows a fixed list of string options as tappable rows and highlights the active one.
 * onCreateViewHolder inflates a shared row layout and stretches it to fill the parent.
 * onBindViewHolder passes each string to the holder, which takes its colors from the event held by
 * the hosting RecurringExpenseFragment's view model. A tap only forwards the option to
 * onItemClick; the highlight moves only after activeMonthRepeat is changed and the rows are bound
 * again.
 */
package gardeto.co.splitexpenses.UI.Adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.UI.ExpenseDetails.RecurringExpenseFragment
import gardeto.co.splitexpenses.databinding.FragmentWhoAreYouRowRoomFlatmateRowBinding

class EveryMonthRepeatAdapter(
    activeOption: String,
    var fragment: Fragment
) : RecyclerView.Adapter<EveryMonthRepeatAdapter.EveryMonthRepeatHolder>() {

    /**
     * These are raw keys: the label is built through localized(), but the highlight check compares
     * the unlocalized strings.
     */
    public var allOptions: List<String> = mutableListOf("Days", "on_the")
    /**
     * Matched by plain string equality at bind time, so setting it to "on_the" highlights the
     * second row.
     */
    var activeMonthRepeat: String = activeOption
    var onItemClick: ((String) -> Unit)? = null

    override fun onBindViewHolder(holder: EveryMonthRepeatHolder, position: Int) {
        val option = allOptions[position]
        holder.bindOption(option)
    }

    override fun getItemCount(): Int {
        return allOptions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EveryMonthRepeatHolder {
        var binding: FragmentWhoAreYouRowRoomFlatmateRowBinding =
            FragmentWhoAreYouRowRoomFlatmateRowBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.rowContainer.layoutParams = params

        return EveryMonthRepeatHolder(binding, this)
    }


    class EveryMonthRepeatHolder(
        private var binding: FragmentWhoAreYouRowRoomFlatmateRowBinding,
        private val adapter: EveryMonthRepeatAdapter
    ) : RecyclerView.ViewHolder(binding.root) {
        private var option: String? = null

        fun bindOption(option: String?) {


            // Requires the host fragment to be a RecurringExpenseFragment with a view model; for
            // any other host the safe cast yields null and the !! throws a NullPointerException.
            var event: ABFEvent = (adapter.fragment as? RecurringExpenseFragment)
                ?.expenseDetailsViewModel!!.event
            this.option = option

            // requireContext means binding must happen while the fragment is attached.
            binding.flatmateName.text = option!!.localized(adapter.fragment.requireContext())
            binding.flatmateName.setTextColor(Color.WHITE)
            // The selected row gets the theme's main color and every other row its light color, so
            // each rebind sets exactly one row as selected.
            if (adapter.activeMonthRepeat == option) {
                binding.rowContainer.setCardBackgroundColor(
                    event.themeColor.mainColor(adapter.fragment.requireContext())

                )
            } else {
                binding.rowContainer.setCardBackgroundColor(
                    event.themeColor.lightColor(adapter.fragment.requireContext())
                )
            }
            // The listener is replaced on every bind, so a recycled row always reports the option
            // it currently shows.
            binding.rowContainer.setOnClickListener { adapter.onItemClick?.invoke(option!!) }
        }
    }
}
