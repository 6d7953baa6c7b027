/*
 * Gives the event screen's ViewPager its pages and gives the tab strip one tab per page, each with
 * an icon and a title. EventPagerEnum.getList decides the tabs: three when the event has no
 * recurring expenses, and four when it has some, with Upcoming second. getItem builds a cached
 * list of fragments in the same order and rebuilds it when its size stops matching the tab count.
 * After notifyDataSetChanged, getItemPosition tells the pager which pages to recreate.
 * getCustomTabView reads the same enum list, so tab i and page i describe the same entry.
 */
package gardeto.co.splitexpenses.UI.EventTabs

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.astuetz.PagerSlidingTabStrip

import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.UI.EventTabs.Balance.BalancePagerFragment
import gardeto.co.splitexpenses.UI.EventTabs.Expense.ExpenseListPageFragment
import gardeto.co.splitexpenses.UI.EventTabs.Expense.ExpenseRepeatListPageFragment
import gardeto.co.splitexpenses.UI.EventTabs.User.UserListPageFragment
import gardeto.co.splitexpenses.databinding.EventCustomTabBinding

class EventPagerAdapter(var event: ABFEvent, c: Context, fm: FragmentManager) : FragmentStatePagerAdapter(fm), PagerSlidingTabStrip.CustomTabProvider {

    var context: Context = c
    /**
     * Holds the position most recently passed to getItem.
     */
    var position: Int = 0
    var fragmentManager: FragmentManager = fm
    var listFragment = mutableListOf<Fragment>()

    /**
     * Returns null past the cache, for example position 3 while only three pages are cached.
     */
    fun getFragment(position: Int): Fragment? {
        if (position >= listFragment.size) return null
        return listFragment[position]
    }

    override fun getItem(position: Int): Fragment {

        val bundle = Bundle()
        // Each getItem call replaces the fragment's arguments with a bundle that holds its current
        // position.
        bundle.putInt("position", position)
        this.position = position

        // Rebuild the pages when the upcoming tab appears/disappears or on first use
        if ((EventPagerEnum.getList(event).size == 4 && listFragment.size == 3) ||
                (EventPagerEnum.getList(event).size == 3 && listFragment.size == 4
                        || listFragment.size == 0)) {
            // Example: an event gains its first recurring expense, so getList returns four entries
            // while the cache holds three. A fresh four-fragment list is built, and every page
            // gets a new instance.
            listFragment = mutableListOf()

            val listExpenseFragment = ExpenseListPageFragment.newFragment(context)
            val listExpenseRepeatFragment = ExpenseRepeatListPageFragment.newFragment(context)
            val userListFragment = UserListPageFragment.newFragment(context)
            val balanceFragment = BalancePagerFragment.newFragment(context)

            listFragment.add(listExpenseFragment)
            // Uses the same non-empty test as getList, so cache index i matches enum entry i.
            if (event.expensesRepeat.size > 0)
                listFragment.add(listExpenseRepeatFragment)
            listFragment.add(balanceFragment)
            listFragment.add(userListFragment)
        }
        // Index must be below the cache size, which holds while the cache size equals getCount.
        val fragment = listFragment[position]
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int {
        // The page count follows the tab list, so it changes at once when recurring expenses
        // appear or vanish.
        return EventPagerEnum.getList(event).size
    }

    /**
     * Fragments no longer in the cache, every page once the tab count no longer matches the cache,
     * and the three pages that are always present, report POSITION_NONE so they are recreated on
     * notifyDataSetChanged. The upcoming page is kept while its tab stays.
     */
    override fun getItemPosition(o: Any): Int {
        if (o is Fragment) {
            if (listFragment.indexOf(o) == -1 || listFragment.size != count) return POSITION_NONE
            if (o is BalancePagerFragment || o is UserListPageFragment || o is ExpenseListPageFragment)
                return POSITION_NONE
        }
        return POSITION_UNCHANGED
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return super.getPageTitle(position)
    }

    override fun getCustomTabView(parent: ViewGroup, position: Int): View {
        val binding = EventCustomTabBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The enum's iconRes and titleRes are names that Tools and localized resolve, not resource
        // ids.
        binding.image.setImageDrawable(Tools.getImageResource(context, EventPagerEnum.getList(event)[position].iconRes))
        binding.image.imageTintList = ColorStateList.valueOf(Color.WHITE)
        binding.title.text = EventPagerEnum.getList(event)[position].titleRes.localized(context)
        Tools.setFont(context, binding.title, Constant.fontLight, 13f)
        return binding.root
    }

    /**
     * Selection changes need no change to the tab view here.
     */
    override fun tabSelected(tab: View?) {
    }

    override fun tabUnselected(tab: View?) {
    }

    enum class EventPagerEnum(val titleRes: String, val iconRes: String) {
        EXPENSES("expenses", "expenses"),
        EXPENSES_REPEAT("Upcoming", "ic_upcoming"),
        USERS("users", "user"),
        BALANCE("balance", "make_account");

        companion object {
            /**
             * A null recurring list counts as empty and gives the three-tab layout.
             */
            fun getList(event: ABFEvent): ArrayList<EventPagerEnum> {
                return if (!event.expensesRepeat.isNullOrEmpty())
                    arrayListOf(EXPENSES, EXPENSES_REPEAT, BALANCE, USERS)
                else arrayListOf(EXPENSES, BALANCE, USERS)
            }
        }
    }
}
