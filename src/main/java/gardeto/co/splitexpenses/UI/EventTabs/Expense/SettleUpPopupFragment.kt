/*
 * Shows a popup where the user checks or edits the amount of a settle-up expense and saves it as a
 * payback. The caller must set fragment, expense and activity before the popup is shown, because
 * onCreateView and onStart read them. onCreateView inflates the binding and gets the
 * EventPagerViewModel from the host activity. onStart fills in the texts, theme colours and click
 * handlers. Save parses the edited amount, marks the expense as a payback and saves it, and the
 * save callback closes the popup and calls onStart on the stored SettleUpFragment.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Expense

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.Datas.localizedWithFormat
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.EventTabs.Balance.SettleUpFragment
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.databinding.PopupSettleUpBinding

class SettleUpPopupFragment: Fragment() {

    companion object {
        val TAG = "SettleUpPopupFragment"
        fun newFragment(): SettleUpPopupFragment {
            return SettleUpPopupFragment()
        }
    }

    private var _binding: PopupSettleUpBinding? = null
    /**
     * Non-null view: this throws if it is read before onCreateView sets _binding.
     */
    private val binding get() = _binding!!

    private lateinit var eventPagerViewModel: EventPagerViewModel

    /**
     * These lateinit fields must be assigned before the view is created, or the first read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: SettleUpFragment
    lateinit var expense: ABFExpense
    // The getter gets its own JVM name so it does not clash with Fragment.getActivity()
    @get:JvmName("getEventPagerActivity")
    lateinit var activity: EventPagerActivity

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = PopupSettleUpBinding.inflate(inflater, container, false)
        // The view model is scoped to the host activity, so this popup reads the same event as the
        // other fragments of that activity.
        eventPagerViewModel = ViewModelProviders.of(this.activity).get(EventPagerViewModel::class.java)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        //--> User click on background
        binding.popupSettleUpLl.setOnClickListener { this.activity.onBackPressed() }

        binding.closeButton.setOnClickListener { this.activity.onBackPressed() }

        binding.titlePopup.text = "Settle_up".localized(this.activity)

        // Only the first id in each list is used, so both lists must be non-empty and both users
        // must exist in the event, or indexing or !! throws.
        binding.whoPayingWhoText.text = "x_paid_y".localizedWithFormat(this.activity,mutableListOf(eventPagerViewModel.event.getUser(expense.paying_by_user[0])?.name!!, eventPagerViewModel.event.getUser(expense.paid_for_user[0])?.name!!))

        binding.settleUpEditText.text = Editable.Factory.getInstance().newEditable(CurrencyManager.sharedInstance.getString(expense.amount,true, true ))
        binding.settleUpInputLayout.prefixText = eventPagerViewModel.event.currency + " "


        binding.save.setOnClickListener {

            var stringWithComma = binding.settleUpEditText.text.toString()

            // Commas become dots so that input such as "12,50" parses as 12.5.
            val amountString = stringWithComma.replace(",", ".")


            try {
                // Text that does not parse, such as "" or "1.2.3", throws here, so the field
                // shakes and the handler returns before payback is set or anything is saved.
                expense.amountEntry = amountString.toDouble()
            } catch (e: NumberFormatException) {

                //Error shake
                binding.settleUpEditText.startAnimation(AnimationUtils.loadAnimation(requireActivity(),R.anim.shake))
                return@setOnClickListener

            }


            expense.payback = true
            // Runs only once the save finishes: performClick reuses the close path to dismiss the
            // popup, then the settle-up fragment's onStart runs again.
            expense.save(eventPagerViewModel.event.id_firebase, eventPagerViewModel.event.status) {
                binding.closeButton.performClick()

                fragment.onStart()
            }
        }

        // The bar and button take the event's theme colours, while the title and close icon stay
        // white.
        binding.topBar.setBackgroundColor(eventPagerViewModel.event.themeColor.mainColor(this.activity))
        binding.titlePopup.setTextColor(Color.WHITE)
        binding.closeButton.imageTintList = ColorStateList.valueOf(Color.WHITE)
        binding.whoPayingWhoText.setTextColor(eventPagerViewModel.event.themeColor.fontColor(this.activity))
        binding.settleUpEditText.setTextColor(eventPagerViewModel.event.themeColor.fontColor(this.activity))
        binding.save.setBackgroundColor(eventPagerViewModel.event.themeColor.actionColor(this.activity))
    }




}
