/*
 * Fills the withdrawal-result popup in onCreate from its fixed constructor values, so showing
 * different values needs a new popup.
 */
package com.garrilix.answer.mvvm.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import com.garrilix.answer.R
import com.garrilix.answer.mvvm.ui.dialog.base.BaseCenterPopup

/** A withdrawal made: the amount, the server's tips and the account it goes to (1 WeChat, 2 Alipay). */
@SuppressLint("ViewConstructor")
class WithdrawAccountDialog(
    activity: Activity,
    private val prizeNum: String,
    private val title: String,
    private val hint: String,
    private val withdrawType: Int?,
    private val onClose: () -> Unit,
) : BaseCenterPopup(activity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_withdraw_account

    override fun onCreate() {
        super.onCreate()
        popupImplView.findViewById<TextView>(R.id.tv_prize).text = "+${prizeNum}元"
        popupImplView.findViewById<TextView>(R.id.tv_title).text = title
        popupImplView.findViewById<TextView>(R.id.tv_hint).text = hint
        // withdrawType 1 or 2 names the account; null or any other value leaves the line empty.
        popupImplView.findViewById<TextView>(R.id.tv_account).text = when (withdrawType) {
            1 -> "到账账户：微信"
            2 -> "到账账户：支付宝"
            else -> ""
        }
        popupImplView.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            // Dismisses before calling onClose, so the callback runs with the popup already
            // closing.
            dismiss()
            onClose()
        }
    }
}
