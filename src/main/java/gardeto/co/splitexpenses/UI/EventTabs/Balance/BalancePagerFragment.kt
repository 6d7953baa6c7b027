/*
 * Shows an event's balance in two swipeable tabs, a balance page and a settle-up page, and shares
 * the event as an uploaded HTML export. onCreateView takes the activity-scoped EventPagerViewModel
 * and inflates the binding; onStart then builds SplitPagerAdapter, binds the tab strip, themes it
 * and wires the share button. The adapter creates both child fragments on its first getItem call
 * and keeps them in listFragment, which the page listener, the share button and the expense
 * callbacks index by the pager's current item. Expense changes arrive through the
 * ABFExpenseDelegateFragment overrides and rerun onStart of the visible child to refresh it.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Balance

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.astuetz.PagerSlidingTabStrip
import com.gturedi.views.StatefulLayout
import com.orhanobut.hawk.Hawk
import es.dmoral.toasty.Toasty

import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel

import java.text.SimpleDateFormat
import java.util.Date

import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.ABFExpenseDelegateFragment
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.FirebaseTools
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.createHTML
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.databinding.ActivityEventBalanceListBinding
import gardeto.co.splitexpenses.databinding.SplitCustomTabBinding

class BalancePagerFragment : ABFExpenseDelegateFragment() {
    /**
     * Fetched from requireActivity(), so it is shared with the hosting activity and every fragment
     * that uses the same scope.
     */
    private lateinit var eventPagerViewModel: EventPagerViewModel
    private var _binding: ActivityEventBalanceListBinding? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        eventPagerViewModel =
            ViewModelProviders.of(requireActivity()).get(EventPagerViewModel::class.java)
        _binding = ActivityEventBalanceListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Valid only once onCreateView has set _binding; reading it while _binding is null throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onResume() {
        super.onResume()
    }

    companion object {
        private const val TAG = "BalancePagerFragment"

        public fun newFragment(context: Context): Fragment {
            val fragment = BalancePagerFragment()
            // Stores the activity so the getters below can answer before the fragment is attached;
            // the cast throws ClassCastException for any other context.
            fragment.activityAttached = context as EventPagerActivity
            return fragment
        }
    }

    var activityAttached: EventPagerActivity? = null
    /**
     * Resolves the host in order: the attached activity, then the one stored by newFragment, then
     * the fragment's context cast, which throws if that context is null or of another type.
     */
    fun getEventPagerActivity(): EventPagerActivity {
        val pagerActivity = activity as? EventPagerActivity
        if (pagerActivity != null) return pagerActivity
        if (activityAttached != null) return activityAttached!!
        return context as EventPagerActivity
    }

    /**
     * Same lookup order as getEventPagerActivity but returns a plain Context; the final context!!
     * throws when no activity is attached or stored.
     */
    fun getLocalContext(): Context {
        val pagerActivity = activity as? EventPagerActivity
        if (pagerActivity != null) return pagerActivity
        if (activityAttached != null) return activityAttached!!
        return context!!
    }

    private var stateful: StatefulLayout? = null
    override fun onStart() {
        super.onStart()
        Hawk.init(context).build()

        // A fresh adapter is built on every onStart, so the child fragment instances in
        // listFragment are replaced each time the fragment restarts.
        val adapter = SplitPagerAdapter(this, childFragmentManager)
        binding.balanceViewPager.adapter = adapter
        binding.balanceTabs.setViewPager(binding.balanceViewPager)
        binding.balanceTabs.setIndicatorColor(eventPagerViewModel.event.themeColor.mainColor(requireActivity()))

        binding.balanceTabs.mDelegatePageListener = object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int){
            }

            // Reruns onStart of the newly shown child so it redraws its figures; the size check
            // skips this until getItem has filled the list.
            override fun onPageSelected(position: Int) {
                if (adapter.listFragment.size == 2) {
                    adapter.listFragment[binding.balanceViewPager.currentItem].onStart()
                }
            }
        }

        binding.shareBtn.setBackgroundTintList(ColorStateList.valueOf(eventPagerViewModel.event.themeColor.actionColor(getLocalContext())))
        binding.shareBtn.setTextColor(Color.WHITE)
        binding.shareBtn.setOnClickListener {
            try {

                // The pattern ends in a slash, so the formatted day becomes folder segments placed
                // before the event id in both the storage path and the shared link.
                val sdf = SimpleDateFormat("yyyy/MM/dd/")

                // Index 1 holds the SettleUpFragment as created by getItem; if the list is still
                // empty this throws and the catch below shows the error toast.
                var fragment =
                    (binding.balanceViewPager.adapter!! as SplitPagerAdapter).listFragment[1] as SettleUpFragment
                // The HTML flag is the negation of the simple-balance switch on the settle-up
                // page.
                var html = eventPagerViewModel.event.createHTML(getLocalContext(), !(fragment._binding!!.switchSimpleBalance.isChecked))
                // The callback runs with the resulting url; a null url ends it without marking or
                // sharing the event.
                FirebaseTools.saveOnStorage(
                    requireContext(),
                    html.toByteArray(),
                    FirebaseTools.kExportEventPath + sdf.format(Date()) + eventPagerViewModel.event.id_firebase +".html"
                ) {
                    url -> run {
                        if (url == null) return@saveOnStorage
                        // Marks the event exported, stores the date-path prefix in exported_url
                        // and the same negated switch value as exported_simple, then saves the
                        // event.
                        eventPagerViewModel.event.exported = true
                        eventPagerViewModel.event.exported_url = sdf.format(Date())
                        eventPagerViewModel.event.exported_simple =
                            !(fragment._binding!!.switchSimpleBalance.isChecked)
                        eventPagerViewModel.event.save()
                        val subject = "app_name".localized(requireContext())
                        // Builds a plain-text send intent whose text joins the share link, made
                        // from the same date path and event id, with localized download text; the
                        // chooser lets the user pick the target app.
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                        var txt = "Tap on this link to access details of the event https://ledger-share.example/event.html?id="+sdf.format(Date())+eventPagerViewModel.event.id_firebase + "\n\n" + "download_this_app_".localized(requireActivity())+"\n\n" + " https://android-store.example/app?id=ledger \n\n https://ios-store.example/app/ledger"
                        intent.putExtra(Intent.EXTRA_TEXT, txt)
                        requireActivity().startActivity(Intent.createChooser(intent, "Share account"))
                        var stringURL = "https://ledger-share.example/event.html?id="+sdf.format(Date())+eventPagerViewModel.event.id_firebase
                        print(stringURL)
                    }
                }
            } catch (e: Exception) {
                // Any exception raised while preparing the upload, such as a failed cast or a null
                // child binding, ends in a localized error toast.
                Toasty.error(requireContext(), "Error".localized(requireContext()), Toast.LENGTH_LONG, true).show()
            }
        }
    }

    val REQUEST_CODE_WRITE_PERM = 9999

    /**
     * Serves a fixed two pages and supplies custom tab views for the PagerSlidingTabStrip.
     */
    class SplitPagerAdapter(
        var f: BalancePagerFragment,
        var fm: FragmentManager
    ) : FragmentStatePagerAdapter(fm),
        PagerSlidingTabStrip.CustomTabProvider {
        /**
         * Holds the last position passed to getItem.
         */
        var position = 0

        fun getFragment(position: Int): Fragment? {
            // Returns null for any position past the filled list, e.g. every position before
            // getItem first runs.
            return if (position >= listFragment.size) null else listFragment[position]
        }

        var listFragment: MutableList<Fragment> = ArrayList()

        /**
         * On the first call creates both pages together, balance at 0 and settle-up at 1, and
         * later calls reuse them; each call overwrites that fragment's "position" argument.
         */
        override fun getItem(position: Int): Fragment {
            val args = Bundle()
            args.putInt("position", position)
            this.position = position
            if (listFragment.size == 0) {
                listFragment.add(BalanceFragment.newFragment())
                listFragment.add(SettleUpFragment.newFragment())
            }
            listFragment[position].arguments = args
            return listFragment[position]
        }

        override fun getItemPosition(`object`: Any): Int {
            // Fragments not held in listFragment report POSITION_NONE so the pager removes them;
            // held fragments and non-fragment objects keep their place.
            return if (`object` is Fragment && listFragment.indexOf(`object`) == -1) {
                POSITION_NONE
            } else {
                POSITION_UNCHANGED
            }
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return super.getPageTitle(position)
        }

        /**
         * Inflates one tab per position with a localized title, balance for 0 and settle-up for 1,
         * in the event theme's font color and the medium font at size 14; other positions keep the
         * layout's default text.
         */
        override fun getCustomTabView(parent: ViewGroup, position: Int): View? {
            val binding = SplitCustomTabBinding.inflate(LayoutInflater.from(parent.context))
            when (position) {
                0 -> binding.title.text = SplitPagerEnum("balance").titleRes.localized(f.requireActivity())
                1 -> binding.title.text = SplitPagerEnum("Settle_up").titleRes.localized(f.requireActivity())
            }
            binding.title.setTextColor(f.eventPagerViewModel.event.themeColor.fontColor(f.requireActivity()))
            Tools.setFont(f.requireActivity(), binding.title, Constant.fontMedium, 14f)
            return binding.root
        }

        override fun tabSelected(tab: View?) {
        }

        override fun tabUnselected(tab: View?) {
        }

        /**
         * Only wraps the string key that getCustomTabView passes to localized.
         */
        class SplitPagerEnum(val titleRes: String) {
        }
    }

    /**
     * Refreshes only the visible page; before onStart sets the adapter, and while the event pager
     * holds this page out of the screen (it is built afresh when it comes back), this does nothing.
     */
    override fun newExpense(expense: ABFExpense) {
        if (!isAdded) return
        val adapter = binding.balanceViewPager.adapter as? SplitPagerAdapter
        if(adapter != null) adapter.listFragment[binding.balanceViewPager.currentItem].onStart()
    }

    /**
     * Same refresh as newExpense: reruns onStart of the visible child once the adapter has been
     * set.
     */
    override fun updateExpense(expense: ABFExpense) {
        if (isAdded && binding.balanceViewPager != null) {
            val adapter = binding.balanceViewPager.adapter as? SplitPagerAdapter
            if(adapter != null) adapter.listFragment[binding.balanceViewPager.currentItem].onStart()
        }
    }

    /**
     * Same refresh as newExpense after a deletion, skipped while the fragment is not added or the
     * adapter is unset.
     */
    override fun deleteExpense(expense: ABFExpense) {
        if (isAdded && binding.balanceViewPager != null) {
            val adapter = binding.balanceViewPager.adapter as? SplitPagerAdapter
            if(adapter != null) adapter.listFragment[binding.balanceViewPager.currentItem].onStart()
        }
    }

}
