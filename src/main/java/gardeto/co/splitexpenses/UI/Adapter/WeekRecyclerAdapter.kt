/*
 * Shows the days of Day.allDays as a list of cards, each with the day's description in white on
 * the event's theme color. The main shade marks activeDay and the light shade marks every other
 * day. onBindViewHolder picks the day at the position, and DayHolder.bindDay reads the event
 * through the hosting fragment's view model. Tapping a card passes its day to onItemClick.
 */
package gardeto.co.splitexpenses.UI.Adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import gardeto.co.splitexpenses.Datas.Enum.Day
import gardeto.co.splitexpenses.UI.ExpenseDetails.RecurringExpenseFragment
import gardeto.co.splitexpenses.databinding.FragmentWhoAreYouRowRoomFlatmateRowBinding

class WeekRecyclerAdapter(activeDay:Day,fragment:Fragment): RecyclerView.Adapter<WeekRecyclerAdapter.DayHolder>(){
    /**
     * Compared by reference in bindDay to choose the highlighted card; changing it repaints only
     * rows bound afterwards, since nothing here calls a notify method.
     */
    var activeDay: Day
    var fragment: Fragment

    //Holds the days of the week shown in the list
    var allDay: List<Day> = Day.allDays

    /**
     * Optional tap callback; while it is null, taps on a card do nothing.
     */
    var onItemClick: ((Day) -> Unit)? = null

    override fun onBindViewHolder(holder: WeekRecyclerAdapter.DayHolder, position: Int) {
        val day = allDay[position]
        holder.bindDay(day)
    }

    override fun getItemCount() = allDay.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : DayHolder{
        val binding = FragmentWhoAreYouRowRoomFlatmateRowBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        // Makes the row container fill its parent instead of keeping the size from the inflated
        // layout.
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT)
        binding.rowContainer.layoutParams = params
        return DayHolder(binding, this)
    }

    class DayHolder(private var binding: FragmentWhoAreYouRowRoomFlatmateRowBinding,private val weekAdapter: WeekRecyclerAdapter):
        RecyclerView.ViewHolder(binding.root) {
        private var day: Day? = null


        fun bindDay(day:Day?){

            // Only a RecurringExpenseFragment supplies the view model; with any other fragment the
            // !! below throws, so this adapter must be hosted by one.
            val detailsViewModel = if(weekAdapter.fragment is RecurringExpenseFragment){
                (weekAdapter.fragment as RecurringExpenseFragment).expenseDetailsViewModel
            }else{
                null
            }

            val event = detailsViewModel!!.getEvent()

            this.day = day

            binding.flatmateName.text = day!!.getDescription(weekAdapter.fragment.requireContext())
            binding.flatmateName.setTextColor(Color.WHITE)

            // Example: with activeDay equal to the day at position 2, only that row gets
            // mainColor; every other row gets lightColor.
            if(weekAdapter.activeDay === day){
                binding.rowContainer.setCardBackgroundColor(event.themeColor.mainColor(weekAdapter.fragment.requireContext()))
            }else{
                binding.rowContainer.setCardBackgroundColor(event.themeColor.lightColor(weekAdapter.fragment.requireContext()))
            }


            binding.rowContainer.setOnClickListener{
                weekAdapter.onItemClick?.let{it(day)}
            }
        }
    }

    init {
        this.activeDay = activeDay
        this.fragment = fragment
    }

}
