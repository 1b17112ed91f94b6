/*
 * Centered popup with an open button and a close icon. Open dismisses the popup and then runs
 * confirmCallback, while close only dismisses it. Any layout passed as layoutId must contain views
 * with the ids tvOpen and ivClose.
 */
package com.garrilix.smzs.ui.dialog

import android.content.Context
import android.view.View
import com.garrilix.tool.scan.R
import com.lxj.xpopup.core.CenterPopupView

class PermissionHintDialog(
    context: Context,
    private val confirmCallback: () -> Unit,
    private val layoutId: Int = R.layout.dialog_permssion_hint
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return layoutId
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.tvOpen).setOnClickListener {
            onConfirmClick(it)
        }

        findViewById<View>(R.id.ivClose).setOnClickListener {
            onCloseClick(it)
        }
    }

    private fun onConfirmClick(view: View) {
        // The popup is dismissed before the callback runs, so the callback works with the popup
        // already closing.
        dismiss()
        confirmCallback.invoke()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

}
