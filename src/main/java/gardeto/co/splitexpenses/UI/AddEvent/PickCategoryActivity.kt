/*
 * Lets the user choose an expense category for one event and hands the chosen text back to the
 * caller as an activity result. The caller builds the launch intent with newIntent. onCreate
 * resolves the event id through DataManager and fills a filterable list from getCategoryList, and
 * onResume refreshes that list through updateCategories. The add button and the adapter's edit
 * callback both open AddCategoryPopupFragment in the same container, passing this activity and the
 * shared event. Picking a row ends with RESULT_OK; the Up arrow ends with RESULT_CANCELED.
 */
package gardeto.co.splitexpenses.UI.AddEvent

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import gardeto.co.splitexpenses.Datas.ABFEvent
import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.UI.EventTabs.Expense.AddCategoryPopupFragment
import gardeto.co.splitexpenses.UI.EventTabs.Expense.Category.CategoryAdapter
import gardeto.co.splitexpenses.databinding.ActivityPickCategoryBinding

class PickCategoryActivity : AppCompatActivity(), CategoryAdapter.CategoryAdapterListener {
    private lateinit var binding: ActivityPickCategoryBinding
    /**
     * Kept so updateCategories can replace it; the adapter is handed its own copy rather than this
     * list.
     */
    private var categoryList: List<String>? = null
    private var mAdapter: CategoryAdapter? = null
    private var searchView: SearchView? = null

    private lateinit var event: ABFEvent

    companion object {
        val TAG = "PickCategoryActivity"

        /**
         * Only the event's Firebase id travels in the intent, under "id_Event"; with a null event
         * no extra is set, so onCreate reads an empty id and relies on the lookup to reject it.
         */
        fun newIntent(context: Context, e: ABFEvent?): Intent{
            val bundle = Bundle()
            if (e != null) {
                bundle.putString("id_Event", e.id_firebase)
            }
            val i = Intent(context, PickCategoryActivity::class.java)
            i.putExtras(bundle)
            return i
        }

        /**
         * Custom categories come first, followed by ten fixed defaults passed through localized,
         * so the result always has at least ten entries; with custom categories ["Gifts"] it has
         * eleven, with "Gifts" at index 0. Names that appear in both groups are not deduplicated.
         */
        fun getCategoryList(context: Context, e: ABFEvent): ArrayList<String> {
            val myList = ArrayList<String>()
            myList.addAll(e.custom_categories)
            myList.add(localized("None", context))
            myList.add(localized("Accomodation", context))
            myList.add(localized("Activities", context))
            myList.add(localized("Entertainement", context))
            myList.add(localized("Food_Drink", context))
            myList.add(localized("Groceries", context))
            myList.add(localized("Rent", context))
            myList.add(localized("Transport", context))
            myList.add(localized("Utilities", context))
            myList.add(localized("Home_maintenance", context))
            return myList
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val id = intent.extras?.getString("id_Event","") ?: ""
        val pos = DataManager.sharedInstance.getIndexForEvent(id)
        // A -1 index means no loaded event matches the id, so the screen closes before any view is
        // inflated; the return skips the rest of setup, which needs event.
        if (pos != -1) {
            event = DataManager.sharedInstance.events[pos]
        } else {
            finish()
            return
        }

        binding = ActivityPickCategoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = localized("category",this)

        categoryList = getCategoryList(this, event)

        mAdapter =
            CategoryAdapter(this, categoryList!!.toList(), this)
        whiteNotificationBar(binding.recyclerView)
        val mLayoutManager = LinearLayoutManager(applicationContext)
        binding.recyclerView.layoutManager = mLayoutManager
        binding.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.recyclerView.addItemDecoration(MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 20))
        binding.recyclerView.adapter = mAdapter
    }

    override fun onStart() {
        super.onStart()
        // Tinting in onStart applies the event's current theme colour each time the screen becomes
        // visible; the click listener is reassigned here as well.
        binding.addCatBtn.backgroundTintList = ColorStateList.valueOf(event.themeColor.actionColor(this))
        binding.addCatBtn.imageTintList =  ColorStateList.valueOf(Color.WHITE)

        binding.addCatBtn.setOnClickListener {
            val fragmentTransaction = supportFragmentManager.beginTransaction()

            val fragment = AddCategoryPopupFragment.newFragment()
            fragment.activity = this
            fragment.event = event

            // replace swaps the content of category_activity_ll for the popup, and addToBackStack
            // lets Back remove the popup and restore the previous content.
            fragmentTransaction.replace(R.id.category_activity_ll, fragment).addToBackStack(AddCategoryPopupFragment.TAG)
            fragmentTransaction.commit()
        }
    }

    /**
     * Rebuilds the list from the event and assigns it to the adapter's full list, its filtered
     * list and its custom list, then redraws every row, so any earlier filtered result is replaced
     * by the complete list.
     */
    fun updateCategories(){
        categoryList = getCategoryList(this, event)

        mAdapter?.categoryList = categoryList!!
        mAdapter?.categoryListFiltered = categoryList!!
        mAdapter?.customCategoryList = event.custom_categories

        mAdapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume picks up changes to the event's custom categories made while
        // this activity was not in the foreground.
        updateCategories()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        // Associate searchable configuration with the SearchView
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        val searchItem = menu.findItem(R.id.action_search)


        searchView = searchItem.actionView as SearchView
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView!!.setMaxWidth(Integer.MAX_VALUE)

        // listening to search query text change
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                // filter recycler view when query submitted
                mAdapter!!.filter.filter(query)
                // Returning false from both listeners leaves the SearchView's own default handling
                // in place after the adapter filter runs.
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // filter recycler view when text is changed
                mAdapter!!.filter.filter(query)
                return false
            }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            android.R.id.home -> {
                goBack()
                return true
            }
            R.id.action_search -> return true
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Back first collapses an expanded search field and only closes the activity on a later
        // press.
        if (!searchView!!.isIconified) {
            searchView!!.isIconified = true
            return
        }
        super.onBackPressed()
    }

    private fun whiteNotificationBar(view: View) {
        var flags = view.systemUiVisibility
        // OR-ing keeps the existing visibility bits while requesting dark status-bar icons, which
        // stay readable on the white colour set next.
        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        view.systemUiVisibility = flags
        window.statusBarColor = Color.WHITE
    }

    override fun onCategorySelected(category: String) {
        Toast.makeText(applicationContext, "Selected: $category", Toast.LENGTH_LONG).show()
        finishWithResult(category)
    }

    override fun editCategory(category: String) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        val fragment = AddCategoryPopupFragment.newFragment()
        fragment.activity = this
        fragment.event = event
        // Setting inputCategory makes this popup an edit of an existing name, unlike the
        // add-button path, which leaves it unset.
        fragment.inputCategory = category

        fragmentTransaction.replace(R.id.category_activity_ll, fragment).addToBackStack(AddCategoryPopupFragment.TAG)
        fragmentTransaction.commit()
    }

    private fun goBack() {
        val returnIntent = Intent()
        // An empty intent with RESULT_CANCELED tells the caller that no category was chosen.
        setResult(Activity.RESULT_CANCELED, returnIntent)
        finish()
    }


    private fun finishWithResult(category: String)
    {
        val bundle = Bundle()
        // The category text is stored under TAG, so a caller reads it back with
        // PickCategoryActivity.TAG as the key.
        bundle.putString(TAG, category)

        val intent = Intent()
        intent.putExtras(bundle)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
