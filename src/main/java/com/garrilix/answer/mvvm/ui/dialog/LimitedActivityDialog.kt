/*
 * Shows the retry offer. Confirm and rules forward to the listener without dismissing, and close
 * dismisses.
 */
package com.garrilix.answer.mvvm.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import com.garrilix.answer.R
import com.garrilix.answer.mvvm.ui.dialog.base.BaseCenterPopup

/** The limited-time offer to take the challenge again, with its rules. */
@SuppressLint("ViewConstructor")
class LimitedActivityDialog(activity: Activity, private val listener: Listener) : BaseCenterPopup(activity) {

    interface Listener {
        fun onConfirm()
        fun onRulesClick()
        fun onDismiss()
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_limited_activity

    override fun onCreate() {
        super.onCreate()
        popupImplView.findViewById<View>(R.id.tv_confirm).setOnClickListener { listener.onConfirm() }
        popupImplView.findViewById<View>(R.id.tv_rules).setOnClickListener { listener.onRulesClick() }
        popupImplView.findViewById<View>(R.id.tv_close).setOnClickListener { dismiss() }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Runs after super.onDismiss, so the listener hears of every dismissal, whether it came
        // from close or from a caller's dismiss().
        listener.onDismiss()
    }
}
