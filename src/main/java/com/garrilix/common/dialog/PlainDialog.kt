/*
 * Builds a centre popup from data. onCreate fills in the title and message and inflates one
 * item_plain_button per buttons entry, in list order, into the plainButtons row. Every click goes
 * to onButton with that entry's result code. The default onButton dismisses the dialog and then
 * calls callback, and subclasses such as PayBindDialog replace it.
 */
package com.garrilix.common.dialog

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garrilix.answer.mvvm.ui.dialog.base.BaseCenterPopup
import com.garrilix.walk.R

/**
 * A centre dialog with a title, a message and a row of buttons; a button reports its result code
 * (and closes the dialog, unless [onButton] is overridden).
 */
open class PlainDialog(
    activity: Activity,
    private val title: CharSequence,
    private val message: CharSequence,
    private val buttons: List<Pair<String, Int>>,
    private val callback: (Int) -> Unit
) : BaseCenterPopup(activity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_plain

    override fun onCreate() {
        popupImplView.findViewById<TextView>(R.id.plainTitleTv).text = title
        popupImplView.findViewById<TextView>(R.id.plainMessageTv).text = message
        val row = popupImplView.findViewById<LinearLayout>(R.id.plainButtons)
        for ((text, result) in buttons) {
            // The button is inflated with a null parent, so the layout's own layout_ params are
            // dropped and the row applies its defaults.
            val button = View.inflate(context, R.layout.item_plain_button, null) as TextView
            button.text = text
            button.setOnClickListener { onButton(result) }
            row.addView(button)
        }
    }

    protected open fun onButton(result: Int) {
        dismiss()
        callback(result)
    }
}
