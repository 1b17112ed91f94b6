/*
 * Centered XPopup dialog offering two login buttons. show builds it for an activity and displays
 * it; a tap on either button closes the dialog and reports the choice to the callback as a number.
 */
package com.garrilix.scan_smzs.ui.dialog

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.garrilix.walk.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/** Asks how to log in: Alipay answers 1, WeChat 2. */
class SelectLoginWayDialog(context: Context, private val callback: (Int) -> Unit) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int = R.layout.dialog_select_login_way

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.tvAlipayLogin).setOnClickListener { choose(1) }
        findViewById<View>(R.id.tvWechatLogin).setOnClickListener { choose(2) }
    }

    /**
     * Dismisses before calling back, so whatever the callback opens follows an already closing
     * dialog.
     */
    private fun choose(loginWayCode: Int) {
        dismiss()
        callback(loginWayCode)
    }

    companion object {
        @JvmStatic
        fun show(activity: FragmentActivity, callback: (Int) -> Unit) {
            XPopup.Builder(activity).asCustom(SelectLoginWayDialog(activity, callback)).show()
        }
    }
}
