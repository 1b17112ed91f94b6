/*
 * Adds vertical gaps to a RecyclerView list. getItemOffsets reserves h pixels below each row, and
 * above the first one when addHeadFootDivide is set. onDraw then fills those gaps with vColor,
 * inside the list's horizontal padding and starting paddingStart pixels further in.
 */
package com.garrilix.common.decoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of [h] pixels between the rows of a vertical list, painted [vColor] from [paddingStart]
 * on; with [addHeadFootDivide] also above the first row and below the last.
 */
class LinearSpacingItemDecoration(
    private val h: Int,
    private val vColor: Int = Color.TRANSPARENT,
    private val addHeadFootDivide: Boolean = false,
    private val paddingStart: Int = 0
) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = vColor }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // This is NO_POSITION (-1) for a view that is being removed; such a view gets no top gap
        // and, because -1 < last, a bottom gap.
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.top = if (position == 0 && addHeadFootDivide) h else 0
        // Example with 3 items (last = 2): rows 0 and 1 get h below them, and row 2 gets h only
        // when addHeadFootDivide is set.
        outRect.bottom = if (position < last || addHeadFootDivide) h else 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // With a transparent colour nothing is painted, but the offsets still leave the gaps as
        // empty space.
        if (vColor == Color.TRANSPARENT) return
        // Walks the children on screen: i counts them from the top, so i == 0 is the topmost
        // visible row.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val left = (parent.paddingLeft + paddingStart).toFloat()
            val right = (parent.width - parent.paddingRight).toFloat()
            if (i == 0 && addHeadFootDivide) c.drawRect(left, (child.top - h).toFloat(), right, child.top.toFloat(), paint)
            c.drawRect(left, child.bottom.toFloat(), right, (child.bottom + h).toFloat(), paint)
        }
    }
}
