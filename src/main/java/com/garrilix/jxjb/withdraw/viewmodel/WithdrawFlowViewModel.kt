/*
 * Runs the withdraw request and the verifications before it, and reports each outcome through
 * public MutableLiveData for the page to observe. withdrawResult carries values of different
 * classes, so observers tell them apart by class. The captcha goes from YiDunHelper to the server
 * check. The phone path goes from getPhoneToken to yiDunTokenResult, and only a later
 * verifyYiDunToken call with those tokens sets phoneVerifyResult. Binding goes through
 * PayBindDialog, which feeds the two bind fields.
 */
package com.garrilix.jxjb.withdraw.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.garrilix.common.auth.yidun.YiDunAuthHelper
import com.garrilix.common.auth.yidun.YiDunHelper
import com.garrilix.common.bean.RequestFailModel
import com.garrilix.common.bean.YiDunVerifyBean
import com.garrilix.common.bean.walk.WithdrawResult
import com.garrilix.common.dialog.PayBindDialog
import com.garrilix.common.dialog.PlainDialog
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import com.lxj.xpopup.XPopup
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * The withdraw steps the red envelope pages and the withdraw page share: the withdraw request, the
 * captcha and phone verifications before it, and binding the pay account.
 */
open class WithdrawFlowViewModel : BaseViewModel() {
    /** A WithdrawResult, a YiDunVerifyBean once the captcha passed, or a RequestFailModel. */
    val withdrawResult = MutableLiveData<Any?>()

    /** The phone token and its access token, or an empty list when the phone verification failed. */
    val yiDunTokenResult = MutableLiveData<MutableList<String>>()

    /** The server accepted the phone verification. */
    val phoneVerifyResult = MutableLiveData<Boolean>()

    /** A WechatBean once WeChat is bound, anything else when binding failed. */
    val wechatBindResult = MutableLiveData<Any?>()

    /** 200 once Alipay is bound, the failure code otherwise. */
    val alipayBindResult = MutableLiveData<Int>()

    /** Sends the withdraw of [money] for record [id]: [prepay] "1" checks it, "2" moves the money to [payType] (1 WeChat, 2 Alipay). */
    fun submitWithdraw(money: String, id: String, type: String, prepay: String, payType: String) {
        // Every value is sent as the string given; payType is sent under the key pay_type.
        val params = mapOf("money" to money, "id" to id, "type" to type, "prepay" to prepay, "pay_type" to payType)
        HttpRequestHelper.getInstance(this).post<WithdrawResult>("withdraw/submit", params) {
            // An ERROR status wins over any data. A response without data posts a new
            // WithdrawResult carrying only the prepay that was sent, so every non-error path posts
            // a WithdrawResult.
            withdrawResult.value = if (it.status == Status.ERROR) RequestFailModel(it.msg) else it.data ?: WithdrawResult().apply { this.prepay = prepay }
        }
    }

    /** The captcha, then its check on the server: a pass posts YiDunVerifyBean. */
    fun showCaptcha(activity: Activity, captchaId: String?, verifyMode: Int?) {
        YiDunHelper.getInstance().startCaptcha(captchaId) { validate, _ ->
            if (validate.isEmpty()) {
                ToastHelper.showToast("验证失败，请重试")
                return@startCaptcha
            }
            // A null verifyMode is sent as "0".
            HttpRequestHelper.getInstance(this).post<Any>("withdraw/verify_captcha", mapOf("validate" to validate, "mode" to "${verifyMode ?: 0}")) {
                // Success posts an empty YiDunVerifyBean into withdrawResult, the same field that
                // carries withdraw results.
                if (it.status == Status.ERROR) ToastHelper.showToast(it.msg) else withdrawResult.value = YiDunVerifyBean()
            }
        }
    }

    /** The one-tap phone verification: its tokens arrive in yiDunTokenResult. */
    fun startPhoneVerify(activity: Activity) {
        // Both tokens must be non-empty; otherwise an empty list is posted, and that empty list is
        // how observers learn of the failure.
        YiDunAuthHelper.getInstance().getPhoneToken { token, accessToken ->
            yiDunTokenResult.value = if (token.isNotEmpty() && accessToken.isNotEmpty()) mutableListOf(token, accessToken) else mutableListOf()
        }
    }

    fun verifyYiDunToken(token: String, accessToken: String) {
        HttpRequestHelper.getInstance(this).post<Any>("withdraw/verify_phone", mapOf("token" to token, "access_token" to accessToken)) {
            // A failure only shows a toast; phoneVerifyResult is only ever set to true.
            if (it.status == Status.ERROR) ToastHelper.showToast(it.msg) else phoneVerifyResult.value = true
        }
    }

    /** The phone could not be verified in one tap: the user may try again. */
    fun showPhoneVerifyDialog(activity: Activity) {
        // Only the button paired with 1 acts, by starting the phone token request again; 0 does
        // nothing here.
        XPopup.Builder(activity).asCustom(PlainDialog(activity, "手机号验证", "本机号码验证失败，请确认使用本机SIM卡后重试",
            listOf("重试" to 1, "取消" to 0)) { if (it == 1) startPhoneVerify(activity) }).show()
    }

    /**
     * Any result that is not an Int is posted as 0.
     */
    fun bindAlipay() = PayBindDialog.bind(2) { alipayBindResult.value = it as? Int ?: 0 }

    /** Binds WeChat for the page at [position]. */
    fun bindWechat(position: Int) = PayBindDialog.bind(1, position) { wechatBindResult.value = it }
}
