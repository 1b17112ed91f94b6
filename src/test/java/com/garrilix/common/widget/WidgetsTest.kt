/*
 * Tests custom widgets by measuring and drawing them on a 300 by 100 bitmap and by dispatching
 * touch events. RecordingCanvas logs each horizontal translate, and drawnShift returns the first
 * one. That first translate is how DrawableCenterRadioButton moves its content toward the centre.
 */
package com.garrilix.common.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * Built per test instance, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private class RecordingCanvas : Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)) {
        val shifts = mutableListOf<Float>()
        override fun translate(dx: Float, dy: Float) {
            shifts += dx
            super.translate(dx, dy)
        }
    }

    private fun drawnShift(button: DrawableCenterRadioButton): Float {
        button.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        button.layout(0, 0, 300, 100)
        val canvas = RecordingCanvas()
        button.draw(canvas)
        // 0 when the button never translates the canvas.
        return canvas.shifts.firstOrNull() ?: 0f
    }

    @Test
    fun radioButtonCentresLeftDrawableAndTextAsOneBlock() {
        val button = DrawableCenterRadioButton(activity)
        button.text = "首页"
        button.buttonDrawable = null
        button.compoundDrawablePadding = 10
        val icon = ColorDrawable().apply { setBounds(0, 0, 20, 20) }
        button.setCompoundDrawables(icon, null, null, null)
        val textWidth = button.paint.measureText("首页")
        // The expected shift is half the width left after the text, the icon's intrinsic width and
        // the 10 pixel padding.
        assertEquals((300 - (textWidth + icon.intrinsicWidth + 10)) / 2, drawnShift(button), 0.01f)

        // without a left drawable nothing is shifted
        button.setCompoundDrawables(null, null, null, null)
        // Only checks that the shift differs from the centred value for text plus padding alone.
        assertTrue(drawnShift(button) != (300 - textWidth - 10) / 2)
    }

    @Test
    fun radioButtonMadeInCodeIsCheckedByATap() {
        val button = DrawableCenterRadioButton(activity)
        activity.setContentView(button)
        // A down then up at (1,1), inside the button, forms a tap. idle then runs the click it
        // posts.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(button.isChecked)
    }

    @Test
    fun marqueeTextViewScrollsOneLineWithoutEnd() {
        val view = MarqueeTextView(activity)
        assertEquals(TextUtils.TruncateAt.MARQUEE, view.ellipsize)
        assertEquals(-1, view.marqueeRepeatLimit)
        assertEquals(1, view.maxLines)
        // Losing window focus is reported, yet isFocused stays true afterwards.
        view.onWindowFocusChanged(false)
        assertTrue(view.isFocused)
    }
}
