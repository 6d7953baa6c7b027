/*
 * Lets the user choose a currency from CurrencyManager's shared list and returns its code to the
 * caller as an activity result. onCreate copies that list into an adapter-backed RecyclerView. The
 * toolbar SearchView filters the adapter as the query changes, and the adapter calls
 * onCurrencySelected when a row is picked. Selection ends with RESULT_OK and the currency code;
 * the Up arrow ends with RESULT_CANCELED. No intent extras are read, and the list is never rebuilt
 * after creation.
 */
package gardeto.co.splitexpenses.UI.AddEvent

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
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

import gardeto.co.splitexpenses.Datas.CurrencyItem
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.databinding.ActivityPickCurrencyBinding

class PickCurrencyActivity : AppCompatActivity(), CurrencyAdapter.CurrencyAdapterListener {
    private lateinit var binding: ActivityPickCurrencyBinding
    private var currencyList: MutableList<CurrencyItem>? = null
    private var mAdapter: CurrencyAdapter? = null
    private var searchView: SearchView? = null

    companion object {
        val TAG = "PickCurrencyActivity"

        /**
         * No extras are needed because the currency list comes from the shared CurrencyManager,
         * not from the intent.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, PickCurrencyActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPickCurrencyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(localized("currency", this))


        // Copies the shared currencies into a mutable list, and toList gives the adapter yet
        // another list, so later changes to the manager are not shown here.
        currencyList = CurrencyManager.sharedInstance.currency.toMutableList()
        mAdapter = CurrencyAdapter(this, currencyList!!.toList(), this)
        whiteNotificationBar(binding.recyclerView)
        val mLayoutManager = LinearLayoutManager(applicationContext)
        binding.recyclerView.layoutManager = mLayoutManager
        binding.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.recyclerView.addItemDecoration(MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 36))
        binding.recyclerView.adapter = mAdapter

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
                return false
            }

            // Every keystroke re-runs the adapter filter; returning false keeps the SearchView's
            // default handling.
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
        // An expanded search field is only collapsed by Back; searchView is assigned in
        // onCreateOptionsMenu, so this expects the menu to have been created first.
        if (!searchView!!.isIconified) {
            searchView!!.isIconified = true
            return
        }
        super.onBackPressed()
    }

    /**
     * Making notification bar white
     */
    private fun whiteNotificationBar(view: View) {
        var flags = view.systemUiVisibility
        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        view.systemUiVisibility = flags
        window.statusBarColor = Color.WHITE
    }

    override fun onCurrencySelected(currency: CurrencyItem) {
        // The toast uses CurrencyItem's context-based text, while the result carries only the
        // code.
        Toast.makeText(applicationContext, "Selected: ${currency.toString(this)}", Toast.LENGTH_LONG).show()
        finishWithResult(currency)
    }

    private fun goBack() {
        val returnIntent = Intent()
        // RESULT_CANCELED with an empty intent tells the caller that no currency was chosen.
        setResult(Activity.RESULT_CANCELED, returnIntent)
        finish()
    }

    private fun finishWithResult(currency:CurrencyItem)
    {
        val bundle = Bundle()
        // Only currency.code is returned, keyed by TAG, so the caller receives a string rather
        // than the CurrencyItem.
        bundle.putString(TAG, currency.code)

        val intent = Intent()
        intent.putExtras(bundle)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
