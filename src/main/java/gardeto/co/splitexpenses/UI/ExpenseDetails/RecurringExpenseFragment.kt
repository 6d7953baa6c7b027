/*
 * Lets the user choose how an expense repeats and writes each choice straight onto the expense
 * held by an ExpenseDetailsViewModel shared with the host activity. On every start, configureUI
 * colours the bars from the event theme, builds the repeat-kind list and replays a tap on the
 * stored kind. That tap shows the matching panel and swaps repeatDetails for a default of the
 * right subtype when the stored one does not fit. Each panel setup returns unless repeatEvery is
 * its kind, then casts repeatDetails to its own subtype, so details must be reconciled before
 * those setups run. The save button only navigates back, because every edit is already on the
 * shared expense.
 */
package gardeto.co.splitexpenses.UI.ExpenseDetails

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.prolificinteractive.materialcalendarview.CalendarDay

import fr.gardeto.mpp.ui.dashboard.ExpenseDetailsViewModel

import kotlin.jvm.JvmStatic

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

import gardeto.co.splitexpenses.Datas.Enum.Day
import gardeto.co.splitexpenses.Datas.Enum.EveryMonthByDateOption
import gardeto.co.splitexpenses.Datas.Enum.EveryMonthByDaysOption
import gardeto.co.splitexpenses.Datas.Enum.EveryWeekOption
import gardeto.co.splitexpenses.Datas.Enum.FortnightlyOption
import gardeto.co.splitexpenses.Datas.Enum.NoRepeatOption
import gardeto.co.splitexpenses.Datas.Enum.Repeat
import gardeto.co.splitexpenses.Datas.Enum.RepeatMonthOption
import gardeto.co.splitexpenses.UI.Adapter.EveryMonthRepeatAdapter
import gardeto.co.splitexpenses.UI.Adapter.RepeatMonthOptionAdapter
import gardeto.co.splitexpenses.UI.Adapter.RepeatRecyclerAdapter
import gardeto.co.splitexpenses.UI.Adapter.WeekRecyclerAdapter
import gardeto.co.splitexpenses.databinding.FragmentRecurringExpenseBinding

class RecurringExpenseFragment : Fragment() {
    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var expenseDetailsViewModel: ExpenseDetailsViewModel

    private var _binding: FragmentRecurringExpenseBinding? = null

    /**
     * Throws if read while _binding is null, which is the case before onCreateView has run.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity, so this fragment and its host share one instance and the expense
        // edited here is the one the activity sees after going back.
        expenseDetailsViewModel = ViewModelProviders.of(requireActivity())
                .get(ExpenseDetailsViewModel::class.java)
        _binding = FragmentRecurringExpenseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the fragment becomes visible, so adapters and listeners are rebuilt from
        // the expense's current state rather than kept from a previous start.
        configureUI()
        hideKeyboard()

    }

    fun configureUI() {
        binding.topBar.setBackgroundColor(expenseDetailsViewModel.event.themeColor.mainColor(requireActivity()))
        binding.saveBtn.setBackgroundColor(expenseDetailsViewModel.event.themeColor.actionColor(requireActivity()))
        // Must run before the panel setups below: its replayed tap reconciles repeatDetails with
        // repeatEvery, and the later calls cast repeatDetails to the subtype for that kind.
        uiRepeatRecycler()
        uiCalendarNoRepeat()
        uiEveryWeekRecycler()
        uiFortnightlyRecycler()
        uiEveryMonthRepeatRecyclerView()
        uiOptionsEveryWeekDayEveryMonthRecyclerView()
        uiDaysEveryWeekDayEveryMonthRecyclerView()
        uiCalendarOnTheEveryMonth()


        // No explicit write is needed on save, since every tap has already replaced repeatDetails
        // on the shared expense.
        binding.saveBtn.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    fun uiRepeatRecycler() {
        // Lays the options out in a grid of 2 columns.
        val layoutManager = GridLayoutManager(requireContext(), 2)
        binding.repeatRecyclerView.layoutManager = layoutManager
        // expense is force-unwrapped here and throughout, so the view model must hold an expense
        // before this screen starts.
        var adapter = RepeatRecyclerAdapter(expenseDetailsViewModel.expense!!.repeatEvery,this)
        binding.repeatRecyclerView.adapter = adapter;
        // Stores the tapped kind, highlights it, shows that kind's panel while hiding the other
        // three, then rebuilds the panel's lists.
        adapter.onItemClick = {
            expenseDetailsViewModel.expense!!.repeatEvery = it
            adapter.activeRepeat = expenseDetailsViewModel.expense!!.repeatEvery
            adapter.notifyDataSetChanged();

            when (it) {
                Repeat.noRepeat -> {
                    binding.noRepeatLL.visibility = View.VISIBLE
                    binding.everyWeekLL.visibility = View.GONE
                    binding.fornightlyLL.visibility = View.GONE
                    binding.everyMonthLL.visibility = View.GONE

                    // Existing details of the matching subtype are kept, so a reopened screen
                    // restores them. Any other subtype is replaced, so switching from a weekly
                    // Friday to no repeat and back yields Monday, not Friday.
                    if (expenseDetailsViewModel.expense!!.repeatDetails !is NoRepeatOption) {
                        expenseDetailsViewModel.expense!!.repeatDetails = NoRepeatOption(date = DateTime())
                    }
                    uiCalendarNoRepeat()
                }
                Repeat.everyWeek -> {
                    binding.noRepeatLL.visibility = View.GONE
                    binding.everyWeekLL.visibility = View.VISIBLE
                    binding.fornightlyLL.visibility = View.GONE
                    binding.everyMonthLL.visibility = View.GONE
                    if (expenseDetailsViewModel.expense!!.repeatDetails !is EveryWeekOption) {
                        expenseDetailsViewModel.expense!!.repeatDetails = EveryWeekOption(day = Day.Monday)
                    }

                    uiEveryWeekRecycler()
                }
                Repeat.fortnightly -> {
                    binding.noRepeatLL.visibility = View.GONE
                    binding.everyWeekLL.visibility = View.GONE
                    binding.fornightlyLL.visibility = View.VISIBLE
                    binding.everyMonthLL.visibility = View.GONE
                    if (expenseDetailsViewModel.expense!!.repeatDetails !is FortnightlyOption) {
                        // weekValue stays 0 until a day is tapped. A tap then recomputes it.
                        expenseDetailsViewModel.expense!!.repeatDetails = FortnightlyOption(day = Day.Monday,  weekValue = 0)
                    }
                    uiFortnightlyRecycler()
                }
                Repeat.everyMonth -> {
                    binding.noRepeatLL.visibility = View.GONE
                    binding.everyWeekLL.visibility = View.GONE
                    binding.fornightlyLL.visibility = View.GONE
                    binding.everyMonthLL.visibility = View.VISIBLE
                    // Either monthly subtype counts as a match, so a monthly-by-date choice
                    // survives. Otherwise the default is the first Monday of the month.
                    if (expenseDetailsViewModel.expense!!.repeatDetails !is EveryMonthByDaysOption && expenseDetailsViewModel.expense!!.repeatDetails !is EveryMonthByDateOption) {
                        expenseDetailsViewModel.expense!!.repeatDetails = EveryMonthByDaysOption(day = Day.Monday, option = RepeatMonthOption.first)
                    }
                    uiEveryMonthRepeatRecyclerView()
                    uiOptionsEveryWeekDayEveryMonthRecyclerView()
                    uiDaysEveryWeekDayEveryMonthRecyclerView()
                }
            }
        }
        // Replays a tap on the stored kind so the right panel shows and repeatDetails is
        // reconciled at setup, not only after the user taps.
        adapter.onItemClick?.invoke(expenseDetailsViewModel.expense!!.repeatEvery)
    }

    fun uiCalendarNoRepeat() {
        val currentRepeat = expenseDetailsViewModel.expense!!.repeatEvery
        if (currentRepeat == Repeat.noRepeat) {
        } else {

        }
    }


    fun uiEveryWeekRecycler() {
        if (expenseDetailsViewModel.expense!!.repeatEvery == Repeat.everyWeek) {
            val layoutManager = GridLayoutManager(requireContext(), 2)
            binding.everyWeekRecyclerView.layoutManager = layoutManager
            // The hard cast relies on the reconciliation in the repeat tap handler; a different
            // subtype would throw ClassCastException.
            val currentActiveDay = (expenseDetailsViewModel.expense!!.repeatDetails as EveryWeekOption).day
            var adapter = WeekRecyclerAdapter(currentActiveDay,this)
            binding.everyWeekRecyclerView.adapter = adapter
            // Each tap replaces repeatDetails with a new EveryWeekOption rather than changing the
            // existing object.
            adapter.onItemClick = {
                expenseDetailsViewModel.expense!!.repeatDetails = (EveryWeekOption(day = it))
                adapter.activeDay = it
                adapter.notifyDataSetChanged()
            }

        }
    }

    fun uiFortnightlyRecycler() {
        if (expenseDetailsViewModel.expense!!.repeatEvery == Repeat.fortnightly) {
            val layoutManager = GridLayoutManager(requireContext(), 2)
            binding.fornightlyRecyclerView.layoutManager = layoutManager
            // Same reliance on reconciliation as the weekly list: a stored subtype other than
            // FortnightlyOption would make this cast throw.
            val currentActiveDay = (expenseDetailsViewModel.expense!!.repeatDetails as FortnightlyOption).day
            var adapter = WeekRecyclerAdapter(currentActiveDay,this)
            binding.fornightlyRecyclerView.adapter = adapter
            adapter.onItemClick = {
                // weekValue is the parity of the current week of the weekyear, so it is always 0 or 1,
                // as buildNextDate compares it. An odd week gives 1.
                expenseDetailsViewModel.expense!!.repeatDetails = (FortnightlyOption(day = it, weekValue = DateTime().weekOfWeekyear % 2))
                adapter.activeDay = it
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun uiEveryMonthRepeatRecyclerView() {
        if (expenseDetailsViewModel.expense!!.repeatEvery == Repeat.everyMonth) {
            val layoutManager = GridLayoutManager(requireContext(), 2)
            binding.everyMonthRepeatRecyclerView.layoutManager = layoutManager
            val isEveryMonthWeekDay  = expenseDetailsViewModel.expense!!.repeatDetails is EveryMonthByDaysOption
            // The adapter is keyed by these two strings. The tap handler below compares against
            // the same "Days" literal, and any other value is treated as the by-date mode.
            val currentActiveEveryMonthOption = if (isEveryMonthWeekDay) "Days" else "on_the"
            if (currentActiveEveryMonthOption == "Days") {
                binding.everyXEveryMonthLL.visibility = View.GONE
                binding.everyWeekDayEveryMonthLL.visibility = View.VISIBLE
            } else {
                binding.everyXEveryMonthLL.visibility = View.VISIBLE
                binding.everyWeekDayEveryMonthLL.visibility = View.GONE
            }
            val adapter = EveryMonthRepeatAdapter(currentActiveEveryMonthOption,this)
            binding.everyMonthRepeatRecyclerView.adapter = adapter
            // Tapping a mode only swaps panels and rebuilds lists. repeatDetails changes only when
            // a day, an option or a calendar date is then picked.
            adapter.onItemClick = {
                adapter.activeMonthRepeat = it
                adapter.notifyDataSetChanged()
                if (it == "Days")  {
                    binding.everyXEveryMonthLL.visibility = View.GONE
                    binding.everyWeekDayEveryMonthLL.visibility = View.VISIBLE
                    // The day and option lists each read the other's adapter when tapped, so both
                    // must be attached before either can be tapped.
                    uiDaysEveryWeekDayEveryMonthRecyclerView()
                    uiOptionsEveryWeekDayEveryMonthRecyclerView()
                } else {
                    binding.everyXEveryMonthLL.visibility = View.VISIBLE
                    binding.everyWeekDayEveryMonthLL.visibility = View.GONE
                    uiCalendarOnTheEveryMonth()
                }
            }
        }
    }

    fun uiCalendarOnTheEveryMonth() {
        // Preselects the calendar only when by-date details are stored. Otherwise the calendar
        // opens with no restored selection.
        if (expenseDetailsViewModel.expense!!.repeatEvery == Repeat.everyMonth && expenseDetailsViewModel.expense!!.repeatDetails is EveryMonthByDateOption) {
            binding.dayEveryMonthCalendarView.setSelectedDate(CalendarDay.from((expenseDetailsViewModel.expense!!.repeatDetails as EveryMonthByDateOption).date.toDate()))
        }
        // Registered whatever the repeat kind, but only reachable while the monthly by-date panel
        // is visible.
        binding.dayEveryMonthCalendarView.setOnDateChangedListener { widget, date, selected ->
            val localDate = LocalDateTime(DateTime(date.date)).toDateTime(DateTimeZone.UTC)
            expenseDetailsViewModel.expense!!.repeatDetails = (EveryMonthByDateOption(DateTime(localDate)))
        }
    }

    fun uiOptionsEveryWeekDayEveryMonthRecyclerView() {
        if (expenseDetailsViewModel.expense!!.repeatEvery == Repeat.everyMonth) {
            val layoutManager = GridLayoutManager(requireContext(), 2)
            binding.optionsEveryWeekDayEveryMonthRecyclerView.layoutManager = layoutManager
            // Seeds the option list from the stored value, so a reopened screen shows the saved
            // choice. A monthly repeat by date starts from the first option.
            val currentActiveEveryMonthOption: RepeatMonthOption = (expenseDetailsViewModel.expense!!.repeatDetails as? EveryMonthByDaysOption)?.option ?: RepeatMonthOption.first

            // Highlights the stored week-of-month option, or the first one when nothing by-days is
            // stored.
            val adapter =  RepeatMonthOptionAdapter(currentActiveEveryMonthOption,this)
            binding.optionsEveryWeekDayEveryMonthRecyclerView.adapter = adapter
            // Combines the tapped option with the day currently highlighted in the days list, so
            // the stored value always pairs both selections.
            adapter.onItemClick = {
                adapter.activeMonthOptionRepeat = it
                adapter.notifyDataSetChanged()
                val day = (binding.daysEveryWeekDayEveryMonthRecyclerView.adapter as WeekRecyclerAdapter).activeDay
                expenseDetailsViewModel.expense!!.repeatDetails = (EveryMonthByDaysOption(day = day, option = it))
            }
        }

    }

    fun uiDaysEveryWeekDayEveryMonthRecyclerView() {
        if (expenseDetailsViewModel.expense!!.repeatEvery == Repeat.everyMonth) {
            val layoutManager = GridLayoutManager(requireContext(), 2)
            binding.daysEveryWeekDayEveryMonthRecyclerView.layoutManager = layoutManager
            // A safe cast with a fallback, because this list is also built while by-date details
            // are stored; it then starts on Monday.
            val currentActiveDay = (expenseDetailsViewModel.expense!!.repeatDetails as? EveryMonthByDaysOption)?.day ?: Day.Monday

            val adapter =  WeekRecyclerAdapter(currentActiveDay,this)
            binding.daysEveryWeekDayEveryMonthRecyclerView.adapter = adapter
            // Mirrors the option handler: the tapped day is paired with the option currently
            // active in the options list.
            adapter.onItemClick = {
                adapter.activeDay = it
                adapter.notifyDataSetChanged()
                val activeOption = (binding.optionsEveryWeekDayEveryMonthRecyclerView.adapter as RepeatMonthOptionAdapter).activeMonthOptionRepeat
                expenseDetailsViewModel.expense!!.repeatDetails = (EveryMonthByDaysOption(day = it, option = activeOption))
            }
        }
    }


    companion object {
        /**
         * Lets Java callers use RecurringExpenseFragment.newInstance() without going through
         * Companion. No arguments are passed to the fragment.
         */
        @JvmStatic
        fun newInstance() = RecurringExpenseFragment()
    }
}

fun Fragment.hideKeyboard() {
    // Does nothing when the fragment has no view yet or is detached from its activity, because
    // both are nullable here.
    this.view?.let { activity?.hideKeyboard(it) }
}

fun Activity.hideKeyboard() {
    // Falls back to a fresh unattached View when nothing has focus, so there is always a view
    // whose window token can be passed on.
    hideKeyboard(currentFocus ?: View(this))
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // Passes 0 as the flags argument, so no extra hide flags are requested.
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}
