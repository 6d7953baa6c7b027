/*
 * Shows a full-screen popup with the details of one expense: its title, date, amount, payers with
 * their shares, a split sentence, the receipt photo, and a list of beneficiaries. showPopupExpense
 * inflates the layout and themes it from the event's theme color. It then wires the dismiss and
 * edit actions, shows the window with the background dimmed, fills the texts and requests the
 * photo. dimBehind is a PopupWindow extension that darkens what lies behind the popup, and it only
 * works once the popup is showing. PopupExpenseRecyclerAdapter binds one row per beneficiary,
 * picking the amount format from the expense's split type.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Expense

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.transition.Slide
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel

import java.text.SimpleDateFormat

import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.SplittingType
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.databinding.RowSplitExpenseBinding

class ExpensePopup {

    companion object {

        /**
         * Reads the event from two places: the activity-scoped model for theme and currency, and
         * fragment.eventPagerViewModel for payers, the split sentence and the adapter. It may also
         * write e.currencySymbol, and the edit button hands e back to fragment.goToExpense.
         */
        fun showPopupExpense(
            e: ABFExpense,
            activity: EventPagerActivity,
            fragment: ExpenseListPageProtocol,
            layout: ViewGroup
        ) {
            // ViewModelProviders.of(activity) scopes the model to the activity, so this returns
            // the same EventPagerViewModel instance that the activity's fragments get.
            val model = ViewModelProviders.of(activity).get(EventPagerViewModel::class.java)
            val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with a null parent ignores the root layout params from the XML, so the
            // MATCH_PARENT sizes given to the PopupWindow set the popup's size.
            val popupView = inflater.inflate(R.layout.popup_expense, null)
            val popup = PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            popup.elevation = 10F

            //Animation
            val slideIn = Slide()
            // The popup enters by sliding in from the top and, below, leaves toward the end edge.
            slideIn.slideEdge = Gravity.TOP
            popup.enterTransition = slideIn
            // Slide animation for popup window exit transition
            val slideOut = Slide()
            slideOut.slideEdge = Gravity.END
            popup.exitTransition = slideOut

            val bilanHebdoLL =
                popupView.findViewById<ViewGroup>(R.id.popup_bilan_hebdo_ll)
            val topBar = popupView.findViewById<LinearLayout>(R.id.top_bar)
            val expenseNameTv = popupView.findViewById<TextView>(R.id.expense_name_tv)
            val dateTv = popupView.findViewById<TextView>(R.id.date_expense_tv)
            val amountTv = popupView.findViewById<TextView>(R.id.amount_expense_tv)
            val paidbyTv = popupView.findViewById<TextView>(R.id.paidby_tv)
            val commentTv = popupView.findViewById<TextView>(R.id.comment_tv)
            val photoImageView = popupView.findViewById<ImageView>(R.id.receipt_image)
            val backBtn = popupView.findViewById<ImageView>(R.id.close_button)
            val editBtn = popupView.findViewById<ImageView>(R.id.edit_button)
            val bgView = popupView.findViewById<CardView>(R.id.bg_view)
            val recyclerView = popupView.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.addItemDecoration(
                DividerItemDecoration(
                    recyclerView.context,
                    DividerItemDecoration.VERTICAL
                )
            )

            //Theming
            topBar.setBackgroundColor(model.event.themeColor.mainColor(activity))
            expenseNameTv.setTextColor(Color.WHITE)
            dateTv.setTextColor(model.event.themeColor.fontColor(activity))
            amountTv.setTextColor(model.event.themeColor.fontColor(activity))
            paidbyTv.setTextColor(model.event.themeColor.fontColor(activity))
            commentTv.setTextColor(model.event.themeColor.fontColor(activity))
            backBtn.imageTintList = ColorStateList.valueOf(Color.WHITE)


            backBtn.setOnClickListener {
                popup.dismiss()
            }
            // Tapping the background container closes the popup just like the close button does.
            bilanHebdoLL.setOnClickListener {
                popup.dismiss()
            }

            // The background listener captures popup, so it is detached once the popup has closed.
            popup.setOnDismissListener { bilanHebdoLL.setOnClickListener(null) }

            // Records the anchor layout's current state so that changes on the next frame are
            // animated.
            TransitionManager.beginDelayedTransition(layout)
            popup.showAtLocation(layout, Gravity.CENTER, 0, 0)
            // Must follow showAtLocation, because the popup's root view only carries
            // WindowManager.LayoutParams after it is attached to a window, and dimBehind casts to
            // that type.
            popup.dimBehind()

            // A null or empty symbol is replaced by the event currency, and this write stays on
            // the expense object after the popup closes.
            if (e.currencySymbol == null || e.currencySymbol?.isEmpty() == true){
                e.currencySymbol = model.event.currency
            }
            expenseNameTv.text = e.comment
            // The pattern gives a zero-padded day and month with a four-digit year, formatted with
            // the configuration's locale.
            val date = SimpleDateFormat("dd/MM/yyyy", activity.resources.configuration.locale).format(
                e.date
            )
            dateTv.text = "$date"
            amountTv.text = "${CurrencyManager.sharedInstance.getString(e.amountEntry,  e.currencySymbol ?: model.event.currency)}"
            commentTv.text = e.commentDetails
            // Only an exact empty string hides the details; a null or whitespace-only value leaves
            // the view visible.
            if (e.commentDetails == "") {
                commentTv.visibility = View.GONE
            }


            // photo_data is read inside the callback, after the load. If the array is null or
            // empty, the image view keeps whatever the layout set.
            e.getPhotoFromStorage {
                val array = e.photo_data

                if (array != null)
                    if (array.isNotEmpty()) {
                        val photo = BitmapFactory.decodeByteArray(array, 0, array.size)
                        photoImageView.setImageDrawable(
                            BitmapDrawable(
                                activity.resources,
                                photo
                            )
                        )
                    }
            }


            // Starts with the localized label, then appends each payer's name. When there are
            // several payers, each name also gets its share in parentheses and a separator.
            var paidListForPayeurString =
                (localized("payed_by", activity)) + " "

            for (userId in e.paying_by_user) {
                val user = fragment.eventPagerViewModel.event.getUser(userId)
                paidListForPayeurString = "${paidListForPayeurString}${user?.name}"
                // A single payer is shown by name only, followed by a trailing space.
                if (e.paying_by_user.count() > 1) {

                    val event = fragment.eventPagerViewModel.event
                    // This assumes every payer id resolves to a user of the event, since user is
                    // force-unwrapped here.
                    val amountPayingByUser = event.getShareAmountPayingByUser(user!!, e)
                    val amountString = "${CurrencyManager.sharedInstance.getString(amountPayingByUser,  e.currencySymbol ?: event.currency)}"

                    // Percentage splits read "share % - amount", slice splits read "share
                    // <localized Slice> - amount", and any other type shows only the amount.
                    val percentageAmount: String =
                        if (e.paying_by_user_advanced["type"] == SplittingType.Percentage.value()) {
                            "${CurrencyManager.sharedInstance.getString(
                                event.getSharePayingByUserForExpense(
                                    user,
                                    e
                                ),
                                false
                            )} % - $amountString"
                        } else if (e.paying_by_user_advanced["type"] == SplittingType.Slice.value()) {
                            "${CurrencyManager.sharedInstance.getString(
                                event.getSharePayingByUserForExpense(
                                    user,
                                    e
                                ),
                                false
                            )} ${localized("Slice", activity)} - $amountString"
                        } else {
                            amountString
                        }

                    paidListForPayeurString = "$paidListForPayeurString ($percentageAmount)"

                    // Separators are chosen by comparing ids with the last two entries. For payers
                    // [A, B, C], A gets ", ", B (second to last) gets the localized " and ", and C
                    // (last) gets a space. The result is "A (..), B (..) and C (..) ". With two
                    // payers, the first one is already the second to last, so it gets " and ".
                    if (e.paying_by_user[e.paying_by_user.count() - 2] == userId) {
                        paidListForPayeurString =
                            "${paidListForPayeurString}${localized(" and ", activity)}"
                    } else if (e.paying_by_user[e.paying_by_user.lastIndex] != userId) {
                        paidListForPayeurString = "${paidListForPayeurString}, "

                    } else {
                        paidListForPayeurString = "${paidListForPayeurString} "

                    }
                } else {
                    paidListForPayeurString = "${paidListForPayeurString} "
                }
            }

            // The second paragraph is the localized Split_x_among sentence, with the expense's
            // split description inserted, built using the event's id_firebase.
            val text = "${localized("Split_x_among", activity,
                e.getPaidForSplittingTypeLocalizedSentence(activity, fragment.eventPagerViewModel.event.id_firebase))}"

            paidbyTv.text = "$paidListForPayeurString\n\n$text"

            editBtn.imageTintList =
                ColorStateList.valueOf(fragment.eventPagerViewModel.event.themeColor.actionColor(activity))

            // Navigates to the expense editor first, then closes the popup.
            editBtn.setOnClickListener {
                fragment.goToExpense(e)
                popup.dismiss()
            }

            recyclerView.layoutManager = LinearLayoutManager(activity)
            // The adapter uses the fragment's event, not the activity model's event.
            val adapter = PopupExpenseRecyclerAdapter(fragment.eventPagerViewModel.event, e, activity)
            recyclerView.adapter = adapter
        }


        /**
         * Adds FLAG_DIM_BEHIND to the window params of the popup's root view and pushes them back
         * through the WindowManager. A dimAmount of 0.5 sits halfway between no dimming (0) and
         * fully black (1).
         */
        fun PopupWindow.dimBehind() {
            val container = contentView.rootView
            val context = contentView.context
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val p = container.layoutParams as WindowManager.LayoutParams
            p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            p.dimAmount = 0.5f
            wm.updateViewLayout(container, p)
        }

        /**
         * Produces one row per id in expense.paid_for_user, in list order. Holders reach event,
         * expense and activity through the adapter to look up users, apply the theme and localize
         * text.
         */
        class PopupExpenseRecyclerAdapter(
            var event: ABFEvent,
            var expense: ABFExpense,
            var activity: Activity
        ) : RecyclerView.Adapter<PopupExpenseRecyclerAdapter.BalanceHolder>() {
            override fun onBindViewHolder(holder: BalanceHolder, position: Int) {

                val userId = expense.paid_for_user[position]
                // Requires every beneficiary id to resolve to a user of the event, since the
                // result is force-unwrapped.
                val user = event.getUser(userId)!!

                holder.bindUser(user)
            }

            override fun getItemCount(): Int {
                return expense.paid_for_user.count()
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalanceHolder {
                val binding = RowSplitExpenseBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                return BalanceHolder(binding, this)
            }

            /**
             * Keeps a reference to its adapter so that binding can reach the shared event, expense
             * and activity.
             */
            open class BalanceHolder(var binding: RowSplitExpenseBinding, var adapter: PopupExpenseRecyclerAdapter) :
                RecyclerView.ViewHolder(binding.root) {

                /**
                 * Holds the user most recently bound to this row.
                 */
                var user: ABFUser? = null

                open fun bindUser(user: ABFUser) {
                    this.user = user

                    user.fillUserImage(adapter.activity, binding.userImg, adapter.event.themeColor.mainColor(adapter.activity))

                    binding.userNameTv.text = user.name
                    // Alpha and visibility are reset on every bind, so a recycled row is always
                    // opaque and shows its amount, whatever an earlier bind set.
                    binding.userNameTv.alpha = 1F
                    binding.userImg.alpha = 1F

                    binding.amountTv.visibility = View.VISIBLE

                    // A null type, Unequally and any unrecognised type all show
                    // getSharePaidForUserForExpense as a currency amount. Percentage and Slice
                    // show that value as a percent or slice count, followed by the
                    // getShareAmountPaidForUser amount in parentheses.
                    if (adapter.expense.paid_for_user_advanced["type"] == null) {
                        binding.amountTv.text = "${CurrencyManager.sharedInstance.getString(adapter.event.getSharePaidForUserForExpense(user, adapter.expense),  adapter.expense.currencySymbol ?: adapter.event.currency)}"
                    } else if (adapter.expense.paid_for_user_advanced["type"] == SplittingType.Unequally.value()) {
                        binding.amountTv.text = "${CurrencyManager.sharedInstance.getString(adapter.event.getSharePaidForUserForExpense(user, adapter.expense),  adapter.expense.currencySymbol ?: adapter.event.currency)}"
                    } else if (adapter.expense.paid_for_user_advanced["type"] == SplittingType.Percentage.value()) {
                        // For a 25 percent share, the row shows the formatted 25, then " %", then
                        // the user's formatted currency amount in parentheses.
                        val percent = adapter.event.getSharePaidForUserForExpense(user, adapter.expense)
                        binding.amountTv.text = "${CurrencyManager.sharedInstance.getString(percent)} %  (${CurrencyManager.sharedInstance.getString(adapter.event.getShareAmountPaidForUser(user, adapter.expense),  adapter.expense.currencySymbol ?: adapter.event.currency)})"
                    } else if (adapter.expense.paid_for_user_advanced["type"] == SplittingType.Slice.value()) {
                        val percent = adapter.event.getSharePaidForUserForExpense(user, adapter.expense)
                        binding.amountTv.text = "${CurrencyManager.sharedInstance.getString(percent)} ${localized("Slice", adapter.activity)}  (${CurrencyManager.sharedInstance.getString(adapter.event.getShareAmountPaidForUser(user, adapter.expense),  adapter.expense.currencySymbol ?: adapter.event.currency)})"
                    } else {
                        binding.amountTv.text = "${CurrencyManager.sharedInstance.getString(adapter.event.getSharePaidForUserForExpense(user, adapter.expense),  adapter.expense.currencySymbol ?: adapter.event.currency)}"
                    }

                }

            }

        }

    }
}
