/*
 * Shows every event theme as a row with its title and its icon on the theme's main colour, and
 * hands the tapped theme back to the caller. It reuses the currency picker's layouts, a toolbar
 * and list plus a row with a name and an image button, for theme rows. Themes and titles are read
 * once in onCreate and indexed by the same position. Nothing changes after the adapter is set.
 */
package gardeto.co.splitexpenses.UI.AddEvent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gardeto.co.splitexpenses.Datas.ColorEvent
import gardeto.co.splitexpenses.Datas.EventBackgroundType
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.R
import gardeto.co.splitexpenses.databinding.ActivityPickCurrencyBinding
import gardeto.co.splitexpenses.databinding.RowCurrencyItemBinding
import gardeto.co.splitexpenses.inflate

/**
 * Lets the user pick an event theme among EventBackgroundType.listValues(). The chosen theme's raw
 * value is returned under TAG with RESULT_OK; Up returns RESULT_CANCELED.
 */
class PickThemeActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPickCurrencyBinding

    companion object {
        val TAG = "PickThemeActivity"

        fun newIntent(context: Context): Intent {
            return Intent(context, PickThemeActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPickCurrencyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        // setSupportActionBar with the toolbar just ran, so supportActionBar is non-null here and
        // the !! holds.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(localized("Theme", this))

        val themes = EventBackgroundType.listValues()
        // titles is indexed by the same positions as themes. onBindViewHolder reads
        // titles[position] for every theme, so titles needs at least as many entries as themes.
        val titles = EventBackgroundType.titles(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // 36 dp inset on the left of each divider, so the lines start past the row's leading edge.
        binding.recyclerView.addItemDecoration(MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 36))
        binding.recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = themes.size

            // The holder carries no fields of its own. Each bind re-wraps its itemView with
            // RowCurrencyItemBinding.bind to reach the name and the image button.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(parent.inflate(R.layout.row_currency_item)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val row = RowCurrencyItemBinding.bind(holder.itemView)
                row.name.text = titles[position]
                row.editButton.setImageDrawable(themes[position].icon(this@PickThemeActivity))
                row.editButton.setBackgroundColor(ColorEvent(themes[position]).mainColor(this@PickThemeActivity))
                // The captured position stays valid, since themes is a fixed local list and the
                // adapter is never told of changes.
                row.root.setOnClickListener { finishWithResult(themes[position]) }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // An empty Intent is still passed, so the caller sees RESULT_CANCELED with no TAG
            // extra.
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun finishWithResult(theme: EventBackgroundType) {
        val intent = Intent()
        // The theme travels as its raw value, and the caller reads it back under TAG.
        intent.putExtra(TAG, theme.rawValue())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
