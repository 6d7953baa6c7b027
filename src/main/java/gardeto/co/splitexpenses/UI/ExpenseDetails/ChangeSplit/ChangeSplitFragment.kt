/*
 * Lets the user pick how an expense is split, using a four-page pager (equal, unequal, percentage,
 * slice) whose pages are child fragments, and writes the result back into the expense. State is
 * shared through the activity-scoped ExpenseDetailsViewModel. Selecting a tab writes a "type"
 * entry into paidOrPayingAdvanced, and onStart reads that entry to reopen the page chosen earlier.
 * On save, paidOrPayingArray and the advanced map go to either the paid_for_user or the
 * paying_by_user fields, depending on paidOrPaying. onCreateView must run before onStart, because
 * onStart reads both binding and expenseDetailsViewModel.
 */
package gardeto.co.splitexpenses.UI.ExpenseDetails.ChangeSplit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import com.astuetz.PagerSlidingTabStrip
import fr.gardeto.mpp.ui.dashboard.ExpenseDetailsViewModel
import fr.gardeto.mpp.ui.dashboard.PaidPaying
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.SplittingType
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.EqualChangeSplitFragment
import gardeto.co.splitexpenses.UI.ExpenseDetailsActivity
import gardeto.co.splitexpenses.UI.InequalChangeSplitFragment
import gardeto.co.splitexpenses.UI.PercentageChangeSplitFragment
import gardeto.co.splitexpenses.UI.SliceChangeSplitFragment
import gardeto.co.splitexpenses.databinding.FragmentChangeSplitBinding
import gardeto.co.splitexpenses.databinding.SplitCustomTabBinding

class ChangeSplitFragment : Fragment() {

    private var _binding: FragmentChangeSplitBinding? = null
    /**
     * Non-null view of _binding; reading it before onCreateView has assigned the backing field
     * throws.
     */
    val binding get() = _binding!!

    lateinit var expenseDetailsViewModel: ExpenseDetailsViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)

        _binding = FragmentChangeSplitBinding.inflate(inflater, container, false)


        // Scoped to the host activity, so every caller that uses that activity as owner gets this
        // same instance and its paidOrPayingArray and paidOrPayingAdvanced.
        expenseDetailsViewModel = ViewModelProviders.of(requireActivity()).get(ExpenseDetailsViewModel::class.java)

        return binding.root
    }

    override fun onStart() {
        super.onStart()

        binding.topBar.setBackgroundColor(expenseDetailsViewModel.event.themeColor.mainColor(requireActivity()))
        binding.saveBtn.setBackgroundColor(expenseDetailsViewModel.event.themeColor.actionColor(requireActivity()))

        val fragmentManager = childFragmentManager

        // Uses the child fragment manager so the four split pages belong to this fragment rather
        // than to the activity.
        val adapter = SplitPagerAdapter(this, fragmentManager)

        binding.splitViewPager.adapter = adapter
        // With getCount at 4, this limit keeps every page attached, so swiping never recreates a
        // page.
        binding.splitViewPager.offscreenPageLimit = 4 // load all at launching
        binding.splitTabs.setViewPager(binding.splitViewPager)
        binding.splitTabs.setIndicatorColor(expenseDetailsViewModel.event.themeColor.mainColor(requireActivity()))

        if (expenseDetailsViewModel.paidOrPaying == PaidPaying.paid)
            binding.titleTv.setText(getString(R.string.Who_took_part_in_this_expense))
        else
            binding.titleTv.setText(getString(R.string.Who_paid_for_this_expense))

        binding.backBtn.setOnClickListener() { requireActivity().onBackPressedDispatcher.onBackPressed() }
        binding.saveBtn.setOnClickListener() {
            val whatsLeftPair = whatsLeft()

            // Saving goes ahead when the first value is 0.0 or the second is non-zero. For
            // example, (0.0, 5.0) saves, but (3.0, 0.0) ignores the click and keeps the screen
            // open.
            if (whatsLeftPair.first == 0.0 || whatsLeftPair.second != 0.0) {
                // Maps the tab position to the same split types that tabSelected uses. Position 0
                // stores no type here.
                if (binding.splitTabs.currentPosition == 1)
                    expenseDetailsViewModel.paidOrPayingAdvanced.put("type", SplittingType.Unequally.value())
                else if (binding.splitTabs.currentPosition == 2)
                    expenseDetailsViewModel.paidOrPayingAdvanced.put("type", SplittingType.Percentage.value())
                else if (binding.splitTabs.currentPosition == 3)
                    expenseDetailsViewModel.paidOrPayingAdvanced.put("type", SplittingType.Slice.value())

                // paidOrPaying decides which pair of expense fields receives the selection. The
                // equal page (position 0) empties the advanced map instead of assigning one.
                if (expenseDetailsViewModel.paidOrPaying == PaidPaying.paid) {
                    expenseDetailsViewModel.expense!!.paid_for_user = expenseDetailsViewModel.paidOrPayingArray
                    if (binding.splitTabs.currentPosition == 0)
                        expenseDetailsViewModel.expense!!.paid_for_user_advanced.clear()
                    else
                        expenseDetailsViewModel.expense!!.paid_for_user_advanced = expenseDetailsViewModel.paidOrPayingAdvanced
                } else {
                    expenseDetailsViewModel.expense!!.paying_by_user = expenseDetailsViewModel.paidOrPayingArray
                    if (binding.splitTabs.currentPosition == 0)
                        expenseDetailsViewModel.expense!!.paying_by_user_advanced.clear()
                    else
                        expenseDetailsViewModel.expense!!.paying_by_user_advanced = expenseDetailsViewModel.paidOrPayingAdvanced
                }

                // Leaves the screen only after a successful save.
                requireActivity().onBackPressed()
            }
        }
        // Restores the previously saved split page. If the map is empty or has no known type, the
        // pager stays on page 0 (equal).
        if (expenseDetailsViewModel.paidOrPayingAdvanced.keys.size != 0) {
            if (expenseDetailsViewModel.paidOrPayingAdvanced.get("type") == SplittingType.Unequally.value())
                binding.splitViewPager.setCurrentItem(1);
            else if (expenseDetailsViewModel.paidOrPayingAdvanced.get("type") == SplittingType.Percentage.value())
                binding.splitViewPager.setCurrentItem(2);
            else if (expenseDetailsViewModel.paidOrPayingAdvanced.get("type") == SplittingType.Slice.value())
                binding.splitViewPager.setCurrentItem(3);

            binding.splitTabs.notifyDataSetChanged()
        }

    }

    /**
     * Delegates to event.leftForExpense using the current selection. The expense must be non-null
     * or the !! throws.
     */
    fun whatsLeft(): kotlin.Pair<Double,Double> {
        return expenseDetailsViewModel.event.leftForExpense(expenseDetailsViewModel.expense!!,expenseDetailsViewModel.paidOrPayingArray,expenseDetailsViewModel.paidOrPayingAdvanced)
    }

    /**
     * Serves the pager pages and also gives PagerSlidingTabStrip a custom view for each tab,
     * updating the stored split type whenever a tab is selected.
     */
    class SplitPagerAdapter(var fragment: ChangeSplitFragment, var fm: FragmentManager) : FragmentStatePagerAdapter(fm), PagerSlidingTabStrip.CustomTabProvider {

        /**
         * Holds the last index passed to getItem.
         */
        var position = 0
        var listFragment: MutableList<Fragment> = ArrayList<Fragment>()

        /**
         * Returns null for an index at or beyond the number of pages created so far. Before the
         * first getItem call the list is empty, so every index gives null.
         */
        fun getFragment(position: Int):Fragment? {
            if (position >= listFragment.size)
                return null

            return listFragment.get(position)
        }

        override fun getItem(position: Int): Fragment {
            val bundle = Bundle()
            bundle.putInt("position", position)
            this@SplitPagerAdapter.position = position

            // The first request builds all four pages at once, in tab order. Later calls reuse
            // them, so a page's index always equals its tab position.
            if(listFragment.size == 0){

                val equalFragment = EqualChangeSplitFragment.newFragment()
                val inequalFragment = InequalChangeSplitFragment.newFragment()
                val percentageFragment = PercentageChangeSplitFragment.newFragment()
                val sliceFragment = SliceChangeSplitFragment.newFragment()

                listFragment.add(equalFragment)
                listFragment.add(inequalFragment)
                listFragment.add(percentageFragment)
                listFragment.add(sliceFragment)
            }

            val fragment = listFragment.get(position)
            // Each call gives the page a fresh bundle containing only its position.
            fragment.setArguments(bundle)
            return fragment
        }

        /**
         * Pages held in listFragment keep their place. Any other fragment is reported as
         * POSITION_NONE, so the pager drops it when the data set changes.
         */
        override fun getItemPosition(`object`: Any): Int {
            if (`object` is Fragment && listFragment.indexOf(`object`) == -1) {
                return POSITION_NONE
            }
            return POSITION_UNCHANGED
        }

        /**
         * Reads the pager's current item rather than the tab view. Page 0 removes "type", so an
         * equal split leaves no type entry in the map.
         */
        override fun tabSelected(tab: View) {
            if (fragment.binding.splitViewPager.currentItem == 0)
                fragment.expenseDetailsViewModel.paidOrPayingAdvanced.remove("type")
            else if (fragment.binding.splitViewPager.currentItem == 1)
                fragment.expenseDetailsViewModel.paidOrPayingAdvanced.put("type", SplittingType.Unequally.value())
            else if (fragment.binding.splitViewPager.currentItem == 2)
                fragment.expenseDetailsViewModel.paidOrPayingAdvanced.put("type", SplittingType.Percentage.value())
            else if (fragment.binding.splitViewPager.currentItem == 3)
                fragment.expenseDetailsViewModel.paidOrPayingAdvanced.put("type", SplittingType.Slice.value())

        }

        override fun tabUnselected(tab: View) {
        }
        override fun getPageTitle(position: Int): CharSequence? {
            return super.getPageTitle(position)
        }

        /**
         * Fixed at four, matching the pages built in getItem and the labels in getCustomTabView.
         */
        override fun getCount(): Int {
            return 4
        }



        /**
         * The label is the split type's localizedText passed through localized and capitalize, and
         * it takes the theme's font color. A position outside 0..3 leaves the title text unset.
         * The activity cast throws unless the host is an ExpenseDetailsActivity.
         */
        override fun getCustomTabView(parent: ViewGroup, position: Int): View {
            val binding = SplitCustomTabBinding.inflate(LayoutInflater.from(parent.context))
            var tab: SplitPagerEnum? = null

            when (position) {
                0 -> tab = SplitPagerEnum(SplittingType.Equally.localizedText(fragment.requireActivity()))
                1 -> tab = SplitPagerEnum(SplittingType.Unequally.localizedText(fragment.requireActivity()))
                2 -> tab = SplitPagerEnum(SplittingType.Percentage.localizedText(fragment.requireActivity()))
                3 -> tab = SplitPagerEnum(SplittingType.Slice.localizedText(fragment.requireActivity()))
            }
            if (tab != null)
                binding.title.text = tab.titleRes.localized(fragment.requireActivity()).capitalize()
            binding.title.setTextColor((fragment.activity as ExpenseDetailsActivity).expenseDetailsViewModel.event.themeColor.fontColor(fragment.requireActivity()))
            Tools.setFont(fragment.requireActivity(), binding.title, Constant.fontMedium, 12f)
            return binding.root
        }
        /**
         * Holds the title string for one tab.
         */
        class SplitPagerEnum (val titleRes: String)
    }



    companion object {
        val TAG = "ChangeSplitFragment"
        /**
         * Creates the fragment with no arguments, since all of its state comes from the shared
         * view model.
         */
        fun newFragment(): Fragment {
            return ChangeSplitFragment()
        }
    }
}
