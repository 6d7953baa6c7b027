/*
 * Lists every RepeatMonthOption as a tappable row and marks the active one with the event's main
 * theme color. All other rows get the theme's light color. It inflates the same row layout as the
 * other repeat pickers and forces each row to match its parent. Each bind reads the event through
 * the hosting RecurringExpenseFragment's view model. A click hands the enum value to onItemClick.
 * The adapter never changes activeMonthOptionRepeat itself, so the highlight follows only what the
 * owner sets before the rows are bound again.
 */
package gardeto.co.splitexpenses.UI.Adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.Enum.RepeatMonthOption
import gardeto.co.splitexpenses.UI.ExpenseDetails.RecurringExpenseFragment
import gardeto.co.splitexpenses.databinding.FragmentWhoAreYouRowRoomFlatmateRowBinding

class RepeatMonthOptionAdapter(
    activeOption: RepeatMonthOption,
    var fragment: Fragment
) : RecyclerView.Adapter<RepeatMonthOptionAdapter.RepeatMonthOptionHolder>() {

    /**
     * The row order and count come from RepeatMonthOption.allOptions(); getItemCount and
     * onBindViewHolder both index into this same list.
     */
    public var allOptions: List<RepeatMonthOption> = RepeatMonthOption.allOptions()
    /**
     * Compared with each option by equality in bindOption; reassigning it changes nothing on
     * screen until the rows are rebound.
     */
    var activeMonthOptionRepeat: RepeatMonthOption = activeOption
    var onItemClick: ((RepeatMonthOption) -> Unit)? = null

    override fun onBindViewHolder(holder: RepeatMonthOptionHolder, position: Int) {
        val option = allOptions[position]
        holder.bindOption(option)
    }

    override fun getItemCount(): Int {
        return allOptions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RepeatMonthOptionHolder {
        var binding: FragmentWhoAreYouRowRoomFlatmateRowBinding =
            FragmentWhoAreYouRowRoomFlatmateRowBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.rowContainer.layoutParams = params

        return RepeatMonthOptionHolder(binding, this)
    }


    class RepeatMonthOptionHolder(
        private var binding: FragmentWhoAreYouRowRoomFlatmateRowBinding,
        private val adapter: RepeatMonthOptionAdapter
    ) : RecyclerView.ViewHolder(binding.root) {
        private var option: RepeatMonthOption? = null

        fun bindOption(option: RepeatMonthOption) {


            // Only works when the host is a RecurringExpenseFragment with a view model; any other
            // host makes the safe cast null, and the !! then throws.
            var event: ABFEvent = (adapter.fragment as? RecurringExpenseFragment)
                ?.expenseDetailsViewModel!!.event
            this.option = option

            // The label text comes from the enum's own localizedDescription, resolved against the
            // fragment's context, so the fragment must be attached.
            binding.flatmateName.text = option.localizedDescription(adapter.fragment.requireContext())
            binding.flatmateName.setTextColor(Color.WHITE)
            if (adapter.activeMonthOptionRepeat == option) {
                binding.rowContainer.setCardBackgroundColor(
                    event.themeColor.mainColor(adapter.fragment.requireContext())

                )
            } else {
                binding.rowContainer.setCardBackgroundColor(
                    event.themeColor.lightColor(adapter.fragment.requireContext())
                )
            }
            // The lambda captures this bind's option, so a recycled holder sends its current value
            // rather than an earlier one.
            binding.rowContainer.setOnClickListener { adapter.onItemClick?.invoke(option) }
        }
    }
}
