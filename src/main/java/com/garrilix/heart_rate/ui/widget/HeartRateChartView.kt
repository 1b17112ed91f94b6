/*
 * Keeps the last hundred values in a list and redraws them as one path. Each value's x comes from
 * its distance to the newest value, and its y from its place between the current minimum and
 * maximum.
 */
package com.garrilix.heart_rate.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** A line chart of the brightness samples, the latest on the right, scaled to their range. */
class HeartRateChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val samples = ArrayList<Float>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    /** The samples on the chart, oldest first. */
    val values: List<Float> get() = samples

    fun addValue(value: Float) {
        samples += value
        // Dropping the oldest keeps at most 100 values, the count the x step assumes.
        if (samples.size > MAX_SAMPLES) samples.removeAt(0)
        postInvalidate()
    }

    fun clear() {
        samples.clear()
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (samples.size < 2) return
        val min = samples.minOrNull()!!
        // A floor of 1 keeps a flat series from dividing by zero; such a series then lies along
        // the bottom.
        val range = (samples.maxOrNull()!! - min).coerceAtLeast(1f)
        val step = width.toFloat() / (MAX_SAMPLES - 1)
        val path = Path()
        // The newest value sits at the right edge and each older one a step of width/99 further
        // left, so a full list reaches x = 0.
        samples.forEachIndexed { index, value ->
            val x = width - (samples.size - 1 - index) * step
            // With min 10 and max 20, a value of 15 lands at half the height.
            val y = height - (value - min) / range * height
            if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, paint)
    }

    companion object {
        private const val MAX_SAMPLES = 100
    }
}
