/*
 * Shows a popup with a pie chart and a list of an event's expenses grouped by category, each with
 * its share of the overall total. onStart groups the shared view model's event into two maps,
 * styles the chart, feeds it percentage slices, then attaches an adapter that reads those maps
 * back through its delegate. Categories are ordered alphabetically by sortedKeys, and that one
 * order indexes the slices, the palette colors and the list rows. eventPagerActivity must be
 * assigned before onCreateView, because the view model is looked up from it.
 */
package gardeto.co.splitexpenses.UI.EventTabs.Expense

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amulyakhare.textdrawable.TextDrawable
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import fr.gardeto.mpp.ui.dashboard.EventPagerViewModel
import java.text.DecimalFormat
import gardeto.co.splitexpenses.Datas.ABFExpense
import gardeto.co.splitexpenses.Datas.Constant
import gardeto.co.splitexpenses.Datas.CurrencyManager
import gardeto.co.splitexpenses.Datas.Tools
import gardeto.co.splitexpenses.Datas.localized
import gardeto.co.splitexpenses.FontCache
import gardeto.co.splitexpenses.UI.AddEvent.MyDividerItemDecoration
import gardeto.co.splitexpenses.UI.EventTabs.EventPagerActivity
import gardeto.co.splitexpenses.databinding.PopupCategoryGraphBinding
import gardeto.co.splitexpenses.databinding.RowCategoryGraphBinding

class GraphPopupFragment : Fragment(){
    companion object {
        val TAG = "GraphPopupFragment"
        fun newFragment() = GraphPopupFragment()
    }

    private var _binding: PopupCategoryGraphBinding? = null
    /**
     * Non-null access to the inflated layout; valid only after onCreateView has set _binding.
     */
    private val binding get() = _binding!!
    /**
     * Must be assigned by whoever creates the fragment before its view is built; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var eventPagerActivity: EventPagerActivity
    private lateinit var eventPagerViewModel: EventPagerViewModel

    /**
     * Category name to its non-payback expenses; a category whose expenses are all paybacks still
     * gets an empty list.
     */
    var expenses  = hashMapOf<String, MutableList<ABFExpense>>()
    /**
     * Category name to the summed amount of all its expenses, paybacks included, with the same
     * keys as expenses.
     */
    var categoryTotals  = hashMapOf<String, Double>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        _binding = PopupCategoryGraphBinding.inflate(inflater, container, false)

        // Scoped to the host activity, so this popup reads the same event instance as the
        // activity's other screens.
        eventPagerViewModel = ViewModelProviders.of(eventPagerActivity).get(EventPagerViewModel::class.java)
        return binding.root
    }


    override fun onStart() {
        super.onStart()
        // Tapping the background or the close button both dismiss through the activity's back
        // handling.
        binding.popupBilanHebdoLl.setOnClickListener {
            eventPagerActivity.onBackPressed()
        }

        binding.closeButton.setOnClickListener {
            eventPagerActivity.onBackPressed()
        }
        
        // buildExpensesList must run first because setDataCount and the adapter read the maps it
        // fills; it also calls setDataCount itself, and the call below sets the data again after
        // setupChartUI has styled the chart.
        buildExpensesList()
        setupChartUI()
        setDataCount()

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // onStart can run again while the view still exists, so the divider is added only when
        // none is present.
        if (binding.recyclerView.itemDecorationCount == 0) binding.recyclerView.addItemDecoration(MyDividerItemDecoration(eventPagerActivity, DividerItemDecoration.VERTICAL, 20))
        val adapter = PercentagePageRecyclerAdapter(this)
        binding.recyclerView.adapter = adapter
    }

    fun setupChartUI(){
        binding.chart.setUsePercentValues(true)
        binding.chart.description.isEnabled = false
        binding.chart.setExtraOffsets(20f, 5f, 20f, 5f)
        binding.chart.isDrawHoleEnabled = true
        binding.chart.setHoleColor(Color.WHITE)

        binding.chart.setTransparentCircleColor(Color.WHITE)
        binding.chart.setTransparentCircleAlpha(110)
        // Hole and translucent ring radii are percentages of the pie radius, leaving a faded band
        // between 58 and 61.
        binding.chart.holeRadius = 58f
        binding.chart.transparentCircleRadius = 61f
        binding.chart.setDrawCenterText(true)
        binding.chart.rotationAngle = 0f
        binding.chart.isRotationEnabled = true
        binding.chart.isHighlightPerTapEnabled = true

        binding.chart.animateY(1400, Easing.EaseInOutQuad)

        // Slice labels take the event theme's font color.
        binding.chart.setEntryLabelColor( eventPagerViewModel.event.themeColor.fontColor(eventPagerActivity))
        binding.chart.setEntryLabelTypeface(FontCache.get(Constant.fontRegular,eventPagerActivity))
        binding.chart.setEntryLabelTextSize(12f)
        binding.chart.legend.isEnabled = false
    }

    /**
     * Turns each category total into its share of the sum. For example, totals Food 30 and Travel
     * 70 give a sum of 100 and entries Food 30 then Travel 70, in alphabetical order.
     */
    fun setDataCount() {
        var pieTotal = 0.0
        for (item in categoryTotals) {
            pieTotal += item.value
        }

        val entries = ArrayList<PieEntry>()
        // expenses and categoryTotals are written together for every expense, so they share keys
        // and the !! lookup finds a value for each sorted key.
        for (i in 0 until expenses.keys.size) {
            val amount = categoryTotals[sortedKeys[i]]!! * 100.0 / pieTotal
            entries.add(PieEntry(amount.toFloat(),sortedKeys[i]))
        }

        val dataSet = PieDataSet(entries, "")

        dataSet.sliceSpace = 5f
        dataSet.selectionShift = 10f
        dataSet.valueLineWidth = 2f
        dataSet.valueLinePart1Length = .5f
        dataSet.valueLinePart2Length = .2f
        dataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        // Assign colors
        dataSet.colors = colorPalettes()
        dataSet.valueTypeface = FontCache.get(Constant.fontLight,eventPagerActivity)
        dataSet.valueTextColor = Color.WHITE
        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter(binding.chart))
        data.setValueTextSize(11f)
        data.setValueTextColor(Color.WHITE)
        data.setValueTypeface(FontCache.get(Constant.fontLight,eventPagerActivity))
        binding.chart.data = data
        // undo all highlights
        binding.chart.highlightValues(null)
        binding.chart.invalidate()
        binding.chart.data = data
    }

    fun buildExpensesList(){
        // Fresh maps so each rebuild reflects the current event instead of adding to earlier
        // totals.
        expenses  = hashMapOf<String, MutableList<ABFExpense>>()
        categoryTotals  = hashMapOf<String, Double>()

        for(expense in eventPagerViewModel.event.expenses){
            // Expenses with an empty category are grouped under the localized "None" label.
            val category = if(expense.category != "") expense.category else "None".localized(eventPagerActivity)

            val list = expenses[category] ?: mutableListOf()
            // Paybacks count toward the category total but are not listed as rows.
            if(!expense.payback){
                list.add(expense)
            }
            if(categoryTotals[category] == null) categoryTotals[category] = 0.0
            // Adds the expense to its category's running total.
            categoryTotals[category] = categoryTotals[category]!!+ expense.amount

            expenses[category] = list
        }
        // Sort each category's expenses by date
        sortedKeys.forEachIndexed { index, key ->
            var list = expenses[key]
            // Lists are sorted in place by date; single-item lists are left as they are.
            list?.let {
                if(it.size > 1) {
                    it.sortBy { it.date }
                }
            }
            expenses[key] = list ?: mutableListOf()
        }
        setDataCount()
    }

    /**
     * A section index maps to the category at that alphabetical position.
     */
    fun getExpensesListFor(section: Int): MutableList<ABFExpense> {
        return expenses[sortedKeys[section]] ?: mutableListOf()
    }

    /**
     * Recomputed on each access by sorting the current keys, so it always follows the latest
     * expenses map; the adapter calls it for every bound row.
     */
    val sortedKeys: MutableList<String>
        get() {
            val set = expenses.keys
            return set.sorted().toMutableList()
        }

    // Color palettes
    fun colorPalettes() : List<Int> {
        return listOf(
            Color.parseColor("#1abc9c"),Color.parseColor("#2ecc71"),Color.parseColor("#3498db"),Color.parseColor("#9b59b6"),Color.parseColor("#e74c3c"),Color.parseColor("#95a5a6"),
            Color.parseColor("#f39c12"),Color.parseColor("#d35400"),Color.parseColor("#c0392b"),Color.parseColor("#bdc3c7"),Color.parseColor("#34495e"),Color.parseColor("#16a085"),
            Color.parseColor("#27ae60"),Color.parseColor("#2980b9"),Color.parseColor("#8e44ad"),Color.parseColor("#2c3e50"),Color.parseColor("#f1c40f"),Color.parseColor("#e67e22"),
            Color.parseColor("#e74c3c"),Color.parseColor("#ecf0f1"),Color.parseColor("#7f8c8d")
        )
    }

    /**
     * One row per category; getItemCount uses expenses.size, which equals the number of sorted
     * keys.
     */
    class PercentagePageRecyclerAdapter(var delegate: GraphPopupFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val category = delegate.sortedKeys[position]
            (holder as CategoryHolder).bindCategory(category,position)
        }

        override fun getItemCount(): Int {
            return delegate.expenses.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding = RowCategoryGraphBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CategoryHolder(binding,this)
        }

        open class CategoryHolder(var binding: RowCategoryGraphBinding, var adapter: PercentagePageRecyclerAdapter) : RecyclerView.ViewHolder(binding.root) {
            protected var category: String? = null

            /**
             * The marker is a round drawable filled with the palette color at position modulo the
             * palette size; with 21 colors, position 22 uses the color at index 1.
             */
            fun bindCategory(category: String,position: Int) {
                val drawable = TextDrawable.builder().beginConfig().height(120).width(120).textColor(Color.WHITE)
                    .useFont(FontCache.get(Constant.fontBold,adapter.delegate.eventPagerActivity)).toUpperCase().endConfig()
                    .buildRound("",adapter.delegate.colorPalettes().let { it[position % it.size] })
                val bitmap = Tools.drawableToBitmap(drawable,150)
                binding.categoryColor.setImageBitmap(bitmap)

                binding.categoryNameTv.text = category
                var pieTotal = 0.0
                for (item in adapter.delegate.categoryTotals) {
                    pieTotal += item.value
                }
                val textFormat = DecimalFormat("###,###,##0.00")
                // The share is recomputed per row from the totals; a total of 30 out of 100 shows
                // as "30.00 %".
                val percent = adapter.delegate.categoryTotals[adapter.delegate.sortedKeys[position]]!!/pieTotal * 100.0
                binding.categoryPercentageTv.text = "${textFormat.format( percent)} %"
               val amountCat= adapter.delegate.categoryTotals[adapter.delegate.sortedKeys[position]]!!
                // The raw category total is formatted in the event's currency.
                binding.categoryAmountTv.text =  CurrencyManager.sharedInstance.getString(amountCat,adapter.delegate.eventPagerViewModel.event.currency)
            }
        }
    }
}
