/*
 * Lets the user edit a height that starts at defaultHeight, and returns the result through
 * callback. A TextWatcher keeps modifyHeight in step with the field while the user types. On
 * confirm, throttled taps are ignored, the dialog closes, and callback receives 1 with the edited
 * height, or with defaultHeight when the edit parses to 0.
 */
package com.garrilix.smzs.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.garrilix.answer.mvvm.ui.dialog.base.BaseCenterPopup
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.smzs.R
import com.garrilix.smzs.databinding.DialogModifyHeightBinding

@SuppressLint("ViewConstructor")
class ModifyHeightDialog(activity: Activity, private val defaultHeight: Int, private val callback: (result: Int, height: Int) -> Unit) : BaseCenterPopup(activity) {

    /**
     * Zero here means "no usable edit", and onConfirmClick then falls back to defaultHeight.
     */
    var modifyHeight: Int = 0

    var binding: DialogModifyHeightBinding? = null

    override fun getImplLayoutId() = R.layout.dialog_modify_height

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        dialog?.run {
            window?.attributes = window?.attributes!!.apply {
                dimAmount = 0.7f
            }
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        binding = DataBindingUtil.bind(popupImplView)

        binding?.apply {
            // The text is set before the watcher is attached, so this first value never reaches
            // modifyHeight; it stays 0 unless the user edits the field.
            etHeight.setText("$defaultHeight")
            etHeight.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // Text that is empty, not numeric or too large for Int becomes 0. For example,
                    // "" and "17a" give 0, while "180" gives 180.
                    modifyHeight = text.toString().toIntOrNull() ?: 0
                }

                override fun afterTextChanged(editable: Editable?) {}
            })
            // Puts the cursor after the default text; a default of 170 gives position 3.
            etHeight.setSelection("$defaultHeight".length)

            btnConfirm.setOnClickListener {
                onConfirmClick(it)
            }
        }
    }

    private fun onConfirmClick(view: View) {
        // When ClickThrottle.check returns false the tap is dropped, so rapid taps cannot call
        // back twice.
        if (!ClickThrottle.check()) {
            return
        }
        dismiss()
        // Example: with a default of 170, an edit to "0" or "" returns 170, and an edit to "185"
        // returns 185.
        val height: Int = if (modifyHeight == 0) {
            defaultHeight
        } else {
            modifyHeight
        }
        callback(1, height)
    }

}
