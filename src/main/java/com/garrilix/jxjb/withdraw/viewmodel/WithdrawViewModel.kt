/*
 * Extends the shared withdraw flow with the withdraw page's data: the user's amounts from
 * "withdraw/info", the extra reward list, and the videos that unlock or advance amounts.
 * playRewardVideo and watchUnlockVideo only start the ad; the outcome comes back as a
 * ContinueEvent on EventBus, which onVideoWatched turns into a server post followed by a reload or
 * a LiveData event. prepare must run before any video so the subscriber is registered, and
 * onCleared unregisters it. Bind results also arrive over EventBus in onPayBind.
 */
package com.garrilix.jxjb.withdraw.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.garrilix.ad.msdk.presenter.SingleAdPresenter
import com.garrilix.common.bean.tx.ExtraRewardBean
import com.garrilix.common.bean.tx.WithdrawNoteRuleBean
import com.garrilix.common.bean.tx.WithdrawUserInfo
import com.garrilix.common.event.ContinueEvent
import com.garrilix.common.event.PayBindEvent
import com.garrilix.common.event.RewardVideoType
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.UserSession

/** The withdraw page: the amounts, the extra withdraw, the videos that unlock amounts, the binding results. */
class WithdrawViewModel : WithdrawFlowViewModel() {
    val withdrawUserInfo = MutableLiveData<WithdrawUserInfo?>()
    val extraRewardList = MutableLiveData<List<ExtraRewardBean>>()
    /**
     * Starts at "1", and initConfig resets it to "1".
     */
    val prepay = MutableLiveData("1")
    val selectedRuleData = MutableLiveData<WithdrawNoteRuleBean?>()
    val isExtraWithdraw = MutableLiveData<Boolean>()
    val isExtraVideo = MutableLiveData<Boolean>()
    val showTaskDialogEvent = MutableLiveData<Boolean>()
    val showGoldEvent = MutableLiveData<Boolean>()
    val prepayWithdrawEvent = MutableLiveData<Boolean>()
    var needSelectDefault = true

    fun initConfig(context: Context) {
        needSelectDefault = true
        prepay.value = "1"
    }

    /** Listens for the videos watched and the accounts bound while the page is up. */
    fun prepare(activity: Activity) {
        // The isRegistered check means repeated calls register only once; EventBus throws when the
        // same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    fun loadWithdrawInfo(uid: String, page: String, refreshType: String) {
        HttpRequestHelper.getInstance(this).post<WithdrawUserInfo>("withdraw/info", mapOf("uid" to uid, "page" to page, "refresh_type" to refreshType)) {
            // A failed load shows msg as a toast and keeps the last info.
            it.data?.let { info -> withdrawUserInfo.value = info } ?: ToastHelper.showToast(it.msg)
        }
    }

    fun loadExtraReward(page: String) {
        HttpRequestHelper.getInstance(this).post<List<ExtraRewardBean>>("withdraw/extra", mapOf("page" to page)) {
            // A failure or null data posts an empty list, replacing the old one.
            extraRewardList.value = it.data.orEmpty()
        }
    }

    fun extraTaskText(): CharSequence? {
        // Only the first extra reward is described, and the result is null while the list is empty
        // or not yet loaded; needNum 3, money 0.3 and finishNum 1 give 看3个视频额外提现0.3元（1/3）.
        val bean = extraRewardList.value?.firstOrNull() ?: return null
        return "看${bean.needNum}个视频额外提现${bean.money}元（${bean.finishNum}/${bean.needNum}）"
    }

    /** The amount of the reloaded [info] that is [rule], so a reload keeps the user's pick. */
    fun findMatchedRule(rule: WithdrawNoteRuleBean?, info: WithdrawUserInfo?): WithdrawNoteRuleBean? =
        info?.withdrawNoteRules?.firstOrNull { it.withdrawId == rule?.withdrawId }

    /** The captcha for [rule]: big amounts take the stricter mode. */
    fun showVerifyDialog(activity: Activity, rule: WithdrawNoteRuleBean?) =
        showCaptcha(activity, "withdraw", if (rule?.isBig == true) 2 else 1)

    /**
     * The result comes back through onVideoWatched under the same code.
     */
    fun playRewardVideo(activity: Activity, type: RewardVideoType) = playVideo(activity, type.code)

    /** The video that unlocks "random", "sign", "coin" or "extra". */
    fun watchUnlockVideo(activity: Activity, type: String) = playVideo(activity, UNLOCK_CODES.getValue(type))

    private fun playVideo(activity: Activity, code: Int) {
        val presenter = SingleAdPresenter.getInstance(activity)
        presenter.loadAd(code, "", "提现")
        presenter.show(5000, activity)
    }

    /**
     * EventBus calls this for every ContinueEvent while the view model is registered; the event's
     * code tells which video finished.
     */
    @Subscribe
    fun onVideoWatched(event: ContinueEvent) {
        when (event.code) {
            // The task video is reported first, and only after the server accepts it does the info
            // reload start. The check adds 1 for the video just reported: dayVideo 2 and needVideo
            // 5 give 3 < 5, so the task dialog shows again, while dayVideo 4 gives 5 < 5, so it
            // does not.
            RewardVideoType.WITHDRAW_TASK.code -> post("withdraw/video", "task") {
                reloadInfo("userInfo")
                val rule = selectedRuleData.value
                if ((rule?.dayVideo ?: 0) + 1 < (rule?.needVideo ?: 0)) showTaskDialogEvent.value = true
            }
            // An extra-task video refreshes only the extra list, for page "1".
            RewardVideoType.WITHDRAW_EXTRA.code -> post("withdraw/video", "extra") { loadExtraReward("1") }
            else -> {
                // Any other code is matched back to its unlock type by value; a code not in
                // UNLOCK_CODES is ignored.
                val type = UNLOCK_CODES.entries.firstOrNull { it.value == event.code }?.key ?: return
                // The extra unlock makes no server call; it only sets isExtraWithdraw.
                if (type == "extra") {
                    isExtraWithdraw.value = true
                    return
                }
                post("withdraw/unlock", type) {
                    // A coin unlock shows the gold event and reloads the amounts. Every other type
                    // posts its type String into withdrawResult, alongside the other classes that
                    // field carries.
                    if (type == "coin") {
                        showGoldEvent.value = true
                        reloadInfo("userInfo")
                    } else {
                        withdrawResult.value = type
                    }
                }
            }
        }
    }

    /**
     * Reloads always use the session's user id and page "1"; only refreshType varies.
     */
    private fun reloadInfo(refreshType: String) = loadWithdrawInfo(UserSession.getInstance().getUserId(), "1", refreshType)

    private fun post(path: String, type: String, onDone: () -> Unit) {
        HttpRequestHelper.getInstance(this).post<Any>(path, mapOf("type" to type)) {
            // An ERROR status shows msg and skips onDone, so no reload or event follows a failed
            // post.
            if (it.status == Status.ERROR) ToastHelper.showToast(it.msg) else onDone()
        }
    }

    @Subscribe
    fun onPayBind(event: PayBindEvent) {
        // payType 1 is treated as WeChat and passes the result as it is; every other payType is
        // treated as Alipay, and a non-Int result is posted as 0.
        if (event.payType == 1) wechatBindResult.value = event.result else alipayBindResult.value = event.result as? Int ?: 0
    }

    override fun onCleared() {
        // Balances the register in prepare; EventBus only logs when the subscriber was never
        // registered.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Used in both directions: watchUnlockVideo looks up by key, where getValue throws for an
         * unknown type, and onVideoWatched searches by value.
         */
        private val UNLOCK_CODES = mapOf("random" to 3003, "sign" to 3004, "coin" to 3005, "extra" to 3006)
    }
}
