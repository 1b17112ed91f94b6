/*
 * Shows the out-of-lives popup. Confirm only calls onConfirm and leaves the popup open, so the
 * caller decides whether to dismiss it; close dismisses without calling back.
 */
package com.garrilix.answer.mvvm.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import com.garrilix.answer.R
import com.garrilix.answer.mvvm.ui.dialog.base.BaseCenterPopup

/** No lives left to answer: confirm claims free lives, close just closes. */
@SuppressLint("ViewConstructor")
class EnergyOverDialog(activity: Activity, private val onConfirm: () -> Unit) : BaseCenterPopup(activity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_energy_over

    override fun onCreate() {
        super.onCreate()
        popupImplView.findViewById<View>(R.id.tv_confirm).setOnClickListener { onConfirm() }
        popupImplView.findViewById<View>(R.id.tv_close).setOnClickListener { dismiss() }
    }
}
