/*
 * Lets the user give an event an icon or a photo, then finishes with RESULT_OK. onCreate resolves
 * the event into an EventPagerViewModel shared through the application's viewModelStore under
 * "event", builds the icon grid and registers the camera launchers. A grid click writes the icon
 * name to the event. The photo button offers the gallery, whose result returns through
 * onActivityResult, or the camera, which is a permission request and then a TakePicture launch
 * into a FileProvider uri. Each image path decodes the picture, scales it to 750x750, stores
 * Tools.getByteArrays of it in photo_data and then calls finishWithResult.
 */
package gardeto.co.splitexpenses.UI.EventDetails

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yalantis.ucrop.UCrop
import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel
import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.MyApp
import gardeto.co.splitexpenses.UI.EventTabs.User.IconsRecyclerAdapter
import gardeto.co.splitexpenses.databinding.ActivityIconsBinding

class IconsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityIconsBinding
    private lateinit var iconsRecyclerView: RecyclerView
    private lateinit var adapter : IconsRecyclerAdapter

    companion object {
        private const val TAG = "IconsActivity"
        private const val galleryResultId = 3

        /**
         * When e is null no "id_Event" extra is added, so onCreate takes the branch that creates a
         * new ABFEvent.
         */
        fun newIntent(context: EventDetailsActivity, e: ABFEvent?): Intent {
            val args = Bundle()
            e?.let { args.putString("id_Event", it.id_firebase) }
            val intent = Intent(context, IconsActivity::class.java)
            intent.putExtras(args)
            return intent
        }
    }

    interface OnIconClickedListener {
        fun onIconClicked(icon: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera output uri so that the TakePicture callback can still open the file
        // if the activity was recreated while the camera was open.
        savedInstanceState?.getParcelable<Uri>("uri")?.let { uri = it }

        binding = ActivityIconsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Reuses the model stored under "event" in the application's store, or creates and stores
        // one. The event therefore outlives this activity and is shared with any other code
        // reading that key.
        eventPagerViewModel =
            (applicationContext as MyApp).viewModelStore.get("event") as EventPagerViewModel?
                ?: EventPagerViewModel().also {
                    (applicationContext as MyApp).viewModelStore.put(
                        "event",
                        it
                    )
                }

        // The extras are only read when the shared model has no event, so an event already in the
        // model takes precedence over the passed id.
        if (eventPagerViewModel.event == null) {
            val extras = this@IconsActivity.intent.extras

            // Missing extras and a missing key both give "", which leads to the new-event branch.
            val id_Event = extras?.getString("id_Event", "") ?: ""
            if (!id_Event.isNullOrEmpty()) {
                val index =
                    DataManager.sharedInstance.getIndexForEvent(id_Event)
                // getIndexForEvent returns -1 when the id is unknown, and a blank ABFEvent is used
                // instead.
                if (index != -1) {
                    eventPagerViewModel.event =
                        DataManager.sharedInstance.events[index]
                } else { //Event not found
                    eventPagerViewModel.event =
                        ABFEvent(this@IconsActivity)
                }
            } else //No event id given
            {
                eventPagerViewModel.event =
                    ABFEvent(this@IconsActivity)
            }
        }

        iconsRecyclerView = binding.iconRecyclerView
        // Shows the icons three per row.
        val layoutManager = GridLayoutManager(this, 3)
        iconsRecyclerView.setLayoutManager(layoutManager)
        adapter = IconsRecyclerAdapter()
        iconsRecyclerView.setAdapter(adapter)
        adapter.delegate = this
        adapter.delegateOnClick = (object: OnIconClickedListener {
            override fun onIconClicked(icon: String) {
                // The event is non-null here because onCreate assigned it before the listener
                // could fire.
                eventPagerViewModel.event!!.icon = icon
                this@IconsActivity.finishWithResult()
            }

        })

        //Camera
        cameraPermissionResult = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                // The picture is only taken once permission is granted. A denial closes the
                // request silently and leaves the screen open.
                takeAPicture()
            }
        }

        // Both launchers are registered in onCreate, because the Activity Result API requires
        // registration before the activity is started.
        cameraStartForResult =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
                if (success) {
                    // uri is assigned in takeAPicture before this launcher runs, and kept across a
                    // recreation by onSaveInstanceState.
                    bitmap = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                    // Makes a mutable copy of the decoded photo before it is scaled.
                    val copiedBitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap!!.width, bitmap!!.height, null, true)
                    // Scaling ignores the aspect ratio. A 4000x3000 photo, for example, becomes
                    // 750x750, with the width squeezed more than the height.
                    val scaledBitmap = Bitmap.createScaledBitmap(copiedBitmap,
                        750,
                        750, false)

                    // An unsuccessful capture skips all of this, so the photo is only replaced
                    // after a real picture.
                    eventPagerViewModel.event!!.photo_data = Tools.getByteArrays(scaledBitmap)

                    finishWithResult()
                }

            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The check is needed because uri is only set once takeAPicture has run, and reading an
        // unset lateinit throws.
        if (::uri.isInitialized) outState.putParcelable("uri", uri)
    }

    override fun onStart() {
        super.onStart()

        // The listener is set again on every start, and each assignment replaces the previous one.
        binding.photoBtn.setOnClickListener {
            showChooseASource()
        }
    }

    fun showChooseASource() {
        val alertDialog: AlertDialog.Builder =
            AlertDialog.Builder(this@IconsActivity)

        alertDialog.setTitle("")
        alertDialog.setMessage("Choose a source")
        // The camera option asks for permission first, and takeAPicture is only reached from the
        // grant callback.
        alertDialog.setPositiveButton("From Library") { dialog, which -> pickFromGallery() }
        alertDialog.setNegativeButton("Take a new picture") { dialog, which ->
            cameraPermissionResult.launch(Manifest.permission.CAMERA)
        }

        alertDialog.setNeutralButton(
            "cancel"
        ) { dialog, which -> dialog.cancel() }
        alertDialog.create().show()
    }

    /**
     * The picked image comes back to onActivityResult under galleryResultId.
     */
    fun pickFromGallery() {
        //Create an Intent with action as ACTION_PICK
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Launching the Intent
        startActivityForResult(intent, galleryResultId)
    }

    private lateinit var cameraPermissionResult: ActivityResultLauncher<String>
    private lateinit var cameraStartForResult: ActivityResultLauncher<Uri>
    private lateinit var uri: Uri
    private var bitmap: Bitmap? = null

    fun takeAPicture() {
        // Images go into the app's private filesDir under camera_images. mkdirs creates the folder
        // on first use.
        val folder = File(this.filesDir, "camera_images")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // The name is the current time in milliseconds, so each capture gets a new file.
        val outputImagePath = File(folder, "${Calendar.getInstance().timeInMillis}.png")
        // getUriForFile needs a provider with the authority packageName + ".provider" whose
        // configured paths include this folder, and it throws otherwise.
        uri = FileProvider.getUriForFile(
            this@IconsActivity,
            this.applicationContext.packageName + ".provider", outputImagePath
        )
        cameraStartForResult.launch(uri)
    }

    lateinit var eventPagerViewModel: EventPagerViewModel

    fun editPhoto(
        uri: Uri,
        destinationUri: Uri
    ) {
        // Starts a square crop, whose result returns to onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(uri, destinationUri)
            .withAspectRatio(1F, 1F)
            .start(this@IconsActivity)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or null data skips the branch and leaves the screen open.
        if (requestCode == galleryResultId) {
            // Uri object to refer the
            // resource from Gallery
            if (resultCode == RESULT_OK && data != null) {
                var selectedImageUri = data.data
                // Falls back to Uri.EMPTY so that openInputStream receives a non-null Uri.
                if (selectedImageUri == null) {
                    selectedImageUri = Uri.EMPTY
                }
                // If the stream cannot be opened, the error is printed and the method returns
                // without finishing, leaving photo_data unchanged.
                bitmap = try {
                    contentResolver.openInputStream(selectedImageUri).use { BitmapFactory.decodeStream(it) }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    return
                }
                val scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap!!, 750,
                    750, false
                )

                eventPagerViewModel.event!!.photo_data = Tools.getByteArrays(scaledBitmap)

                finishWithResult()
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The crop output may be null, in which case it is replaced by Uri.EMPTY in the same
            // way as the gallery branch.
            val resultUri: Uri = UCrop.getOutput(data!!) ?: Uri.EMPTY

            val croppedBitmap = try {
                contentResolver.openInputStream(resultUri).use { BitmapFactory.decodeStream(it) }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return
            }

            val scaledBitmap = Bitmap.createScaledBitmap(
                croppedBitmap,
                750,
                750, false
            )
            eventPagerViewModel.event!!.photo_data = Tools.getByteArrays(scaledBitmap)

            finishWithResult()
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // A crop error is only printed to standard output, and the activity stays open.
            val cropError = UCrop.getError(data!!)
            val errorMessage = cropError!!.message
            System.out.print(errorMessage)
        }
    }

    /**
     * The chosen icon or photo reaches the caller only through the shared model's event, because
     * setResult carries just RESULT_OK.
     */
    private fun finishWithResult() {
        val conData = Bundle()
        Intent().putExtras(conData)
        setResult(RESULT_OK)
        finish()
    }
}
