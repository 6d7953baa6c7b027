/*
 * Draws the theme's list divider after every visible row of a RecyclerView and reserves room for
 * it. getItemOffsets adds space equal to the divider's intrinsic size at each row's trailing edge,
 * and onDraw paints the divider into that space. margin, converted from dp to pixels, shortens the
 * line on its leading side. When the theme has no divider, both methods return without doing
 * anything.
 */
package gardeto.co.splitexpenses.UI.AddEvent

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The theme's list divider after each row, inset by margin (dp) on its leading side: the left of a
 * vertical list, the top of a horizontal one.
 */
class MyDividerItemDecoration(context: Context, private val orientation: Int, margin: Int) : RecyclerView.ItemDecoration() {
    private val divider: Drawable?
    private val margin: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin.toFloat(), context.resources.displayMetrics).toInt()

    /**
     * The TypedArray must be recycled after reading. If the theme lacks the attribute, getDrawable
     * returns null and divider stays null.
     */
    init {
        val a = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        divider = a.getDrawable(0)
        a.recycle()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts below the row's bottom margin, inside the inset
                // getItemOffsets added. For example, a row ending at 200 px with an 8 px bottom
                // margin and a 2 px divider fills 208 to 210.
                val top = child.bottom + params.bottomMargin
                // With margin 36 dp on a density-2 screen, the line starts 72 px right of the left
                // padding and runs to the right padding edge.
                divider.setBounds(parent.paddingLeft + margin, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
            } else {
                val left = child.right + params.rightMargin
                divider.setBounds(left, parent.paddingTop + margin, left + divider.intrinsicWidth, parent.height - parent.paddingBottom)
            }
            divider.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        // Only the trailing side gets an offset, matching where onDraw paints. A taller drawable
        // widens the gap by its intrinsic height.
        if (orientation == LinearLayoutManager.VERTICAL) outRect.set(0, 0, 0, divider.intrinsicHeight)
        else outRect.set(0, 0, divider.intrinsicWidth, 0)
    }
}
