/*
 * Adds a short-lived label for each tap on top of the rain and animates it away.
 */
package com.garrilix.jxjb.redenveloprain.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

/** Shows what a tapped packet held ("+N" gold or "空") where it was, rising and fading out. */
class RedPacketClickResultView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun showResult(itemWidth: Int, itemHeight: Int, x: Int, y: Int, text: String, isHit: Boolean) {
        val label = TextView(context).apply {
            this.text = if (isHit) "+$text" else text
            textSize = 20f
            setTextColor(if (isHit) Color.YELLOW else Color.WHITE)
            // Offset by half the packet size from the tap: a tap at (200, 300) on a 132×168 packet
            // puts the label's corner at (134, 216).
            translationX = (x - itemWidth / 2).toFloat()
            translationY = (y - itemHeight / 2).toFloat()
        }
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The label rises one packet height over 600 ms while fading, then removes itself, so
        // labels never pile up.
        label.animate().translationYBy(-itemHeight.toFloat()).alpha(0f).setDuration(600).withEndAction { removeView(label) }.start()
    }
}
