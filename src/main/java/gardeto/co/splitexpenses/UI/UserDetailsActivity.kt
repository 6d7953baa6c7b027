/*
 * Screen for adding or editing one member of an event, where both are looked up by the ids carried
 * in the launching intent. onCreate finds the event in DataManager's shared list and the member
 * among its users, then builds the screen through configureUI and wires the buttons. The name
 * field, contact picker, gallery, camera and crop results all write into the same `user` object
 * and redraw its image through configureUserImg. Each photo source ends by scaling to 750x750 and
 * storing the bytes in user.photo_data. saveAction and deleteAction hand the user to the event and
 * its storage, and close the screen in their completion callbacks.
 */
package gardeto.co.splitexpenses.UI

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.Calendar
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.ABFUser
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.UserType
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.databinding.ActivityDetailsUserBinding

class UserDetailsActivity : AppCompatActivity() {

    /**
     * Starts as a blank user and is replaced in onCreate when the intent names an existing one. An
     * empty id_firebase therefore marks a new user, and configureUI and saveAction branch on it.
     */
    var user = ABFUser(this)

    /**
     * Holds the full-size decoded photo from the gallery or camera only until it is rotated and
     * scaled.
     */
    private var bitmap: Bitmap? = null

    /**
     * Content uri of the file handed to the camera, written by takeAPicture; reading it before
     * that or before a restore throws, since it is lateinit.
     */
    private lateinit var uri: Uri
    private lateinit var cameraPermissionResult: ActivityResultLauncher<String>
    private lateinit var cameraStartForResult: ActivityResultLauncher<Uri>

    private lateinit var binding: ActivityDetailsUserBinding

    /**
     * Set in onCreate from the id_Event extra; the lines right after configureUI read its colours,
     * so the screen expects that extra.
     */
    lateinit var event: ABFEvent

    private var cameraPermission = ""

    /**
     * Request codes that tell the contact picker and the contacts permission request apart in
     * their callbacks; the gallery uses galleryResultId.
     */
    private val CONTACT_RQ : Int = 7001
    private val REQUEST_CODE_ASK_PERMISSION : Int = 7002

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored first so that a camera result delivered after recreation decodes the same file
        // takeAPicture created.
        savedInstanceState?.getParcelable<Uri>("uri")?.let { uri = it }
        binding = ActivityDetailsUserBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Falls back to an empty string when there are no extras, which skips the whole lookup
        // below.
        val id_event = intent.extras?.getString("id_Event", "") ?: ""

        if (id_event != "") {
            FirebaseCrashlytics.getInstance().setCustomKey("Event_id", id_event)
            event = DataManager.sharedInstance.events[DataManager.sharedInstance.getIndexForEvent(id_event)]

            val id_user = intent.extras?.getString("id_user", "")

            // Linear scan by id; with no match or no id_user extra, the blank user stays and the
            // screen acts as "add".
            for (user in event.users ) {
                if (user.id_firebase == id_user ) {
                    this.user = user
                    break
                }
            }
        }

        configureUI()

        binding.backBtn.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.contactBtn.backgroundTintList = ColorStateList.valueOf(event.themeColor.actionColor(this))
        binding.contactBtn.setOnClickListener {
            // Without permission, the request is made only when no rationale is due, and the tap
            // ends there in both cases; the picker opens on a later tap once access is granted.
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_CODE_ASK_PERMISSION)
                }
                return@setOnClickListener
            }else{
                val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)

                startActivityForResult(intent, CONTACT_RQ);
            }

        }

        binding.nameET.setTextColor(event.themeColor.fontColor(this))
        // Any editor action, not only Done, copies the text into user.name and redraws the image
        // so it follows the new name; returning true consumes the action.
        binding.nameET.setOnEditorActionListener { view, actionId, keyEvent ->
            user.name = view.text.toString()
            configureUserImg()
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard()
            }
            true
        }

        binding.deleteBtn.setOnClickListener {
            deleteAction()
        }

        binding.saveBtn.backgroundTintList = ColorStateList.valueOf(event.themeColor.actionColor(this))
        binding.saveBtn.setOnClickListener {
            saveAction()
        }

        // A granted camera permission goes straight to takeAPicture; a refusal does nothing.
        cameraPermissionResult = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it)
                takeAPicture()
        }
        cameraStartForResult =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
                if (isSuccess) {
                    // uri is the file that takeAPicture handed to the camera. takeAPicture is the
                    // only way this callback runs, so uri is always set by then, and kept across a
                    // recreation by onSaveInstanceState.
                    bitmap = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                    // A fixed 90 degree turn, unlike the gallery path, which reads the photo's
                    // orientation. createScaledBitmap then ignores the aspect ratio: a 4000x3000
                    // shot becomes 3000x4000, then 750x750, shrinking width by 4 and height by
                    // about 5.3.
                    val matrix = Matrix()
                    matrix.postRotate(90f)
                    val rotatedBitmap = Bitmap.createBitmap(
                        bitmap!!, 0, 0, bitmap!!.width,
                        bitmap!!.height, matrix, true
                    )
                    val newBitmap = Bitmap.createScaledBitmap(rotatedBitmap, 750, 750, false)
                    user.photo_data = Tools.getByteArrays(newBitmap)
                    configureUserImg()
                }
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only present once a picture was started; writing an unset lateinit would throw.
        if (::uri.isInitialized) outState.putParcelable("uri", uri)
    }

    fun hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun configureUI() {
        // An empty id marks a new user, which gets the "add" title and no delete button.
        if (user.id_firebase == "") {
            binding.titleAddUserTV.text = localized("add_user", this)
            binding.deleteBtn.visibility = View.GONE
            // A placeholder name lets the image show a default initial for a new user
            user.name = "?"
            configureUserImg()
            // Cleared again so the name field starts empty for a new user.
            user.name = ""
        } else {
            binding.titleAddUserTV.text = localized("edit_user", this)
            binding.deleteBtn.visibility = View.VISIBLE
            configureUserImg()
        }

        binding.userImg.setOnClickListener {
            showChooseASource()
        }

        binding.nameET.setText(user.name, TextView.BufferType.EDITABLE)

        // The stepper works in floats, so the member's people count is converted for display.
        binding.stepperTouch.setPickerValue(user.number_people.toFloat())

        Tools.setFont(this, binding.titleAddUserTV, Constant.titleScreenFont, Constant.titleScreenSize)
        Tools.setFont(this, binding.nameET, Constant.fontRegular, Constant.nameSize)
        Tools.setFont(this, binding.saveBtn, Constant.fontRegular, Constant.valueSize)
        Tools.setFont(this, binding.contactBtn, Constant.fontRegular, Constant.valueSize)
        Tools.setFont(this, binding.userNumber, Constant.titleScreenFont, Constant.nameSize)

        hideKeyboard()

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = event.themeColor.mainColor(this)
        binding.topBar.setBackgroundColor(event.themeColor.mainColor(this))
    }

    fun configureUserImg() {
        user.fillUserImage(this, binding.userImg, event.themeColor.lightColor(this))
    }

    private fun showLoading() {
        binding.loadingLL.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        binding.loadingLL.visibility = View.GONE
    }

    /**
     * An empty name shakes the field and stops. Otherwise a new user is appended to event.users
     * and announced through newUser, and an existing one goes through updateUser, so the event's
     * delegate must be set. The name and stepper count are then copied in, the event date is
     * bumped and user.save runs under the event id. Its callback hides the loader and closes the
     * screen.
     */
    fun saveAction() {
        if (TextUtils.isEmpty(binding.nameET.text.toString())) {
            binding.nameET.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
            return
        }

        showLoading()

        if (user.id_firebase == "") {
            event.users.add(user)

            event.uiEventDelegate!!.newUser(user)


        } else {
            event.uiEventDelegate!!.updateUser(user)
        }

        user.name = binding.nameET.text.toString()

        user.number_people = binding.stepperTouch.value

        event.updateDateToNow()

        user.save(event.id_firebase) {
            hideLoading()
            finish()
        }
    }

    /**
     * A user named in any expense, whether in paid_for_user or paying_by_user, cannot be deleted.
     * For example, an id found in the second expense's paying_by_user stops both loops there and
     * shows the refusal dialog.
     */
    fun deleteAction() {

        var canBeDeleted = true
        for (expense in event.expenses)  {
            for (id in expense.paid_for_user) {
                if (id == user.id_firebase) {
                    canBeDeleted = false
                    break
                }
            }
            if (!canBeDeleted) break
            for (id in expense.paying_by_user) {
                if (id == user.id_firebase) {
                    canBeDeleted = false
                    break
                }
            }
            if (!canBeDeleted) break
        }

        if (!canBeDeleted) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("")
            builder.setMessage(localized("can_t_delete_user", this))
            builder.setPositiveButton(localized("ok", this)) { _, _ -> }
            builder.create().show()
            return
        }

        val builder = AlertDialog.Builder(this)
        builder.setTitle(localized("dialogsupprimerutilisateur", this))
        builder.setMessage(localized("dialogsupprimerutilisateur", this))
        // Only on confirmation is the user removed as an event member, with the event's id and
        // status; the screen closes in the callback.
        builder.setPositiveButton(localized("ok", this)) { _, _ ->
            user.deleteOnDB(
                UserType.event,
                event.id_firebase,
                event.status
            ) {
                finish()
            }
        }
        builder.setNegativeButton(localized("cancel", this)) { dialog, _ -> dialog.cancel() }
        builder.create().show()
    }

    /**
     * Results are routed by request code: gallery pick, contact pick, otherwise a UCrop result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == galleryResultId) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A missing data uri becomes Uri.EMPTY instead of null.
                    val uri = data.data ?: Uri.EMPTY

                    try {
                        val stream: InputStream? = this.contentResolver.openInputStream(uri)
                        bitmap = stream.use { BitmapFactory.decodeStream(it) }
                        val matrix = Matrix()
                        // Turned by the photo's own orientation, so an upright one stays upright.
                        // Android 7 is the first to read it from a stream; before it, none is turned.
                        val orientation = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) null else this.contentResolver.openInputStream(uri)?.use {
                            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                        }
                        // Only the three pure rotations are honoured; mirrored, missing or unknown
                        // orientations give 0 degrees.
                        matrix.postRotate(when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                            else -> 0f
                        })
                        // The rotation uses filtering, while the final scaling to 750x750 does not
                        // and ignores the aspect ratio.
                        val rotatedBitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap!!.width, bitmap!!.height, matrix, true)
                        val newBitmap = Bitmap.createScaledBitmap(rotatedBitmap, 750, 750, false)
                        user.photo_data = Tools.getByteArrays(newBitmap)
                        configureUserImg()
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        }else if(requestCode == CONTACT_RQ){
            if(resultCode == Activity.RESULT_OK) {
                val contactData = data?.data ?: Uri.EMPTY
                val cursor: Cursor? = contentResolver.query(contactData, null, null, null, null)

                // Only the first row of the picked contact is read.
                cursor?.moveToFirst()

                // Any failure while reading the columns is ignored, so the name field may stay
                // unchanged; the cursor is closed either way.
                try {
                    val name = cursor?.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                    val emailColumn = cursor?.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)

                    user.name = name ?: ""

                    binding.nameET.setText(name, TextView.BufferType.EDITABLE)
                    configureUserImg()

                    // getColumnIndex returns -1 for a column the cursor lacks, so email is set
                    // only when that column exists.
                    if (emailColumn != null && emailColumn >= 0) user.email = cursor?.getString(emailColumn) ?: ""
                } catch (ex: Exception) {
                } finally {
                    cursor?.close()
                }
            }
        } else {
            // The cropped image is only scaled, not turned, before being stored like the other
            // sources.
            if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                val resultUri = UCrop.getOutput(data!!) ?: Uri.EMPTY
                try {
                    val stream = contentResolver.openInputStream(resultUri)
                    val bitmap = stream.use { BitmapFactory.decodeStream(it) }
                    val newBitmap = Bitmap.createScaledBitmap(bitmap, 750, 750, false)
                    user.photo_data = Tools.getByteArrays(newBitmap)
                    configureUserImg()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }

            } else if (resultCode == UCrop.RESULT_ERROR) {
                // A crop error is only printed; user data is left unchanged.
                val cropError = UCrop.getError(data!!)!!
                print(cropError.message)
            }
        }
    }

    /**
     * The camera choice first goes through the permission launcher, so takeAPicture runs only
     * after access is granted.
     */
    fun showChooseASource() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("")
        builder.setMessage("Choose a source")
        builder.setPositiveButton("From Library") { _, _ -> pickFromGallery() }
        builder.setNegativeButton("Take a new picture") { _, _ ->
            cameraPermissionResult.launch(Manifest.permission.CAMERA)
        }
        builder.setNeutralButton("cancel") { dialog, _ -> dialog.cancel() }
        builder.create().show()
    }

    fun pickFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, galleryResultId)
    }

    fun takeAPicture() {
        // Photos go into the camera_images folder under the app's private files directory, which
        // is created on first use.
        val folder = File(this.filesDir, "camera_images")
        if (!folder.exists()) {
            folder.mkdirs()
        }

        // Named by the current time in milliseconds, so each capture gets its own file.
        val file = File(folder, "${Calendar.getInstance().timeInMillis}.png")
        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared for the app. uri is stored in the field before the launch so that the result
        // callback can decode it.
        uri = FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", file)
        cameraStartForResult.launch(uri)
    }

    companion object {

        private const val TAG = "UserDetailsActivity"

        private const val galleryResultId = 1

        /**
         * Null arguments leave their extras out, and onCreate then reads them as empty strings.
         */
        fun newIntent(context: Context, user: ABFUser?, event: ABFEvent?): Intent {
            val bundle = Bundle()
            user?.let { bundle.putString("id_user", user.id_firebase) }
            event?.let { bundle.putString("id_Event", event.id_firebase) }
            val intent = Intent(context, UserDetailsActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }
    }

}
