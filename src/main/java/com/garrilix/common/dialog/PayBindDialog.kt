/*
 * Offers to bind a pay account. The constructor hands PlainDialog the title, the message and the
 * buttons (1 bind, 0 close) with an empty callback, and onButton handles every click. Bind runs
 * bind(), which authorises through PayAuth and posts "pay/bind". The answer is always posted as a
 * PayBindEvent, and only a WechatBean or 200 closes the dialog and calls onClickBind.
 */
package com.garrilix.common.dialog

import android.app.Activity
import com.garrilix.common.auth.PayAuth
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.event.PayBindEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import org.greenrobot.eventbus.EventBus

/**
 * Asks the user to bind the WeChat ([payType] 1) or Alipay (2) account a withdraw goes to. "Bind"
 * authorises and binds the account on the server, posts PayBindEvent and, once bound, closes and
 * calls [onClickBind]; "close" calls [onClose].
 */
class PayBindDialog(
    activity: Activity,
    private val payType: Int,
    private val onClickBind: (Int) -> Unit,
    private val onClose: () -> Unit = {}
) : PlainDialog(activity, "绑定提现账户", "请先绑定${name(payType)}，绑定后即可提现", listOf("立即绑定" to 1, "关闭" to 0), {}) {

    override fun onButton(result: Int) {
        if (result == 0) {
            dismiss()
            onClose()
            return
        }
        bind(payType) { answer ->
            EventBus.getDefault().post(PayBindEvent(payType, answer))
            // For example, a WeChat success gives the WechatBean, an Alipay success gives 200, and
            // a refused authorisation gives 0, which shows the failure toast. A WeChat answer
            // whose data is null is not a WechatBean, so it also shows the toast.
            if (answer is WechatBean || answer == 200) {
                dismiss()
                onClickBind(payType)
            } else {
                ToastHelper.showToast("${name(payType)}绑定失败，请稍后再试")
            }
        }
    }

    companion object {
        private fun name(payType: Int) = if (payType == 1) "微信" else "支付宝"

        /** Authorises and binds [payType] for the page at [position]; answers the WechatBean (WeChat), 200 (Alipay) or the failure code. */
        fun bind(payType: Int, position: Int = 0, callback: (Any?) -> Unit) {
            // When PayAuth.authorize returns null, this answers 0 at once and sends no request.
            val code = PayAuth.authorize(payType) ?: return callback(0)
            HttpRequestHelper.getInstance(this).post<WechatBean>("pay/bind", mapOf("pay_type" to "$payType", "code" to code, "position" to "$position")) {
                // An error gives the response code, WeChat gives the parsed data, and Alipay gives
                // 200 without reading the data.
                callback(if (it.status == Status.ERROR) it.code else if (payType == 1) it.data else 200)
            }
        }
    }
}
