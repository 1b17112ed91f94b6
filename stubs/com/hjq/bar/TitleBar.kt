// Stand-in for TitleBar (com.hjq.bar, not served here): a bar with a back arrow on the left, a
// centred title (android:title in a layout) and an optional right text, reporting their clicks.
package com.hjq.bar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val leftView = TextView(context).apply { text = "‹"; textSize = 24f; setPadding(dp(16), 0, dp(16), 0); gravity = Gravity.CENTER }
    val titleView = TextView(context).apply { textSize = 17f; gravity = Gravity.CENTER }
    val rightView = TextView(context).apply { textSize = 14f; setPadding(dp(16), 0, dp(16), 0); gravity = Gravity.CENTER }
    private var listener: OnTitleBarListener? = null

    var title: CharSequence?
        get() = titleView.text
        set(value) { titleView.text = value }

    init {
        minimumHeight = dp(48)
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(rightView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END))
        // Only android:title is read from a layout here; the library's TitleBar also takes left
        // and right titles, icons and a bar style from its own attributes, and the left arrow is a
        // drawable there rather than a text character.
        attrs?.let {
            val a = context.obtainStyledAttributes(it, intArrayOf(android.R.attr.title))
            title = a.getText(0)
            a.recycle()
        }
        leftView.setOnClickListener { listener?.onLeftClick(this) }
        titleView.setOnClickListener { listener?.onTitleClick(this) }
        rightView.setOnClickListener { listener?.onRightClick(this) }
    }

    fun setOnTitleBarListener(listener: OnTitleBarListener?): TitleBar = apply { this.listener = listener }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}

interface OnTitleBarListener {
    fun onLeftClick(titleBar: TitleBar) {}
    fun onTitleClick(titleBar: TitleBar) {}
    fun onRightClick(titleBar: TitleBar) {}
}
