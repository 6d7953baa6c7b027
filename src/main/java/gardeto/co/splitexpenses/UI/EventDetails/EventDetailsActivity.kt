/*
 * Creates or edits an ABFEvent: its name, currency, theme and icon, plus close, archive, delete
 * and share actions. The event lives in an EventPagerViewModel kept in the application's
 * viewModelStore, so it outlives this screen. onCreate resolves the event from the id extra, or
 * makes a new one. onStart redraws every field from the event. Each picker is launched after
 * localSave copies the typed name into the event, and its result is written back in
 * onActivityResult. saveAction validates the name, registers a new event with DataManager and its
 * delegate, saves it, and then offers sharing before finishing.
 */
package gardeto.co.splitexpenses.UI.EventDetails

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel

import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel

import java.util.Date

import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ColorEvent
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyItem
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.EventBackgroundType
import gardeto.co.splitexpenses.Datas.EventStatus
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.MyApp
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.AddEvent.PickCurrencyActivity
import gardeto.co.splitexpenses.UI.AddEvent.PickThemeActivity
import gardeto.co.splitexpenses.UI.ListEvent.EventListActivity
import gardeto.co.splitexpenses.databinding.ActivityDetailsEventBinding

class EventDetailsActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "EventDetailsActivity"
        /**
         * Request codes that onActivityResult uses to tell the currency, theme and icon pickers
         * apart.
         */
        private const val currencyResultId = 1
        private const val themeResultId = 2
        private const val iconsResultId = 3
        /**
         * A null event adds no "id_Event" extra, so onCreate reads an empty id and opens the
         * screen in add mode.
         */
        fun newIntent(context: Context, e:ABFEvent?): Intent {
            val bundle = Bundle()
            e?.let {
                bundle.putString("id_Event",e.id_firebase)
            }
            val intent = Intent(context, EventDetailsActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }
    }
    private lateinit var binding: ActivityDetailsEventBinding
    lateinit var eventPagerViewModel: EventPagerViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetailsEventBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The model is looked up under the key "event" in the application-wide store and is
        // created and stored only if absent. Any screen reading that key therefore gets the same
        // instance, and it survives this activity being destroyed.
        val model: ViewModel =
            (applicationContext as MyApp).viewModelStore["event"] ?: EventPagerViewModel().apply {
                ((applicationContext as MyApp).viewModelStore.put("event", this))
            }
        eventPagerViewModel = model as EventPagerViewModel
        // Missing extras or a missing key both give the empty string, which stands for "add a new
        // event".
        val id_event: String = intent.extras?.getString("id_Event","") ?: ""
        if (id_event != "") {
            val index = DataManager.sharedInstance.getIndexForEvent(id_event)
            // getIndexForEvent returns -1 when the id is unknown; in that case an empty new event
            // is edited instead of failing.
            if (index != -1){
                eventPagerViewModel.event = DataManager.sharedInstance.events[index]
            }
            else{
                eventPagerViewModel.event = ABFEvent(this)
            }
        }
        // A recreated screen keeps the new event it was filling in.
        else if (savedInstanceState == null || eventPagerViewModel.event == null){
            eventPagerViewModel.event = ABFEvent(this)
        }
        binding.backBtn.setOnClickListener{
            onBackPressedDispatcher.onBackPressed()
        }
        // localSave runs first because configureUI, called from onStart on return, overwrites
        // nameET from event.name; without it, a name typed but not yet saved would be lost.
        binding.currencyLL.setOnClickListener{
            localSave()
            startActivityForResult(PickCurrencyActivity.newIntent(this), EventDetailsActivity.currencyResultId)
        }
        binding.themeLL.setOnClickListener{
            localSave()
            startActivityForResult(PickThemeActivity.newIntent(this), EventDetailsActivity.themeResultId)
        }
        binding.iconLL.setOnClickListener{
            localSave()
            startActivityForResult(IconsActivity.newIntent(this,eventPagerViewModel.event), EventDetailsActivity.iconsResultId)
        }
        binding.saveBtn.setOnClickListener{
            saveAction()
        }
        // configureOpenCloseBtn also sets this visibility. For an event with an id whose status is
        // neither Open nor Close, the button stays visible, but no listener is set on it here.
        if (eventPagerViewModel.event.id_firebase != ""){//on edit
            binding.closeBtn.visibility = View.VISIBLE
        }
        else{
            binding.closeBtn.visibility = View.GONE
        }
        configureOpenCloseBtn()
        configureArchiveBtn()
    }

    /**
     * Runs on every start, including the return from a picker, so the form always reflects the
     * event's current values.
     */
    override fun onStart() {
        super.onStart()
        configureUI()
    }

    /**
     * Close and Re-open each flip the status, save the event and leave the screen straight away,
     * without waiting for the save.
     */
    fun configureOpenCloseBtn(){
        if (eventPagerViewModel.event.id_firebase != ""){//on edit
            binding.closeBtn.visibility = View.VISIBLE
            if (eventPagerViewModel.event.status == EventStatus.Open){
                binding.closeBtn.text = getString(R.string.close)
                binding.closeBtn.setOnClickListener{
                    eventPagerViewModel.event.status = EventStatus.Close
                    configureArchiveBtn()
                    eventPagerViewModel.event.save()
                    finish()
                }
            }
            else if (eventPagerViewModel.event.status == EventStatus.Close){
                binding.closeBtn.text = getString(R.string.re_open)
                binding.closeBtn.setOnClickListener{
                    eventPagerViewModel.event.status = EventStatus.Open
                    configureArchiveBtn()
                    eventPagerViewModel.event.save()
                    finish()
                }
            }
        }
    }

    /**
     * An archived event is handed to reopen(), which is left to change the status. Any other
     * status is set to Archive at once, and the screen finishes only when archive's callback runs.
     * configureArchiveBtn then reads the status right after these calls are made.
     */
    fun archiveAction(){
        when(eventPagerViewModel.event.status){
            EventStatus.Archive -> {
                eventPagerViewModel.event.reopen()
            }
            else -> {
                eventPagerViewModel.event.status = EventStatus.Archive
                eventPagerViewModel.event.archive {
                    finish()
                }
            }
        }
        configureArchiveBtn()
    }
    /**
     * The label is worked out from the status alone: Archive shows "Unarchive", and every other
     * status shows "archive".
     */
    fun configureArchiveBtn(){
        when(eventPagerViewModel.event.status){
            EventStatus.Archive ->{
                binding.archiveBtn.text = localized("Unarchive",this)
            }
            else ->{
                binding.archiveBtn.text = localized("archive",this)
            }
        }
    }

    /**
     * An empty id_firebase means add mode: the title says add_event and delete is hidden.
     * Otherwise the title is "edit" and delete is shown.
     */
    fun configureUI(){
        if (eventPagerViewModel.event.id_firebase == ""){//on add
            binding.titleAddEventTV.text = localized("add_event",this)

            binding.deleteBtn.visibility = View.GONE
        }
        else{//on edit
            binding.titleAddEventTV.text = localized("edit",this)
            binding.deleteBtn.visibility = View.VISIBLE
        }
        configureIcon()

        configureArchiveBtn()
        binding.archiveBtn.setOnClickListener{
            archiveAction()
        }

        // The top bar and status bar use the theme's main color, and labels, fields and arrows use
        // its font color. Changing the theme therefore recolors the whole form.
        binding.topBar.setBackgroundColor(eventPagerViewModel.event.themeColor.mainColor(this))

        // This resets the name field from the event each time the UI is configured.
        binding.nameET.setText(eventPagerViewModel.event.name,TextView.BufferType.EDITABLE)
        binding.currencyET.setText(CurrencyItem(eventPagerViewModel.event.currency).toString(this),TextView.BufferType.EDITABLE)
        binding.themeET.setText(eventPagerViewModel.event.theme.title(this),TextView.BufferType.EDITABLE)

        binding.nameET.setTextColor(eventPagerViewModel.event.themeColor.fontColor(this))
        binding.currencyET.setTextColor(eventPagerViewModel.event.themeColor.fontColor(this))
        binding.themeET.setTextColor(eventPagerViewModel.event.themeColor.fontColor(this))

        binding.nameTV.setTextColor(eventPagerViewModel.event.themeColor.fontColor(this))
        binding.currencyTV.setTextColor(eventPagerViewModel.event.themeColor.fontColor(this))
        binding.themeTV.setTextColor(eventPagerViewModel.event.themeColor.fontColor(this))
        binding.iconTV.setTextColor(eventPagerViewModel.event.themeColor.fontColor(this))

        binding.themeArrowRight.setImageTintList(ColorStateList.valueOf(eventPagerViewModel.event.themeColor.fontColor(this)))
        binding.currencyArrowRight.setImageTintList(ColorStateList.valueOf(eventPagerViewModel.event.themeColor.fontColor(this)))

        Tools.setFont(this, binding.nameTV, Constant.fontLight, Constant.nameSize)
        Tools.setFont(this, binding.nameET, Constant.fontBold, Constant.valueSize)
        Tools.setFont(this, binding.iconTV, Constant.fontLight, Constant.nameSize)
        Tools.setFont(this, binding.currencyTV, Constant.fontLight, Constant.nameSize)
        Tools.setFont(this, binding.currencyET, Constant.fontBold, Constant.valueSize)
        Tools.setFont(this, binding.themeTV, Constant.fontLight, Constant.nameSize)
        Tools.setFont(this, binding.themeET, Constant.fontBold, Constant.valueSize)

        binding.deleteBtn.setOnClickListener{
            deleteAction()
        }
        // Translucent status is cleared and system-bar drawing enabled so that statusBarColor
        // takes effect.
        this.window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            statusBarColor = eventPagerViewModel.event.themeColor.mainColor(this@EventDetailsActivity)
        }
    }

    /**
     * Icon priority: first non-empty photo_data decoded as a bitmap, then a drawable resource
     * named by icon, then the theme's default icon. icon is asserted non-null and its resource
     * must exist.
     */
    fun configureIcon(){
        if (eventPagerViewModel.event.photo_data != null && eventPagerViewModel.event.photo_data!!.isNotEmpty()){
            binding.iconImage.setImageBitmap(Tools.getBitmap(eventPagerViewModel.event.photo_data))
        }
        else if (eventPagerViewModel.event.icon!!.isNotEmpty()){
            binding.iconImage.setImageDrawable(Tools.getImageResource(this,eventPagerViewModel.event.icon!!)!!)
        }
        else{
            binding.iconImage.setImageDrawable(eventPagerViewModel.event.theme.icon(this))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or one returning no data leaves the event unchanged. The currency
        // code comes back under PickCurrencyActivity.TAG and is asserted non-null.
        if (requestCode == EventDetailsActivity.currencyResultId) {
            if (resultCode != Activity.RESULT_OK || data == null){
                return
            }

            val code = data.getStringExtra(PickCurrencyActivity.TAG)
            val item = CurrencyItem(code!!)
            eventPagerViewModel.event.currency = item.code
            binding.currencyET.setText(item.toString(this),TextView.BufferType.EDITABLE)
        }
        else if (requestCode == EventDetailsActivity.iconsResultId){
            // The icon is redrawn from the event whatever the result code, since the icon screen
            // was given the event itself.
            configureIcon()
        }
        else if (requestCode == EventDetailsActivity.themeResultId) {
            if (resultCode != Activity.RESULT_OK || data == null){
                return
            }

            val code = data.getStringExtra(PickThemeActivity.TAG)
            // themeColor is derived from the new theme, then configureUI reapplies colors and the
            // status bar.
            eventPagerViewModel.event.theme = EventBackgroundType.initFromDB(code!!)
            eventPagerViewModel.event.themeColor = ColorEvent(eventPagerViewModel.event.theme)
            binding.themeET.setText(eventPagerViewModel.event.theme.title(this),TextView.BufferType.EDITABLE)
            configureUI()
        }

    }

    private fun showLoading() {
        binding.loadingLL.visibility = View.VISIBLE
    }
    private fun hideLoading() {
        binding.loadingLL.visibility = View.GONE
    }

    /**
     * Copies the typed name into the event, stamps date with the current time and recomputes
     * themeColor from theme. Called before pickers open and before saving.
     */
    fun localSave(){
        eventPagerViewModel.event.name = binding.nameET.text.toString()
        eventPagerViewModel.event.date = Date()
        eventPagerViewModel.event.themeColor = ColorEvent(eventPagerViewModel.event.theme)
    }

    fun saveAction(){
        // An empty name shakes the field and returns before the loading overlay is shown, so
        // nothing is saved.
        if (TextUtils.isEmpty(binding.nameET.text.toString())) {
            binding.nameET.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
            return
        }
        showLoading()
        localSave()

        eventPagerViewModel.event.updateDateToNow(false)
        // isNew is recorded before save so that the save callback knows whether the event started
        // without an id.
        var isNew = false
        if (eventPagerViewModel.event.id_firebase == "") {//new event
            isNew = true
            // A new event is added to DataManager and announced to the delegate before save is
            // called; the delegate is asserted non-null.
            DataManager.sharedInstance.add(eventPagerViewModel.event)
            DataManager.sharedInstance.eventDelegate!!.newEvent(
                eventPagerViewModel.event, false
            )
        }
        eventPagerViewModel.event.save {
            if (isNew) {
                // Only new events get this dialog. Both answers end by hiding the loading overlay
                // and finishing, and the Yes path does so only after shareEvent yields a link.
                val builder = AlertDialog.Builder(this)
                builder.setTitle("❤️")
                builder.setMessage(
                    localized(
                        "Do you want to send this event to someone?",
                        this
                    )
                )
                builder.setPositiveButton(android.R.string.yes) { _, _ ->
                    eventPagerViewModel.event.shareEvent(this) { link ->
                        Log.d("SHARE", "done")
                        // The same share sheet as the event list row's share button.
                        Tools.shareEventLink(this, link)
                        hideLoading()
                        finish()
                    }
                }
                builder.setNegativeButton(android.R.string.no) { dialog, _ ->
                    dialog.cancel()
                    hideLoading()
                    finish()
                }
                builder.create().show()
            }
            else{
                hideLoading()
                finish()
            }
        }
    }

    /**
     * The confirmation reuses one localized key for both title and button.
     */
    fun deleteAction() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle(localized("supprimerevenement", this))
        builder.setMessage(localized("dialogsupprimerevenement", this))
        builder.setPositiveButton(
            localized(
                "supprimerevenement",
                this
            )
        ) { _, _ ->
            eventPagerViewModel.event.delete {
                // The delegate is told about the deletion only once delete reports back through
                // its callback.
                DataManager.sharedInstance.eventDelegate!!.deleteEvent(
                    eventPagerViewModel.event
                )
            }
            // The list is opened right after delete is called, without waiting for its callback.
            val intent = Intent(
                this,EventListActivity::class.java
            )
            // CLEAR_TOP finishes the activities above an existing EventListActivity, this one
            // included, so Back does not return to the deleted event.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        builder.setNegativeButton(localized("cancel", this)) { dialog, _ ->
            dialog.cancel()
        }
        builder.create().show()
    }
}
