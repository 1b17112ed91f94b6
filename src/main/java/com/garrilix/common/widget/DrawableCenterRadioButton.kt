/*
 * Draws a radio button whose left compound drawable and text are centered together across the
 * view's width, by shifting the canvas before the normal drawing.
 */
package com.garrilix.common.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatRadioButton

class DrawableCenterRadioButton : AppCompatRadioButton {
    constructor(context: Context) : this(context, null, R.attr.radioButtonStyle)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, R.attr.radioButtonStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        val drawable = compoundDrawables[0]
        if (drawable != null) {
            val textWidth = paint.measureText(text.toString())
            val drawablePadding = compoundDrawablePadding
            val drawableWidth = drawable.intrinsicWidth
            val bodyWidth = textWidth + drawableWidth + drawablePadding
            // Shifts by half the free space, e.g. width 200, text 60, drawable 24 and padding 8
            // give a body of 92 and a shift of 54.
            canvas?.translate((width - bodyWidth) / 2, 0F)
        }
        super.onDraw(canvas)
    }
}
