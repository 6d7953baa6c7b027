/*
 * Edits one expense held in an activity-scoped ExpenseDetailsViewModel, together with the event it
 * belongs to. The form is filled from that expense, and most edits are written straight back into
 * the same object. configureUI is the central redraw: onStart runs it, and the currency, category,
 * date, camera, gallery and crop callbacks change the expense and then redraw all or part of the
 * form. The currency, category and repeat pickers open only for premium users; others are sent to
 * the shopping screen. saveAction validates the amount, the payer and beneficiary lists, their
 * advanced splits and the rate, then stores the expense, prepares notifications and finishes the
 * activity once the save completes.
 */
package gardeto.co.splitexpenses.UI

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.yalantis.ucrop.UCrop
import fr.gardeto.mpp.ui.dashboard.ExpenseDetailsViewModel
import fr.gardeto.mpp.ui.dashboard.PaidPaying
import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar
import java.util.Date
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyItem
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.Enum.EveryMonthByDateOption
import gardeto.co.splitexpenses.Datas.Enum.EveryMonthByDaysOption
import gardeto.co.splitexpenses.Datas.Enum.EveryWeekOption
import gardeto.co.splitexpenses.Datas.Enum.FortnightlyOption
import gardeto.co.splitexpenses.Datas.Enum.Repeat
import gardeto.co.splitexpenses.Datas.EventStatus
import gardeto.co.splitexpenses.Datas.InApp.InAppPurchase
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.MyApp
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.AddEvent.PickCategoryActivity
import gardeto.co.splitexpenses.UI.AddEvent.PickCurrencyActivity
import gardeto.co.splitexpenses.UI.EventTabs.Expense.UserRecyclerViewAdapter
import gardeto.co.splitexpenses.UI.ExpenseDetails.ChangeSplit.ChangeSplitFragment
import gardeto.co.splitexpenses.UI.ExpenseDetails.RecurringExpenseFragment
import gardeto.co.splitexpenses.UI.Shopping.AdsShoppingActivity
import gardeto.co.splitexpenses.databinding.FragmentDetailsExpenseBinding
import unnamed.DateFunction

/**
 * Relies on its host activity for the view model, window, fragment manager and soft keyboard, all
 * reached through requireActivity(). The split and repeat editors replace this fragment inside the
 * activity's R.id.frameLayout container with back-stack entries. When such an entry is popped the
 * view is created again, and onStart redraws it from the expense in the view model.
 */
class ExpenseDetailsFragment : Fragment() {

    /**
     * When set, this is used for the review prompt and the exported URL's refresh instead of the
     * current activity, so a save or delete that completes after the screen closed still has one.
     */
    var activityParent: Activity? = null
    /**
     * Assigned only in the save completion, when the review prompt is due, from the application of
     * activityParent or else the current activity.
     */
    lateinit var app: MyApp
    private var _binding: FragmentDetailsExpenseBinding? = null
    /**
     * Throws when _binding is null, so code that can run after the view is gone, such as the rate
     * worker's UI callback, checks _binding first.
     */
    internal val binding get() = _binding!!
    /**
     * Registered in onCreateView and launched from the premium branch of uiCurrencyText; the !!
     * there relies on that order.
     */
    var resultPickCurrencyActivity: ActivityResultLauncher<Intent>? = null



    /**
     * Fetched with the activity as owner, so the expense and event it holds outlive this
     * fragment's view. Every fragment of that activity that asks for this type gets the same
     * instance.
     */
    lateinit var expenseDetailsViewModel: ExpenseDetailsViewModel


    /**
     * Registers the currency, camera permission and camera launchers, inflates the binding,
     * fetches the view model and colours the status bar. The view model has to be fetched before
     * the status bar line, which reads the event's theme. Filling the form is left to onStart.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)

        // Only a RESULT_OK answer with data changes anything; cancelling the picker leaves the
        // expense as it was.
        resultPickCurrencyActivity  = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                val data: Intent = result.data!!
                // The picker has to return the currency code under PickCurrencyActivity.TAG; the
                // !! throws when that extra is missing.
                val codeCurrency = data.getStringExtra(PickCurrencyActivity.TAG)!!
                val currency = CurrencyItem(codeCurrency)
                expenseDetailsViewModel.expense!!.currencySymbol = currency.code
                // Only the three fields that depend on the currency are redrawn: the currency text
                // and the amount prefix, then the rate row. The rate row shows or hides depending
                // on whether the new currency differs from the event currency, and it starts a new
                // conversion when it does.
                uiCurrencyText()
                uiAmountText()
                uiRateText()
            }
        }

        // Inflate the layout for this fragment
        _binding = FragmentDetailsExpenseBinding.inflate(inflater, container, false)
        expenseDetailsViewModel = ViewModelProviders.of(requireActivity()).get(ExpenseDetailsViewModel::class.java)

        // clear FLAG_TRANSLUCENT_STATUS flag:
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // finally change the color
        requireActivity().window.statusBarColor = expenseDetailsViewModel.event.themeColor.mainColor(requireActivity())

        // When the user grants the camera permission the picture is taken at once; a refusal does
        // nothing.
        cameraPermissionResult = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                takeAPicture()
            }
        }

        // TakePicture writes the full image to the uri chosen in takeAPicture and reports true
        // when it did. The image is read back, turned 90 degrees, squeezed into 750 by 750 pixels
        // and stored as the expense's photo bytes. A full redraw then shows it through
        // configureIcon.
        cameraStartForResult = registerForActivityResult(
            ActivityResultContracts.TakePicture()
        ) { result ->
            if (result) {
                // uri is the lateinit field that takeAPicture assigns just before launching this
                // contract.
                bitmap = BitmapFactory.decodeStream(
                    requireActivity().contentResolver.openInputStream(
                        uri
                    )
                )
                val matrix = Matrix()
                matrix.postRotate(90f)
                val rotatedBitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap!!.width, bitmap!!.height, matrix, true)
                // The aspect ratio is not kept: a 4000 by 3000 photo becomes 3000 by 4000 after
                // the rotation and is then scaled to 750 by 750 either way.
                val scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap,750,750,false)
                expenseDetailsViewModel.expense!!.photo_data = Tools.getByteArrays(scaledBitmap)
                configureUI()
            }
        }



        return binding.root
    }



    /**
     * Runs configureUI on every start, so returning from a picker activity, the shopping screen or
     * a popped back-stack entry refreshes the form from the expense. The click listeners and
     * keyboard order are bound afterwards, using the binding created in onCreateView.
     */
    override fun onStart() {
        super.onStart()

        configureUI()

        binding.deleteBtn.setOnClickListener{
            deleteAction()
        }

        binding.backBtn.setOnClickListener {
            // Routes through the activity's back dispatcher, so a fragment on the back stack is
            // popped first; otherwise the activity's own back handling applies.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        binding.saveBtn.setOnClickListener{
            saveAction()
        }

        setKeyboardOrder()

    }



    /**
     * Makes the currency field work as a button: it cannot take focus, and its click action is
     * chosen in the InAppPurchase.is_premium callback. Premium users open the currency picker,
     * whose answer comes back through resultPickCurrencyActivity. Others see a lock icon at the
     * end of the field and are sent to the shopping screen.
     */
    fun uiCurrencyText() {
        binding.currencyTextLayout.setBoxStrokeColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))

            binding.currencyEditText.setFocusable(false)
            binding.currencyEditText.isClickable = true
            InAppPurchase.is_premium { premium ->
                if (premium) {
                    binding.currencyEditText.setOnClickListener {
                        val intent = PickCurrencyActivity.newIntent(requireActivity())
                        resultPickCurrencyActivity!!.launch(intent)
                    }
                } else {
                    binding.currencyEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        binding.currencyEditText.context.getDrawable(R.drawable.sharing_lock_icon),
                        null
                    );
                    binding.currencyEditText.setOnClickListener {
                        startActivity(AdsShoppingActivity.newIntent(requireActivity()))
                    }
                }
            }

        // Tints the compound drawables, including the lock icon, with the event's font colour.
        binding.currencyEditText.setCompoundDrawableTintList(ColorStateList.valueOf(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity())))
        // A null currencySymbol means the expense uses the event currency, so the field shows that
        // one instead.
        binding.currencyEditText.setText(CurrencyItem(expenseDetailsViewModel.expense!!.currencySymbol ?: expenseDetailsViewModel.event.currency).displayShort(requireActivity()), TextView.BufferType.EDITABLE)
        Tools.setFont(requireActivity(),binding.currencyEditText, Constant.fontRegular, Constant.valueSize)
        binding.currencyTextLayout.setHint(localized("currency",requireActivity()))
        binding.currencyEditText.setTextColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))
    }

    /**
     * Follows the same pattern as uiCurrencyText, but the premium click uses
     * startActivityForResult with categoryResultId. onActivityResult stores the chosen category
     * and redraws only this field.
     */
    fun uiCategoryText() {
            binding.categoryEditText.isClickable = true
            binding.categoryEditText.setFocusable(false)
        binding.categoryTextLayout.setBoxStrokeColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))
            binding.categoryTextLayout.setHint(localized("Category",requireActivity()))

            InAppPurchase.is_premium { premium ->
                if (premium) {
                    binding.categoryEditText.setOnClickListener {
                        startActivityForResult(PickCategoryActivity.newIntent(
                            requireActivity(),
                            expenseDetailsViewModel.event
                        ), categoryResultId)
                    }
                } else {
                    binding.categoryEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        binding.categoryEditText.context.getDrawable(R.drawable.sharing_lock_icon),
                        null
                    );
                    binding.categoryEditText.setOnClickListener {
                        startActivity(AdsShoppingActivity.newIntent(requireActivity()))
                    }
                }
            }

        binding.categoryEditText.setCompoundDrawableTintList(ColorStateList.valueOf(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity())))
        binding.categoryEditText.setText(expenseDetailsViewModel.expense!!.category)
        binding.categoryEditText.setTextColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))
    }

    /**
     * Premium users get RecurringExpenseFragment in place of this fragment, on the back stack
     * under "expenseDetails". Back returns here, and onStart redraws the repeat text from the
     * expense. Non-premium users get the lock icon and the shopping screen, as in the other
     * pickers.
     */
    fun uiRepeatLayout() {
            binding.repeatEditText.isClickable = true
            binding.repeatEditText.setFocusable(false)
        binding.repeatTextLayout.setBoxStrokeColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))
            binding.repeatTextLayout.setHint(localized("Repeat",requireActivity()))

            InAppPurchase.is_premium { premium ->
                if (premium) {
                    binding.repeatEditText.setOnClickListener {
                        val fragment = RecurringExpenseFragment.newInstance()
                        val fragmentManager = requireActivity().supportFragmentManager
                        val transaction = fragmentManager.beginTransaction()
                        transaction
                            .replace(R.id.frameLayout, fragment)
                            .addToBackStack("expenseDetails")
                        transaction.commit()
                    }
                } else {
                    binding.repeatEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        binding.repeatEditText.context.getDrawable(R.drawable.sharing_lock_icon),
                        null
                    );
                    binding.repeatEditText.setOnClickListener {
                        startActivity(AdsShoppingActivity.newIntent(requireActivity()))
                    }
                }
            }

        binding.repeatEditText.setCompoundDrawableTintList(ColorStateList.valueOf(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity())))
        // The text starts with the repeat kind's own description. The when below either replaces
        // it for noRepeat or appends the detail. Weekly and fortnightly expenses give "<repeat
        // kind> - <day>", and monthly ones give "<repeat kind> (<detail>)".
        binding.repeatEditText.setText(expenseDetailsViewModel.expense!!.repeatEvery.localizedDescription(requireContext()))

            when (expenseDetailsViewModel.expense!!.repeatEvery) {
                Repeat.noRepeat -> {
                    // print writes to standard output, not to the log or the screen.
                    print("no repeat")
                    binding.repeatEditText.setText(  localized("Repeat",requireContext()) + " - " + localized("no_repeat",requireContext()))
                }
                Repeat.fortnightly -> {
                    print("fortnightly")
                    // A fortnightly expense must carry a FortnightlyOption in repeatDetails; with
                    // any other value the safe cast yields null and the !! throws. The weekly
                    // branch below has the same rule with EveryWeekOption.
                    binding.repeatEditText.setText((binding.repeatEditText.text ?: "").toString() + " - " + (expenseDetailsViewModel.expense!!.repeatDetails as? FortnightlyOption)?.day!!.getDescription(
                        requireContext()
                    ))
                }
                Repeat.everyWeek -> {
                    print("everyWeek")
                    binding.repeatEditText.setText((binding.repeatEditText.text ?: "").toString() + " - " + (expenseDetailsViewModel.expense!!.repeatDetails as? EveryWeekOption)?.day!!.getDescription(
                        requireContext()
                    ))
                }
                Repeat.everyMonth -> {
                    print("everyMonth")
                    // Monthly repeats have two detail shapes: an option with a weekday, or a fixed
                    // date. Any other value in repeatDetails appends nothing and leaves only the
                    // repeat kind's description.
                    if (expenseDetailsViewModel.expense!!.repeatDetails is EveryMonthByDaysOption) {
                        binding.repeatEditText.setText((binding.repeatEditText.text ?: "").toString() + " (" +
                                (expenseDetailsViewModel.expense!!.repeatDetails as? EveryMonthByDaysOption)?.option!!.localizedDescription(
                                    requireContext()
                                ) + " " +
                                (expenseDetailsViewModel.expense!!.repeatDetails as? EveryMonthByDaysOption)?.day!!.getDescription(
                                    requireContext()
                                )!! + ")")
                    } else if (expenseDetailsViewModel.expense!!.repeatDetails is EveryMonthByDateOption) {
                        // For a fixed date the detail is the localized word for "every", followed
                        // by the day that DateFunction takes from that date.
                        binding.repeatEditText.setText((binding.repeatEditText.text ?: "").toString() + " (" + localized(
                            "every",
                            requireContext()
                        ) + " " +
                                DateFunction.sharedInstance.day((expenseDetailsViewModel.expense!!.repeatDetails as EveryMonthByDateOption).date.toDate()) + ")")
                    }
                }
            }

        binding.repeatEditText.setTextColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))
    }

    /**
     * The name field edits expense.comment, while the separate comment field edits commentDetails.
     */
    fun uiNameText() {
        binding.nameTextLayout.setBoxStrokeColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))


        binding.nameEditText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        binding.nameTextLayout.setHint(localized("name",requireActivity()))
        binding.nameEditText.setText(expenseDetailsViewModel.expense!!.comment, TextView.BufferType.EDITABLE)
        binding.nameEditText.setTextColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))
        // Each call adds one more watcher, since configureUI runs this on every redraw. Every
        // watcher writes the whole field text into the same property, so the stored name equals
        // the field however many watchers are attached.
        binding.nameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                expenseDetailsViewModel.expense!!.comment = binding.nameEditText.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    fun uiAmountText() {
        binding.amountTextLayout.hint = localized("amount",requireActivity())
        binding.amountTextLayout.setBoxStrokeColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))

        binding.amountEditText.setTextColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))
        // A zero amount leaves the field as it is, so a new expense shows an empty field with its
        // hint. An empty amount is rejected on save. A field that already holds text is left as
        // well, so an amount being edited survives a redraw.
        if (expenseDetailsViewModel.expense!!.amountEntry != 0.0 && binding.amountEditText.text.isNullOrEmpty())
            binding.amountEditText.setText(expenseDetailsViewModel.expense!!.amountEntry.toString(), TextView.BufferType.EDITABLE)
        // Puts the cursor after the last character, so typing continues the existing amount.
        binding.amountEditText.setSelection(binding.amountEditText.text?.length ?: 0)
        Tools.setFont(requireActivity(), binding.amountEditText, Constant.fontRegular, Constant.valueSize)
        // The prefix follows the expense currency, falling back to the event currency when none is
        // set, so it changes after the currency picker returns.
        binding.amountTextLayout.setPrefixText(CurrencyItem(expenseDetailsViewModel.expense!!.currencySymbol ?: expenseDetailsViewModel.event.currency).shortName(requireActivity()) + " ")

    }

    /**
     * The date field and saveAction read the calendar selection, not the expense, so the selection
     * is set from expense.date first. Tapping the field hides the keyboard and opens an inline
     * calendar whose weeks start on Monday.
     */
    fun uiDateText() {
        binding.calendarView.setSelectedDate(CalendarDay.from(expenseDetailsViewModel.expense!!.date))
        binding.dateTextLayout.setBoxStrokeColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))

            binding.dateEditText.setFocusable(false)
            binding.dateEditText.isClickable = true
        binding.dateEditText.setTextColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))
            binding.dateEditText.setOnClickListener{
                hideKeyboard()
                binding.calendarLL.visibility = View.VISIBLE
                binding.calendarView.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit()
                binding.calendarView.setCurrentDate(expenseDetailsViewModel.expense!!.date)
                // Picking a day closes the calendar, copies the day to the field and to
                // expense.date, and redraws the whole form.
                binding.calendarView.setOnDateChangedListener { widget, date, selected ->
                    binding.calendarLL.visibility = View.GONE
                    binding.dateEditText.text = Editable.Factory.getInstance().newEditable(DateFunction.sharedInstance.shortDateToDisplay(binding.calendarView.selectedDate.date))
                    expenseDetailsViewModel.expense!!.date = binding.calendarView.selectedDate.date
                    configureUI()
                    hideKeyboard()
                }
            }


            binding.dateTextLayout.hint = localized("date",requireActivity())
        // Reads the calendar selection set at the top of this method, so that line has to run
        // before this one.
        binding.dateEditText.text = Editable.Factory.getInstance().newEditable(DateFunction.sharedInstance.shortDateToDisplay(binding.calendarView.selectedDate.date))
        Tools.setFont(requireActivity(), binding.dateEditText, Constant.fontRegular, Constant.valueSize)

    }

    /**
     * Besides the visibility, this always sets the hint and colour and puts the current rate in
     * the field.
     */
    fun uiRateText() {
        binding.rateTextLayout.setBoxStrokeColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))

        // The rate row only appears when the expense has its own currency and it differs from the
        // event currency. The conversion runs on a worker thread, and its result is written to
        // expense.rate from that thread. The field is updated on the UI thread only if the
        // fragment still has its activity and _binding still exists when the result arrives.
        if (expenseDetailsViewModel.expense!!.currencySymbol != null && expenseDetailsViewModel.expense!!.currencySymbol!! != expenseDetailsViewModel.event.currency) {
            binding.rateTextLayout.visibility = View.VISIBLE
            Thread(object : Runnable {
                override fun run() {
                    // Converts from the expense currency to the event currency as of the expense
                    // date, and the result becomes the expense rate.
                    val rate = CurrencyManager.sharedInstance.convertAmount(
                        CurrencyItem(expenseDetailsViewModel.expense!!.currencySymbol ?: expenseDetailsViewModel.event.currency),
                        CurrencyItem(expenseDetailsViewModel.event.currency),
                        expenseDetailsViewModel.expense!!.date
                    )
                    expenseDetailsViewModel.expense!!.rate = rate
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            if (_binding != null) {
                                binding.rateEditText.isSaveEnabled = true
                                binding.rateEditText.text = Editable.Factory.getInstance().newEditable(rate.toString())
                            }
                        }
                    })
                }
            }).start()
        } else {
            binding.rateTextLayout.visibility = View.GONE
        }


            // The hint carries today's date, while the conversion above uses the expense date.
            binding.rateTextLayout.hint = localized("Exchange_rate_on_x",requireActivity(), DateFunction.sharedInstance.shortDateToDisplay(Date()))
        // The field is filled right after the worker starts, so it first shows the stored rate, or
        // 1.0 when there is none, and the worker's value replaces it when it arrives. saveAction
        // reads the rate from this field, so a save made before the worker finishes keeps the
        // older value.
        binding.rateEditText.setTextColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))
        // A missing rate counts as 1, as the amount getter and classToDictionary read it.
        binding.rateEditText.text = Editable.Factory.getInstance().newEditable("" + (expenseDetailsViewModel.expense!!.rate ?: 1.0))
    }

    /**
     * Tapping the receipt row asks for a photo source. The chosen image reaches expense.photo_data
     * through the camera, gallery or crop callbacks.
     */
    fun uiReceipt() {
        Tools.setFont(requireActivity(), binding.receiptTV, Constant.fontLight, Constant.nameSize)
        binding.receiptLL.setOnClickListener{
            showChooseASource()
        }
        binding.receiptTV.setTextColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))
    }

    fun uiCommentText() {
        binding.commentTextLayout.setBoxStrokeColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))

        // Only an empty field takes the stored comment, so a comment being typed survives a redraw.
        if (binding.commentEditText.text.isNullOrEmpty())
            binding.commentEditText.text = Editable.Factory.getInstance().newEditable(expenseDetailsViewModel.expense!!.commentDetails)
        binding.commentTextLayout.hint = localized("comment",requireActivity())
            binding.commentEditText.setTextColor(expenseDetailsViewModel.event.themeColor.fontColor(requireActivity()))

    }

    /**
     * Adapters for the payer and beneficiary rows report taps through this listener.
     */
    interface OnUserClickedListener {

        /**
         * Called when the user clicks on an button for an user
         *
         * @param user The user object
         */
        fun onUserClicked(user: ABFUser)
    }

    /**
     * Shows the event's users in one horizontal row for the payers, and a tap toggles that user's
     * id in paying_by_user. The change-split button parses the amount, hands the payer list and
     * its advanced split to the view model and opens ChangeSplitFragment.
     */
    fun uiPayingByLayout() {
        Tools.setFont(requireActivity(), binding.payingByHeaderUser, Constant.fontLight, Constant.nameSize)
        val layoutManager: GridLayoutManager = GridLayoutManager(requireActivity(), 1, RecyclerView.HORIZONTAL, false)
        binding.payingByRecyclerView.setLayoutManager(layoutManager)
        // With a span count of 1 and spacing 0, the decoration adds no space, and each call of
        // this method adds one more such decoration.
        binding.payingByRecyclerView.addItemDecoration(GridSpacingItemDecoration(1, 0, false))
        var adapter = UserRecyclerViewAdapter(expenseDetailsViewModel.event.users,this,PaidPaying.paying)
        binding.payingByRecyclerView.adapter = adapter
        binding.payingByHeaderRightArrow.setImageTintList(ColorStateList.valueOf(expenseDetailsViewModel.event.themeColor.actionColor(requireActivity())))
        adapter.delegateOnClick = (object : OnUserClickedListener {
            override fun onUserClicked(user: ABFUser) {
                // Toggling through contains, remove and add keeps each id in the list at most
                // once.
                if (expenseDetailsViewModel.expense!!.paying_by_user.contains(user.id_firebase)) {
                    expenseDetailsViewModel.expense!!.paying_by_user.remove(user.id_firebase)
                } else {
                    expenseDetailsViewModel.expense!!.paying_by_user.add(user.id_firebase)
                }
                // Redraws every row, so each user's selected state follows the list again.
                adapter.notifyDataSetChanged()
            }
        })

        binding.payingByHeaderChangeSplit.setOnClickListener{
            // The split editor needs an amount, so an empty field shakes and nothing opens.
            if (TextUtils.isEmpty(binding.amountEditText.text.toString())) {
                binding.amountEditText.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.shake))
                return@setOnClickListener
            }
            // Parses the amount as typed first, then with commas turned into dots. "12.5" parses
            // at once; "12,5" fails and then becomes 12.5. "1,234,5" becomes "1.234.5", fails
            // twice and shakes the field.
            try {
                expenseDetailsViewModel.expense!!.amountEntry = (binding.amountEditText.text.toString()).toDouble()
            } catch (ex: NumberFormatException) {
                try {
                    expenseDetailsViewModel.expense!!.amountEntry = (binding.amountEditText.text.toString()).replace(",",".").toDouble()
                } catch (exception: NumberFormatException) {
                    binding.amountEditText.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.shake))
                    return@setOnClickListener
                }
            }

            // Tells the view model which list is being edited, then gives it that list and its
            // advanced split, before the editor opens.
            expenseDetailsViewModel.setPaidOrPaying(PaidPaying.paying)
            expenseDetailsViewModel.setPaidOrPayingArray(expenseDetailsViewModel.expense!!.paying_by_user)
            expenseDetailsViewModel.setPaidOrPayingAdvanced(expenseDetailsViewModel.expense!!.paying_by_user_advanced)

            val fragmentManager = requireActivity().supportFragmentManager
            val transaction = fragmentManager.beginTransaction()

            // Replaces this fragment inside the activity container; the back-stack entry lets back
            // return here, after which onStart redraws the form.
            transaction
                .replace(R.id.frameLayout, ChangeSplitFragment.newFragment())
                .addToBackStack(ChangeSplitFragment.TAG)

            transaction.commit()
        }
    }

    /**
     * Mirrors uiPayingByLayout for the people the expense was paid for, using paid_for_user,
     * paid_for_user_advanced and PaidPaying.paid, and adds no item decoration.
     */
    fun uiPaidForLayout() {
        Tools.setFont(requireActivity(), binding.paidForHeaderUser, Constant.fontLight, Constant.nameSize)
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(requireActivity(), 1, RecyclerView.HORIZONTAL, false)
        binding.paidForRecyclerView.setLayoutManager(layoutManager)
        var adapter = UserRecyclerViewAdapter(expenseDetailsViewModel.event.users,this,PaidPaying.paid)
        binding.paidForRecyclerView.adapter = adapter
        binding.paidForHeaderRightArrow.setImageTintList(ColorStateList.valueOf(expenseDetailsViewModel.event.themeColor.actionColor(requireActivity())))
        adapter.delegateOnClick = (object : OnUserClickedListener {
            override fun onUserClicked(user: ABFUser) {
                if (expenseDetailsViewModel.expense!!.paid_for_user.contains(user.id_firebase)) {
                    expenseDetailsViewModel.expense!!.paid_for_user.remove(user.id_firebase)
                } else {
                    expenseDetailsViewModel.expense!!.paid_for_user.add(user.id_firebase)
                }
                adapter.notifyDataSetChanged()
            }
        })

        binding.paidForHeaderChangeSplit.setOnClickListener{
            if (TextUtils.isEmpty(binding.amountEditText.text.toString())) {
                binding.amountEditText.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.shake))
                return@setOnClickListener
            }
            try {
                expenseDetailsViewModel.expense!!.amountEntry = (binding.amountEditText.text.toString()).toDouble()
            } catch (ex: NumberFormatException) {
                try {
                    expenseDetailsViewModel.expense!!.amountEntry = (binding.amountEditText.text.toString()).replace(",",".").toDouble()
                } catch (exception: NumberFormatException) {
                    binding.amountEditText.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.shake))
                    return@setOnClickListener
                }
            }
            expenseDetailsViewModel.setPaidOrPaying(PaidPaying.paid)
            expenseDetailsViewModel.setPaidOrPayingArray(expenseDetailsViewModel.expense!!.paid_for_user)
            expenseDetailsViewModel.setPaidOrPayingAdvanced(expenseDetailsViewModel.expense!!.paid_for_user_advanced)

            val fragmentManager = requireActivity().supportFragmentManager
            val transaction = fragmentManager.beginTransaction()

            transaction
                .replace(R.id.frameLayout, ChangeSplitFragment.newFragment())
                .addToBackStack(ChangeSplitFragment.TAG)

            transaction.commit()
        }
    }


    /**
     * Spreads spacing across the columns of a grid so the items in every column get the same
     * width, with or without a margin on the outer edges.
     */
    class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // The column is the position modulo the span count; with 3 columns, position 7 is in
            // column 1.
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 12, the left/right offsets for columns 0, 1 and 2
                // are 12/4, 8/8 and 4/12, so the gaps between items match the outer edges. Integer
                // division applies. With the values passed in uiPayingByLayout, 1 and 0, every
                // offset is 0.
                outRect.left = spacing - column * spacing / spanCount // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets space above it, while every item gets space below.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // With spanCount 3 and spacing 12, the left/right offsets for columns 0, 1 and 2
                // are 0/8, 4/4 and 8/0. Each inner gap is then 12 and the outer edges get none.
                outRect.left = column * spacing / spanCount // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get the spacing above them, which separates them from the
                // row before.
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    /**
     * Chains the keyboard's Done action: from the name field it moves focus to the amount field,
     * and from the amount field it triggers the date layout's click. Returning true marks the
     * action as handled, so the keyboard's default for Done does not run.
     */
    fun setKeyboardOrder(){
        binding.nameEditText.setOnEditorActionListener({ v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                setFocus(binding.amountEditText)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        })

        binding.amountEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                binding.dateTextLayout.callOnClick()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

    }


    /**
     * Redraws the whole form from the expense. An empty id_firebase marks an expense that has
     * never been stored: the title says add and the delete button is hidden; otherwise the title
     * says edit and delete is shown. It ends by focusing the name field and forcing the keyboard
     * up, which also happens after each date pick or new photo.
     */
    fun configureUI() {

        if(expenseDetailsViewModel.expense!!.id_firebase == ""){
            binding.titleAddExpenseTV.text = localized("add_expense",requireActivity())
            binding.deleteBtn.visibility = View.GONE
        } else {
            binding.titleAddExpenseTV.text = localized("edit_expense",requireActivity())
            binding.deleteBtn.visibility = View.VISIBLE

        }
        binding.topBar.setBackgroundColor(expenseDetailsViewModel.event.themeColor.mainColor(requireActivity()))
        configureIcon()
        Tools.setFont(requireActivity(), binding.titleAddExpenseTV, Constant.titleScreenFont, Constant.titleScreenSize)
        binding.saveBtn.setBackgroundColor(expenseDetailsViewModel.event.themeColor.actionColor(requireActivity()))

        uiCurrencyText()
        uiCategoryText()
        uiNameText()
        uiAmountText()
        uiDateText()
        uiRateText()
        uiReceipt()
        uiCommentText()
        uiPaidForLayout()
        uiPayingByLayout()
        uiRepeatLayout()
        setFocus( binding.nameEditText)

    }

    /**
     * Holds the last image decoded from the camera or gallery; configureIcon decodes its own local
     * copy from photo_data.
     */
    private var bitmap : Bitmap? = null
    fun configureIcon(){
        // When photo_data gives no bitmap, the receipt image keeps what it showed before.
        val bitmap = Tools.getBitmap(expenseDetailsViewModel.expense!!.photo_data)
        if (bitmap != null)
            binding.receiptImage.setImageBitmap(bitmap)
    }


    /**
     * Shows the loading layer that saveAction raises before storing.
     */
    private fun showLoading() {
        binding.loadingLL.visibility = View.VISIBLE
    }

    /**
     * Can run from the save completion while the screen may be closing. requireActivity throws
     * IllegalStateException when the fragment has no activity, and the catch absorbs that.
     */
    private fun hideLoading() {
        try {
            if (!requireActivity().isFinishing && binding.loadingLL != null) {
                binding.loadingLL.visibility = View.GONE
            }
        }
        catch (exception: Exception) {
        }

    }

    /**
     * Runs its checks in a fixed order: amount present and numeric, at least one payer and one
     * beneficiary, advanced splits matching their lists, split totals, then the rate. Each failure
     * shakes the offending field or shows the split error, then returns before anything is stored.
     * Only after all checks pass are the form values copied, the expense added or updated,
     * notifications prepared and the expense saved.
     */
    fun saveAction(){
        hideKeyboard()
        // Uses the same amount parsing as the split buttons: as typed, then with commas turned
        // into dots.
        if (TextUtils.isEmpty(binding.amountEditText.text.toString())) {
            binding.amountEditText.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.shake))
            return
        }
        try {
            expenseDetailsViewModel.expense!!.amountEntry = (binding.amountEditText.text.toString()).toDouble()

        } catch (ex: NumberFormatException) {
            try {
                var amount = (binding.amountEditText.text.toString()).replace(",",".")
                expenseDetailsViewModel.expense!!.amountEntry = amount.toDouble()

            } catch (exception: NumberFormatException) {
                binding.amountEditText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake))
                return
            }

        }

        // An expense needs at least one payer and at least one person it was paid for.
        if (expenseDetailsViewModel.expense!!.paying_by_user.size == 0) {
            binding.payingByUserLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake))
            return
        }

        if (expenseDetailsViewModel.expense!!.paid_for_user.size == 0) {
            binding.paidForUserLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake))
            return
        }

        // Keys of the advanced split other than "type" are user ids. If any of them is no longer
        // in paid_for_user, both the list and the map are cleared and the split error dialog
        // reopens the split editor when OK is pressed. For example, a map with keys type, A and B
        // while the list holds only A triggers this.
        if (expenseDetailsViewModel.expense!!.paid_for_user_advanced.size > 0) {
            for ( index in expenseDetailsViewModel.expense!!.paid_for_user_advanced.keys) {
                if (index != "type") {
                    if (!expenseDetailsViewModel.expense!!.paid_for_user.contains(index)) {
                        expenseDetailsViewModel.expense!!.paid_for_user_advanced = HashMap()
                        expenseDetailsViewModel.expense!!.paid_for_user = ArrayList()
                        splitErrorDisplay { done ->
                            binding.paidForHeaderChangeSplit.performClick()
                        }
                        return
                    }
                }
            }
        }
        // Applies the same check to the payers' advanced split against paying_by_user.
        if (expenseDetailsViewModel.expense!!.paying_by_user_advanced.size > 0) {
            for ( index in expenseDetailsViewModel.expense!!.paying_by_user_advanced.keys) {
                if (index != "type") {
                    if (!expenseDetailsViewModel.expense!!.paying_by_user.contains(index)) {
                        expenseDetailsViewModel.expense!!.paying_by_user_advanced = HashMap()
                        expenseDetailsViewModel.expense!!.paying_by_user = ArrayList()
                        splitErrorDisplay { done ->
                            binding.payingByHeaderChangeSplit.performClick()
                        }
                        return
                    }
                }
            }
        }

        // Asks leftForExpense about the beneficiaries with their advanced split. Saving stops when
        // the first value of the result is non-zero and the second is zero, and the split editor
        // is offered again.
        var resultPaidFor = expenseDetailsViewModel.event.leftForExpense(expenseDetailsViewModel.expense!!, expenseDetailsViewModel.expense!!.paid_for_user, expenseDetailsViewModel.expense!!.paid_for_user_advanced)
        if (resultPaidFor.first != 0.0 && resultPaidFor.second == 0.0) {
            splitErrorDisplay { done ->
                binding.paidForHeaderChangeSplit.performClick()
            }
            return
        }
        // Applies the same test to the payers.
        var resultPaidBy = expenseDetailsViewModel.event.leftForExpense(expenseDetailsViewModel.expense!!, expenseDetailsViewModel.expense!!.paying_by_user, expenseDetailsViewModel.expense!!.paying_by_user_advanced)
        if (resultPaidBy.first != 0.0 && resultPaidBy.second == 0.0) {
            splitErrorDisplay { done ->
                binding.payingByHeaderChangeSplit.performClick()
            }
            return
        }

        // The loading layer goes up before the rate check, so the rate failure path has to take it
        // down again.
        showLoading()
        // A missing or empty currency is stored as the event currency, so the saved expense always
        // names one.
        if (expenseDetailsViewModel.expense!!.currencySymbol == null || expenseDetailsViewModel.expense!!.currencySymbol == "") expenseDetailsViewModel.expense!!.currencySymbol = expenseDetailsViewModel.event.currency
        // The rate takes the same comma retry as the amount. Any other text shakes the field and
        // stops the save.
        val rate = binding.rateEditText.text.toString().replace(",", ".").toDoubleOrNull()
        if (rate == null) {
            hideLoading()
            binding.rateEditText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake))
            return
        }
        expenseDetailsViewModel.expense!!.rate = rate
        // The stored date comes from the calendar selection, which uiDateText and the date
        // listener keep in line with expense.date.
        expenseDetailsViewModel.expense!!.date = binding.calendarView.selectedDate.date
        // The name and the detailed comment are taken from the fields at save time. The comment
        // field has no watcher, so this is where commentDetails gets the typed text.
        expenseDetailsViewModel.expense!!.comment = binding.nameEditText.text.toString()
        expenseDetailsViewModel.expense!!.commentDetails = binding.commentEditText.text.toString()

        // An expense without an id is new. A one-off goes through event.add and a repeating one
        // through addExpenseRepeat, and the event's UI delegate, when set, receives newExpense. An
        // existing expense only triggers updateExpense.
        if (expenseDetailsViewModel.expense!!.id_firebase == "") {
            if (expenseDetailsViewModel.expense!!.repeatEvery == Repeat.noRepeat)
                expenseDetailsViewModel.event.add(expenseDetailsViewModel.expense!!)
            else
                expenseDetailsViewModel.event.addExpenseRepeat(expenseDetailsViewModel.expense!!)
            if (expenseDetailsViewModel.event.uiEventDelegate != null) expenseDetailsViewModel.event.uiEventDelegate!!.newExpense(expenseDetailsViewModel.expense!!)
        } else {
            if (expenseDetailsViewModel.event.uiEventDelegate != null) expenseDetailsViewModel.event.uiEventDelegate!!.updateExpense(expenseDetailsViewModel.expense!!)
        }
        expenseDetailsViewModel.event.updateDateToNow()

        // Lists everyone involved once each: payers [A] and beneficiaries [A, B] give [A, A, B]
        // and then [A, B].
        val allUsers = expenseDetailsViewModel.expense!!.paying_by_user.toMutableList()
        allUsers.addAll(expenseDetailsViewModel.expense!!.paid_for_user.toMutableList())
        val allUsersUnique = allUsers.distinct().toMutableList()

        var names = ""
        // Builds the names for the notification title from the payers in list order, joined by ",
        // ", so payers named A and B give "A, B". An unknown id before the first name is skipped.
        expenseDetailsViewModel.expense!!.paying_by_user.forEach { id ->
            if (names.length == 0) {
                names = expenseDetailsViewModel.event.getUser(id)?.name ?: return@forEach
            } else {
                names = names.plus(", ${expenseDetailsViewModel.event.getUser(id)?.name}")
            }
        }
        var title = ""
        // With at least one payer name, the title says those people added an expense; otherwise it
        // falls back to the generic expenses title.
        if (names.length > 0) {
            title = localized("x_added_a_new_expense",requireContext(), names)
        } else {
            title = localized("Expenses",requireContext())
        }

        // The body reads event name, expense name and the amount formatted in the expense
        // currency, separated by " - ".
        val body = expenseDetailsViewModel.event.name + " - " + expenseDetailsViewModel.expense!!.comment + " - " + CurrencyManager.sharedInstance.getString(expenseDetailsViewModel.expense!!.amount, expenseDetailsViewModel.expense!!.currencySymbol ?: expenseDetailsViewModel.event.currency,true)

        // Unknown users, users without devices and the current user get no notification. For each
        // device of the others, basic info is fetched and passed to the callback. The callback
        // does nothing without notification ids, or when the current user has no id in the event.
        allUsersUnique.forEach { userID ->
            val currentUser = expenseDetailsViewModel.event.getUser(userID) ?: return@forEach
            if (currentUser.device_ids.size== 0) return@forEach
            if (DataManager.sharedInstance.currentUser(requireContext()).id_firebase == currentUser.id_firebase) return@forEach
                currentUser.device_ids.forEach { deviceID ->
                ABFUser.getBasicInfoFromDB(requireContext(), deviceID) {
                    val completedUser = it ?: return@getBasicInfoFromDB

                    var ids : MutableList<String> = mutableListOf<String>()
                    ids.addAll(completedUser.notification_ids.toMutableList())
                    val currentUserID = expenseDetailsViewModel.event.getUserIDFor(DataManager.sharedInstance.currentUser(context).id_firebase)
                    print("notif user: " + completedUser.id_firebase + " - " + completedUser.notification_ids)
                        if (ids.size > 0 && currentUserID != null && currentUserID != "") {
                            // A repeating expense is not notified here: the title, body, event
                            // name and recipient are stored on the expense and the expense is
                            // saved. A one-off expense is notified at once through
                            // DataManager.sendNotifications.
                            if (expenseDetailsViewModel.expense!!.repeatEvery != Repeat.noRepeat) {
                                expenseDetailsViewModel.expense!!.repeatBodyNotif = body
                                expenseDetailsViewModel.expense!!.repeatTitleNotif = title
                                // Appends one recipient id for each device callback that reaches
                                // this branch.
                                expenseDetailsViewModel.expense!!.repeatUsersNotif += completedUser.id_firebase
                                expenseDetailsViewModel.expense!!.repeatEventNotif = expenseDetailsViewModel.event.name
                                expenseDetailsViewModel.expense!!.save(expenseDetailsViewModel.event.id_firebase, EventStatus.Open)
                            } else {
                                DataManager.sendNotifications(title, body, ids, expenseDetailsViewModel.event)
                            }
                        }
                }
            }
        }

        // Performs the final save of the expense. Its completion hides the loading layer and asks
        // for a review once more than 5 sessions were counted under
        // SplashActivity.K_NUMBER_SESSION. It then refreshes the event's exported URL and finishes
        // the activity.
        expenseDetailsViewModel.expense!!.save(expenseDetailsViewModel.event.id_firebase, EventStatus.Open, {
            this.hideLoading()

            val numberOfSessions = Hawk.get(SplashActivity.K_NUMBER_SESSION, 0)
            if (numberOfSessions > 5) {
                app = (activityParent ?: requireActivity()).application as MyApp
                app.initReviewManager(activityParent ?: requireActivity())
            }
            expenseDetailsViewModel.event.updateExportedURL(activityParent ?: requireContext())
            activity?.finish()

        })
    }

    /**
     * Shows the split error dialog. OK passes true to the completion, which callers use to click a
     * change-split button and reopen the editor, and then dismisses the dialog.
     */
    fun splitErrorDisplay(completion:((Boolean) -> Unit)? = null) {
        val alert = AlertDialog.Builder(this.activity)
        alert.setTitle(localized("split_error",requireActivity()))
        alert.setMessage(localized("split_error_details",requireActivity()))
        alert.setPositiveButton(localized("ok",requireActivity())) { dialog, which ->
            if (completion != null) {
                completion(true)
            }
            dialog.cancel()
        }
        alert.create().show()
    }

    /**
     * Asks for confirmation, using the same localized text as title and message. OK deletes the
     * expense from the database under the event's id and status, then refreshes the exported URL
     * and finishes the activity. Cancel only dismisses.
     */
    fun deleteAction() {
        val alert = AlertDialog.Builder(this.activity)
        alert.setTitle(localized("dialogsupprimerdepense",requireActivity()))
        alert.setMessage(localized("dialogsupprimerdepense",requireActivity()))
        alert.setPositiveButton(localized("ok",requireActivity())) { dialog, which ->
            expenseDetailsViewModel.expense!!.deleteOnDB(expenseDetailsViewModel.event.id_firebase, expenseDetailsViewModel.event.status, {
                expenseDetailsViewModel.event.updateExportedURL(activityParent ?: requireContext())
                activity?.finish()
            })
        }
        alert.setNegativeButton(localized("cancel",requireActivity())) { dialog, which -> dialog.cancel() }
        alert.create().show()
    }

    /**
     * Focuses the field and forces the soft keyboard open, which configureUI does for the name
     * field on every redraw.
     */
    private fun setFocus(editText: EditText) {
        editText.requestFocus()
        val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Hides the keyboard through the window token of whichever view has focus; nothing happens
     * when no view has focus.
     */
    fun hideKeyboard() {
        val view = activity?.getCurrentFocus()
        if (view != null) {
            val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Handles results of activities started with startActivityForResult. The category code stores
     * the picked category, and the shopping code redraws everything, so the premium checks run
     * again. The gallery code decodes, scales and stores the picked image, a successful UCrop
     * result does the same with the cropped image, and a UCrop error is printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == categoryResultId) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The category picker must put the category under PickCategoryActivity.TAG; the !!
                // throws otherwise.
                expenseDetailsViewModel.expense!!.category = data.getStringExtra(PickCategoryActivity.TAG)!!
                uiCategoryText()
            }
        } else if (requestCode == shoppingResultId) {
            configureUI()
        } else if (requestCode == galleryResultId) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Without a uri in the result, Uri.EMPTY is opened instead. A
                // FileNotFoundException from opening the stream is printed, and the photo stays as
                // it was.
                var uri = data.data ?: Uri.EMPTY
                try {
                    // Unlike the camera path, gallery images are not rotated, only scaled to 750
                    // by 750.
                    bitmap = BitmapFactory.decodeStream(this.activity?.contentResolver?.openInputStream(uri))
                    val scaledBitmap = Bitmap.createScaledBitmap(bitmap!!,750,750,false)
                    expenseDetailsViewModel.expense!!.photo_data = Tools.getByteArrays(scaledBitmap)
                    configureUI()

                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The crop output uri, or Uri.EMPTY when UCrop gives none, is decoded, scaled to 750
            // by 750 and stored as the photo bytes.
            var imageUrl = UCrop.getOutput(data!!)
            if (imageUrl == null) imageUrl = Uri.EMPTY
            try {
                var bitmap = BitmapFactory.decodeStream( this.activity?.contentResolver?.openInputStream(imageUrl));
                bitmap = Bitmap.createScaledBitmap(bitmap,750,750,false)
                expenseDetailsViewModel.expense!!.photo_data = Tools.getByteArrays(bitmap!!)
                configureUI()
            } catch (ex: FileNotFoundException) {
                ex.printStackTrace()
            }

        } else if (resultCode == UCrop.RESULT_ERROR) {
            // getError has to return an error for a RESULT_ERROR result; the !! throws otherwise.
            val cropError = UCrop.getError(data!!)!!
            print(cropError.message)
        }
    }

    /**
     * Starts UCrop on the source image, writing the crop to destinationUri, with the activity
     * passed to start.
     */
    private fun editPhoto(uri: Uri, destinationUri: Uri) {
        UCrop.of(uri, destinationUri).start(this.requireActivity())

    }


    /**
     * Offers three choices: the library opens the gallery picker, and a new picture first asks for
     * the camera permission, whose grant takes the picture. Cancel closes the dialog. The texts
     * are fixed English strings, unlike the localized text on the rest of the screen.
     */
    private fun showChooseASource() {

        val alert = AlertDialog.Builder(this.requireActivity())
        alert.setTitle("")
        alert.setMessage("Choose a source")
        alert.setPositiveButton("From Library") { dialog, _ ->
            pickFromGallery()
        }
        alert.setNegativeButton("Take a new picture") { dialog, _ ->
            cameraPermissionResult.launch(
                Manifest.permission.CAMERA
            )
        }
        alert.setNeutralButton("cancel") { dialog, _ ->
            dialog.cancel()
        }
        alert.create().show()
    }

    /**
     * Uses ACTION_PICK over external image media; the picked uri comes back to onActivityResult
     * under galleryResultId.
     */
    private fun pickFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        this.startActivityForResult(intent, galleryResultId)
    }

    /**
     * Both launchers are registered in onCreateView. uri is assigned in takeAPicture before the
     * camera launch and read in the camera callback.
     */
    private lateinit var cameraStartForResult: ActivityResultLauncher<Uri>
    private lateinit var uri: Uri
    private lateinit var cameraPermissionResult : ActivityResultLauncher<String>

    /**
     * Creates the camera_images folder in the app's private files directory when absent, and names
     * the new file after the current time in milliseconds plus ".png". FileProvider turns it into
     * a content uri under the authority packageName + ".provider", so the camera app can write to
     * it. That authority has to match a provider declared for the app.
     */
    private fun takeAPicture() {
        val imagePath = File(requireActivity().filesDir, "camera_images")
        if (!imagePath.exists()) imagePath.mkdirs()
        val newFile = File(imagePath, Calendar.getInstance().timeInMillis.toString() + ".png")
        uri = FileProvider.getUriForFile(
            requireContext(),
            requireActivity().applicationContext.packageName + ".provider",
            newFile
        )
        cameraStartForResult.launch(uri)
    }

    /**
     * Request codes that tell results apart in onActivityResult.
     */
    companion object {
        private const val TAG = "ExpenseDetailsFragment"
        private const val galleryResultId = 1
        private const val currencyResultId = 2
        private const val shoppingResultId = 3
        private const val categoryResultId = 4
    }

}
