/*
 * Each method posts one request through the HTTP helper and reports the reply by setting a
 * LiveData that the wallet page observes. Where the page gets only the data, failures are shown as
 * a toast first. WeChat binding takes two steps: withdrawByWechat gets an authorisation code and
 * posts it as a BindWXEvent tagged with the wallet's event code, and bindWx sends a code to the
 * server and reports whether the bind succeeded. The captcha step reports on one of two LiveData:
 * a result on success, or an error on failure.
 */
package com.garrilix.answer.mvvm.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.qcjb.AnswerWithdrawBean
import com.garrilix.common.bean.qcjb.TakeLivesBean
import com.garrilix.common.bean.qcjb.WithdrawResultBean
import com.garrilix.common.bean.qcjb.YiDunVerifyBean
import com.garrilix.common.bean.qcjb.YiDunVerifyErrorBean
import com.garrilix.common.auth.PayAuth
import com.garrilix.common.bean.walk.BindWXEvent
import com.garrilix.common.event.HomeEventCodes
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import org.greenrobot.eventbus.EventBus

/** The wallet: its data, the withdraw requests and the account binding and verification steps. */
class UserWalletViewModel : BaseViewModel() {
    val walletData = MutableLiveData<ApiResponse<AnswerWithdrawBean.Result>?>()
    val withdrawResult = MutableLiveData<WithdrawResultBean.Result?>()
    val withdrawStatus = MutableLiveData<String?>()
    val takeLivesResult = MutableLiveData<TakeLivesBean.Result?>()
    val wxBindResult = MutableLiveData<Boolean>()
    val phoneVerifyResult = MutableLiveData<Boolean>()
    val yiDunResult = MutableLiveData<YiDunVerifyBean.Result>()
    val yiDunError = MutableLiveData<YiDunVerifyErrorBean.Result?>()

    /**
     * A getter, so each use calls getInstance(this) again rather than storing a helper.
     */
    private val http get() = HttpRequestHelper.getInstance(this)

    fun loadWalletData() {
        http.post<AnswerWithdrawBean.Result>("answer/wallet") { walletData.value = it }
    }

    /** onlyQueryStatus "1" checks the withdrawal, "2" makes it; withdrawType 1 WeChat, 2 Alipay. */
    fun submitWithdraw(onlyQueryStatus: String, withdrawId: String, withdrawType: String) {
        val params = mapOf("only_query_status" to onlyQueryStatus, "withdraw_id" to withdrawId, "withdraw_type" to withdrawType)
        http.post<WithdrawResultBean.Result>("answer/withdraw", params) {
            if (it.status == Status.ERROR) ToastHelper.showToast(it.msg)
            // Set after the toast even on failure, so observers can receive null data.
            withdrawResult.value = it.data
        }
    }

    fun takeLives() {
        http.post<TakeLivesBean.Result>("answer/take_lives") {
            if (it.status == Status.ERROR) ToastHelper.showToast(it.msg)
            takeLivesResult.value = it.data
        }
    }

    fun retryLimitedActivity() {
        http.post<String>("answer/limited_retry") {
            if (it.status == Status.ERROR) ToastHelper.showToast(it.msg)
            // The reply's data goes to withdrawStatus, null included, on success and on failure
            // alike.
            withdrawStatus.value = it.data
        }
    }

    /** WeChat authorisation; a refused one is a failed bind. */
    fun withdrawByWechat(activity: Activity) {
        val code = PayAuth.authorize(1) ?: return run { wxBindResult.value = false }
        // Posted through the decor view's queue, so the event goes out on the main thread after
        // the current work. Its second field is the wallet's event code turned into a string.
        activity.window.decorView.post { EventBus.getDefault().post(BindWXEvent(code, "" + HomeEventCodes.USER_WALLET)) }
    }

    fun bindWx(code: String?) {
        // A null code is sent as an empty string. Only a SUCCESS status counts as bound; the
        // reply's Boolean is not read.
        http.post<Boolean>("answer/bind_wx", mapOf("code" to code.orEmpty())) { wxBindResult.value = it.status == Status.SUCCESS }
    }

    fun submitPhoneVerify(token: String, authId: String) {
        http.post<Boolean>("answer/phone_verify", mapOf("token" to token, "auth_id" to authId)) {
            // As with binding, only the status decides the result, not the reply's data.
            phoneVerifyResult.value = it.status == Status.SUCCESS
        }
    }

    fun verifyCaptcha(validate: String, captchaId: String) {
        http.post<YiDunVerifyBean.Result>("answer/captcha_verify", mapOf("validate" to validate, "captcha_id" to captchaId)) {
            val data = it.data
            // A success without data takes the error path too.
            if (it.status == Status.SUCCESS && data != null) {
                yiDunResult.value = data
            } else {
                // The first field is true only for code 4003, so the page can tell the
                // too-many-failures case from a plain failure.
                yiDunError.value = YiDunVerifyErrorBean.Result(it.code == CAPTCHA_VERIFY_OUT, it.msg)
            }
        }
    }

    fun onCaptchaFailed() {
        // Reports a failure without any request: it uses the same error LiveData, is never the
        // too-many-failures case, and carries a fixed retry message.
        yiDunError.value = YiDunVerifyErrorBean.Result(false, "验证未通过，请重试")
    }

    companion object {
        /** The server's status when the user failed the captcha too often. */
        const val CAPTCHA_VERIFY_OUT = 4003
    }
}
