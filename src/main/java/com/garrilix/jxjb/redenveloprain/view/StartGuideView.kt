/*
 * Runs one scale animator on the text: from 1 to 1.3 and back over 600 ms, repeated twice more,
 * 1800 ms in all.
 */
package com.garrilix.jxjb.redenveloprain.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The hint pointing at the start button: it pulses three times from start(); setFrame picks the pulse's frame. */
class StartGuideView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private val pulse = ValueAnimator.ofFloat(1f, 1.3f, 1f).apply {
        duration = PULSE_MS
        repeatCount = 2
        addUpdateListener {
            scaleX = it.animatedValue as Float
            scaleY = scaleX
        }
    }

    fun start() = pulse.start()

    fun setFrame(frame: Int) {
        // Moves the animation to frame × 16 ms: frame 10 is 160 ms in, on the way up of the first
        // pulse.
        pulse.currentPlayTime = frame * FRAME_MS
    }

    companion object {
        private const val PULSE_MS = 600L
        private const val FRAME_MS = 16L
    }
}
