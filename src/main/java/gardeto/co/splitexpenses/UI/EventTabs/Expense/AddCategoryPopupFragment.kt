/*
 * Shows a popup for adding, renaming or deleting a custom category of an event, and needs the host
 * PickCategoryActivity and the event assigned before the fragment starts. A null inputCategory
 * puts it in add mode, while a non-null one selects edit mode, pre-fills the field and shows the
 * delete button. Saving or deleting changes the event's custom_categories and every expense
 * carrying the old name, and persists them. It then asks the activity to refresh its categories
 * and closes the popup with a back press.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Expense

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.UI.AddEvent.PickCategoryActivity
import gardeto.co.splitexpenses.databinding.PopupAddCategoryBinding

class AddCategoryPopupFragment() : Fragment() {
    companion object {
        val TAG = "AddCategoryPopupFragment"
        fun newFragment(): AddCategoryPopupFragment {
            return AddCategoryPopupFragment()
        }
    }

    private var _binding: PopupAddCategoryBinding? = null
    /**
     * Throws if read before onCreateView has set _binding, so all view access happens in onStart
     * or in callbacks set up there.
     */
    private val binding get() = _binding!!

    // The getter gets its own JVM name so it does not clash with Fragment.getActivity()
    @get:JvmName("getPickCategoryActivity")
    lateinit var activity: PickCategoryActivity
    /**
     * Both activity and event are lateinit and are read in onStart, so a caller must set them
     * before the fragment starts or it will crash.
     */
    lateinit var event: ABFEvent
    public var inputCategory: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = PopupAddCategoryBinding.inflate(inflater, container, false)

        return binding.root
    }


    override fun onStart() {
        super.onStart()

        binding.popupAddCategoryLl.setOnClickListener {
            activity.onBackPressed()
        }
        binding.closeButton.setOnClickListener {
            activity.onBackPressed()
        }

        // Edit mode starts when inputCategory is set: the field opens with the current name, for
        // example "Food", and the delete button appears.
        if (inputCategory != null) {
            binding.addCategoryEditText.setText(
                Editable.Factory.getInstance().newEditable(
                    inputCategory
                )
            )
            binding.titlePopup.text = "edit_category".localized(activity)
            binding.deleteButton.visibility = View.VISIBLE
        } else {
            binding.titlePopup.text = "add_category".localized(activity)
            binding.addCategoryEditText.setText(
                Editable.Factory.getInstance().newEditable(
                    ""
                )
            )
            binding.deleteButton.visibility = View.GONE
        }

        binding.save.setOnClickListener {
            val newCategoryName = binding.addCategoryEditText.text.toString()
            // A rename happens only with a non-empty new name. The old name leaves
            // custom_categories, and each expense using it is re-tagged and saved on its own under
            // the event's Firebase id.
            if (inputCategory != null && newCategoryName != "") {  // In edit mode
                event.custom_categories.remove(inputCategory)
                for (e in event.expenses) {
                    if (e.category == inputCategory) {
                        e.category = newCategoryName
                        e.save(event.id_firebase)
                    }
                }
            }
            // An empty name saves nothing in either mode and just closes the popup. Otherwise the
            // name is appended, and the activity refreshes and closes only once the callback of
            // the event save runs.
            if (newCategoryName.isNotEmpty()) {
                event.custom_categories.add(newCategoryName)
                event.save {
                    activity.updateCategories()
                    activity.onBackPressed()
                }
            } else {
                activity.onBackPressed()
            }
        }

        binding.deleteButton.setOnClickListener {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle("Do you want to delete this category ?".localized(requireContext()))
            builder.setMessage("It will remove this category from all existing expenses.".localized(requireContext()))
            // On confirmation, matching expenses get a blank category before the name leaves
            // custom_categories. Unlike saving, this path refreshes and closes the activity
            // without waiting for event.save() to finish.
            builder.setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { dialog, which ->
                for (e in event.expenses) {
                    if (e.category == inputCategory) {
                        e.category = ""
                        e.save(event.id_firebase)
                    }
                }
                event.custom_categories.remove(inputCategory)
                event.save()
                dialog.dismiss()
                activity.updateCategories()
                activity.onBackPressed()
            })
            builder.setNegativeButton(android.R.string.cancel) { dialog, which -> dialog.cancel() }
            builder.create().show()
        }

        // Colours come from the event's theme, resolved against the host activity.
        binding.topBar.setBackgroundColor(event.themeColor.mainColor(c = activity))
        binding.titlePopup.setTextColor(Color.WHITE)
        Tools.setFont(
            activity,
            binding.titlePopup,
            Constant.fontMedium,
            10f
        )
        binding.closeButton.imageTintList =
            ColorStateList.valueOf(Color.WHITE)

        binding.addCategoryEditText.setTextColor(event.themeColor.fontColor(c = activity))
        Tools.setFont(
            activity,
            binding.addCategoryEditText,
            Constant.fontMedium,
            10f
        )
        binding.save.setBackgroundColor(event.themeColor.actionColor(c = activity))
    }
}
