/*
 * Shows a centered popup with a rule layout over a window dimmed to 0.7, and closes it when the
 * close icon is tapped. Its width is capped at a dp value from AppContextHolder, converted to
 * pixels.
 */
package com.garrilix.smzs.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.garrilix.answer.mvvm.ui.dialog.base.BaseCenterPopup
import com.garrilix.common.app.AppContextHolder
import com.garrilix.smzs.R
import com.garrilix.smzs.databinding.DialogMeasureResultRuleBinding
import unnamed.DensityUtil

@SuppressLint("ViewConstructor")
class MeasureResultRuleDialog(activity: Activity, private val callback: (navigate: Int) -> Unit) : BaseCenterPopup(activity) {

    var binding: DialogMeasureResultRuleBinding? = null

    override fun getImplLayoutId() = R.layout.dialog_measure_result_rule

    /**
     * The cap is stored in dp and converted by DensityUtil.dp2px, so the popup keeps the same
     * physical width limit on every screen density.
     */
    override fun getMaxWidth(): Int = DensityUtil.dp2px(AppContextHolder.dialogMaxWidth)

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        dialog?.run {
            // The window's attributes are changed and then assigned back so the window applies the
            // new dim value; 0.7 darkens what lies behind the popup.
            window?.attributes = window?.attributes!!.apply {
                dimAmount = 0.7f
            }
            // FLAG_DIM_BEHIND is what makes the dimAmount above take effect.
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        binding = DataBindingUtil.bind(popupImplView)

        binding?.apply {
            ivClose.setOnClickListener {
                onCloseClick(it)
            }
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

}
