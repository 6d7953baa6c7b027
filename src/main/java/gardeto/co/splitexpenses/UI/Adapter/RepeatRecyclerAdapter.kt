/*
 * Presents every Repeat value as a selectable row colored from the current event's theme. The
 * active value gets the main color and the others get the light color. Rows use the shared row
 * layout, stretched to the parent's size in onCreateViewHolder. onBindViewHolder passes each
 * Repeat to the holder, which fetches the event from the RecurringExpenseFragment's view model.
 * Clicks call onItemClick with the row's Repeat. activeRepeat is read but never written here, so
 * selection changes appear only after the owner updates it and rebinds.
 */
package gardeto.co.splitexpenses.UI.Adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.Enum.Repeat
import gardeto.co.splitexpenses.UI.ExpenseDetails.RecurringExpenseFragment
import gardeto.co.splitexpenses.databinding.FragmentWhoAreYouRowRoomFlatmateRowBinding

class RepeatRecyclerAdapter(
    activeRepeat: Repeat,
    var fragment: Fragment
) : RecyclerView.Adapter<RepeatRecyclerAdapter.RepeatHolder>() {

    /**
     * Taken from Repeat.allRepeat; the positions in this list are the adapter positions.
     */
    public var allRepeat: List<Repeat> = Repeat.allRepeat
    /**
     * Decides the single highlighted row by equality with each Repeat during binding.
     */
    var activeRepeat: Repeat = activeRepeat
    var onItemClick: ((Repeat) -> Unit)? = null

    override fun onBindViewHolder(holder: RepeatHolder, position: Int) {
        val repeat = allRepeat[position]
        holder.bindRepeat(repeat)
    }

    override fun getItemCount(): Int {
        return allRepeat.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RepeatHolder {
        var binding: FragmentWhoAreYouRowRoomFlatmateRowBinding =
            FragmentWhoAreYouRowRoomFlatmateRowBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.rowContainer.layoutParams = params

        return RepeatHolder(binding, this)
    }


    class RepeatHolder(
        private var binding: FragmentWhoAreYouRowRoomFlatmateRowBinding,
        private val adapter: RepeatRecyclerAdapter
    ) : RecyclerView.ViewHolder(binding.root) {
        private var repeat: Repeat? = null

        fun bindRepeat(repeat: Repeat?) {


            // The host must be a RecurringExpenseFragment whose view model is non-null; otherwise
            // the !! on the null safe-cast result throws.
            var event: ABFEvent = (adapter.fragment as? RecurringExpenseFragment)
                ?.expenseDetailsViewModel!!.event
            this.repeat = repeat

            // The parameter is nullable, but the !! makes a null Repeat fail here before any
            // colors are set.
            binding.flatmateName.text = repeat!!.localizedDescription(adapter.fragment.requireContext())
            binding.flatmateName.setTextColor(Color.WHITE)
            if (adapter.activeRepeat == repeat) {
                binding.rowContainer.setCardBackgroundColor(
                    event.themeColor.mainColor(adapter.fragment.requireContext())

                )
            } else {
                binding.rowContainer.setCardBackgroundColor(
                    event.themeColor.lightColor(adapter.fragment.requireContext())
                )
            }
            // The listener is set anew on each bind, so after recycling it reports the Repeat the
            // row now shows.
            binding.rowContainer.setOnClickListener { adapter.onItemClick?.invoke(repeat!!) }
        }
    }
}
