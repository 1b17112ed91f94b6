/*
 * Shows a confirmation dialog through XPopup. Confirm clears the stored user id, shows a toast and
 * closes the dialog; cancel only closes it.
 */
package com.garrilix.common.destroy

import android.content.Context
import android.view.View
import com.garrilix.common.helper.ToastHelper
import com.garrilix.walk.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import unnamed.UserSession

/** Revoking the authorization: once confirmed, this device forgets the signed-in user. */
class RecallAuthDialog(context: Context) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int = R.layout.dialog_recall_auth

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            UserSession.getInstance().setUserId("")
            ToastHelper.showToast("已撤回授权")
            dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun show(context: Context) {
            // Builds a new RecallAuthDialog on every call; @JvmStatic lets Java call
            // RecallAuthDialog.show(context) directly.
            XPopup.Builder(context).asCustom(RecallAuthDialog(context)).show()
        }
    }
}
