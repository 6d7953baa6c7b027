/*
 * Opens the details screen for one expense of one event, identified by ids passed as intent
 * extras. newIntent writes each id only when its argument is non-null. onCreate reads the ids
 * back, finds the event through DataManager, and stores the event and the matching or newly built
 * expense in the activity-scoped view model. It then adds ExpenseDetailsFragment to show them. The
 * activity finishes at once when the event id is empty or unknown, and it hides the soft keyboard
 * on resume and on pause.
 */
package gardeto.co.splitexpenses.UI

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.crashlytics.FirebaseCrashlytics

import fr.gardeto.mpp.ui.dashboard.ExpenseDetailsViewModel

import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.R

class ExpenseDetailsActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "ExpenseDetailsActivity"


        /**
         * A null argument leaves its key out, so onCreate then reads the default empty string for
         * it.
         */
        fun newIntent(context: Context, expense: ABFExpense?, event: ABFEvent?): Intent {
            val bundle = Bundle()
            if (expense != null)
                bundle.putString("id_Expense", expense.id_firebase)
            if (event != null)
                bundle.putString("id_Event", event.id_firebase)

            val intent = Intent(context, ExpenseDetailsActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }
    }

    lateinit var expenseDetailsViewModel : ExpenseDetailsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details_expense)
        // Scoped to this activity, so fragments that call ViewModelProviders.of(requireActivity())
        // get this same instance and its event and expense.
        expenseDetailsViewModel = ViewModelProviders.of(this).get(
            ExpenseDetailsViewModel::class.java)

        var eventId: String? = null
        if (intent.extras != null) {
            eventId = intent.extras!!.getString("id_Event", "")
        }
        if (eventId != "") {
            // A result of -1 means no loaded event has this id.
            val eventIndex = DataManager.sharedInstance.getIndexForEvent(eventId!!)
            if (eventIndex != -1) {
                // The event and expense must be stored before the fragment is added, because the
                // fragments read them from the view model.
                expenseDetailsViewModel.event = DataManager.sharedInstance.events[eventIndex]
                //add parameters to crashlytics
                FirebaseCrashlytics.getInstance().setCustomKey("Event_id",
                    expenseDetailsViewModel.event.id_firebase)
                var expenseId: String? = ""
                if (intent.extras != null) {
                    expenseId = intent.extras!!.getString("id_Expense", "")
                }
                // Regular expenses are searched first and expensesRepeat only when none matched;
                // break keeps the first match.
                for (expense in expenseDetailsViewModel.event.expenses) {
                    if (expense.id_firebase == expenseId) {
                        expenseDetailsViewModel.expense = expense
                        break
                    }
                }
                if (expenseDetailsViewModel.expense == null) {
                    for (expense in expenseDetailsViewModel.event.expensesRepeat) {
                        if (expense.id_firebase == expenseId) {
                            expenseDetailsViewModel.expense = expense
                            break
                        }
                    }
                }

                // When neither list matched, a new expense is created with every event user in
                // paid_for_user; an event with 3 users gives 3 ids.
                if (expenseDetailsViewModel.expense == null) {
                    expenseDetailsViewModel.expense = ABFExpense(this)
                    for (user in expenseDetailsViewModel.event.users) {
                        expenseDetailsViewModel.expense!!.paid_for_user.add(user.id_firebase)
                    }
                }
                // A null or empty symbol is replaced by the event's currency, so code that reads
                // currencySymbol gets a value.
                if (expenseDetailsViewModel.expense!!.currencySymbol == null ||
                    expenseDetailsViewModel.expense!!.currencySymbol == "") {
                    expenseDetailsViewModel.expense!!.currencySymbol =
                        expenseDetailsViewModel.event.currency
                }

                val fragment = ExpenseDetailsFragment ()
                // Set before the transaction is committed, so the fragment can already reach this
                // activity when it runs.
                fragment.activityParent = this
                supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit()
            }
            else {
                // The id was given but no loaded event has it, so the screen closes without
                // setting up the view model.
                finish()
            }
        } else {
            finish()
        }
    }
    /**
     * Runs after the fragments have resumed too, so any focus they set is already in place when
     * the keyboard is hidden.
     */
    override fun onPostResume() {
        super.onPostResume()
        hideKeyboard()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }
    /**
     * Does nothing when no view has focus; the 0 flag passes no hide options.
     */
    fun hideKeyboard() {
        currentFocus?.let { view ->
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as
                    InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }
    }

}
