package app.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Equal spacing between the cells of a grid of spanCount columns over items, with the dividers
 * drawn in the gaps: the vertical divider's width between two columns (shared out so that every
 * cell keeps the same width) and the horizontal divider's height below every row but the last.
 */
class GridSpacingDecoration(
    private val horizontalDivider: Drawable,
    private val verticalDivider: Drawable,
    private val spanCount: Int,
    private val items: List<*>
) : RecyclerView.ItemDecoration() {

    private val bounds = Rect()

    private fun isLastColumn(position: Int) = position % spanCount == spanCount - 1

    private fun isLastRow(position: Int): Boolean {
        val rows = (items.size + spanCount - 1) / spanCount
        return position / spanCount >= rows - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val column = position % spanCount
        val gap = verticalDivider.intrinsicWidth
        outRect.set(
            column * gap / spanCount,
            0,
            gap - (column + 1) * gap / spanCount,
            if (isLastRow(position)) 0 else horizontalDivider.intrinsicHeight
        )
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            parent.getDecoratedBoundsWithMargins(child, bounds)
            val bottom = if (isLastRow(position)) bounds.bottom else bounds.bottom - horizontalDivider.intrinsicHeight
            if (!isLastColumn(position)) {
                val right = child.right + (child.layoutParams as RecyclerView.LayoutParams).rightMargin
                verticalDivider.setBounds(right, bounds.top, right + verticalDivider.intrinsicWidth, bottom)
                verticalDivider.draw(canvas)
            }
            if (!isLastRow(position)) {
                horizontalDivider.setBounds(bounds.left, bottom, bounds.right, bounds.bottom)
                horizontalDivider.draw(canvas)
            }
        }
    }
}
