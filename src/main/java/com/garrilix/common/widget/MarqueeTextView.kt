/*
 * Keeps a single-line text view scrolling its text as a marquee without end, by reporting itself
 * as always focused so the marquee keeps running.
 */
package com.garrilix.common.widget

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MarqueeTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // A limit of -1 repeats the marquee without end.
        marqueeRepeatLimit = -1
        setSingleLine(true)
    }

    override fun isFocused(): Boolean {
        return true
    }

    /**
     * Only focus gains reach the superclass, so losing focus never stops the scroll;
     * onWindowFocusChanged below does the same for window focus.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (focused) {
            super.onFocusChanged(true, direction, previouslyFocusedRect)
        }
    }

    override fun onWindowFocusChanged(focused: Boolean) {
        if (focused) {
            super.onWindowFocusChanged(true)
        }
    }
}
