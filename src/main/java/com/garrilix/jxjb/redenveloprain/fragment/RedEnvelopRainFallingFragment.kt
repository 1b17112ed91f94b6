/*
 * Runs the screen shown after a red envelope rain: a number countdown animation, then the falling
 * rain where taps add gold, then a chain of result dialogs that can end in a withdrawal. View
 * model LiveData drives each step, and most dialog confirm callbacks return to onWithdrawFlowNext.
 * That method picks between binding a pay account, starting a captcha or phone check, showing a
 * pay type choice, or calling submitWithdraw. isRedWithdraw decides whether redWithdrawInfo or
 * redFallInfo.txInfo is the withdraw record being read and changed. withdrawType (1 or 2) carries
 * the chosen pay type across dialogs and observers. Exits go through finishWithResult, and
 * onDestroyView posts the result event.
 */
package com.garrilix.jxjb.redenveloprain.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.garrilix.answer.mvvm.ui.dialog.MakePaymentDialog
import com.garrilix.answer.mvvm.ui.dialog.WithdrawSelectPayTypeDialog
import com.garrilix.common.app.AppContextHolder
import com.garrilix.common.auth.yidun.YiDunAuthHelper
import com.garrilix.common.bean.RequestFailModel
import com.garrilix.common.bean.YiDunVerifyBean
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.bean.walk.WithdrawResult
import com.garrilix.common.dialog.PayBindDialog
import com.garrilix.common.event.HomeEventCodes
import com.garrilix.common.event.RedEnvelopRainCloseEvent
import com.garrilix.common.event.RedEnvelopRainResultEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.jxjb.redenveloprain.view.RedPacketFallingView
import com.garrilix.jxjb.redenveloprain.viewmodel.RedEnvelopRainFallingViewModel
import com.garrilix.jxjb.ui.dialog.RedFallResultAdDialog
import com.garrilix.jxjb.ui.dialog.RedFallResultAdWithdrawDialog
import com.garrilix.jxjb.ui.dialog.RedFallResultCoinDialog
import com.garrilix.jxjb.ui.dialog.RedFallResultCoinDiffDialog
import com.garrilix.jxjb.ui.dialog.RedFallResultCoinDiffFirstDialog
import com.garrilix.jxjb.ui.dialog.RedFallResultCoinFinishDialog
import com.garrilix.jxjb.ui.dialog.RedFallResultContinueDialog
import com.garrilix.jxjb.ui.dialog.RedFallResultMoneyDiffDialog
import com.garrilix.jxjb.ui.dialog.RedWaitFirstWithdrawDialog
import com.garrilix.jxjb.ui.dialog.RedWaitWithdrawDialog
import com.garrilix.jxjb.ui.dialog.RedWithdrawDialog
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.walk.R
import com.garrilix.walk.databinding.FragmentRedEnvelopRainFallingBinding
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus
import unnamed.EventReporter
import unnamed.EventTrack
import unnamed.HandlerUtils
import unnamed.JsonUtil
import unnamed.SpHelper
import unnamed.StatusBarUtils
import unnamed.setViewHeight

/**
 *
 * 红包播放落下后流程
 *
 */
class RedEnvelopRainFallingFragment : BaseVmDbFragment<RedEnvelopRainFallingViewModel, FragmentRedEnvelopRainFallingBinding>() {
    // 倒计时动画剩余次数
    var remainingCount = 4
    // 动画
    var numberScaleAnimation: Animation? = null
    // 是否到底了
    private var redPacketRound = 0
    //是否提现成功
    private var withdrawSucceeded = false
    //是一轮红包雨
    private var finishedOneRedRain = false
    //支付宝绑定开始时间及耗时
    private var alipayCashoutElapsed = 0L
    // 默认提现支付宝
    var withdrawType = 2
    /**
     * Set to false right after the RedEnvelopRainResultEvent post in onDestroyView, so the event
     * is posted at most once per fragment instance.
     */
    private var shouldPostResult = true

    /**
     * Registers every observer. The rain runs as: redFallInfo starts it, countDownTime or
     * onRainEnd stops it and submits, redFallFinish picks the first result step, and redUpdateInfo
     * or the withdraw observers carry on from there.
     */
    override fun createObserver() {

        // Fires each time rain info arrives. It hides the countdown number and tip, shows the rain
        // views, and starts the rain with isType == 1 (isType 1 gives startRain(true)) before the
        // view model countdown begins.
        mViewModel.redFallInfo.observe(this) { fall ->
            Log.e("zhangsan", "红包雨信息:" + JsonUtil.toJson(fall))
            mDatabind.tvNumber.visibility = View.GONE
            mDatabind.groupRain.visibility = View.VISIBLE
            mDatabind.tvTip.visibility = View.GONE
            mDatabind.redPacketFallingView.visibility = View.VISIBLE
            // Reset so gold from an earlier round is not carried into the new rain. The tap
            // handler adds to and caps this count.
            mViewModel.goldCount = 0
            setupRedPacketClick(fall?.isType == 1)
            mViewModel.startCountDown()
        }

        // finishedOneRedRain is later returned to the activity as is_finish_one_red_rain. When the
        // guide flag is set, the reward state is fetched first, and its result reaches
        // refreshRewardState through redUpdateInfo. Otherwise redPacketRound picks the dialog: 1
        // (set by onRainEnd) opens the ad withdraw dialog with type 1, and 0 (set when the
        // countdown hits -1) opens the ad dialog with type 0.
        mViewModel.redFallFinish.observe(this) {
            finishedOneRedRain = true
            // Defaults to false when the key was never written. showContinueDialog writes it back
            // to false.
            var isFirstGuide = SpHelper.getBoolean("is_red_sign_in_guide",false)
            Log.e("zhangsan","获取--is-guide:$isFirstGuide")
            if (isFirstGuide){
                mViewModel.requestRedUpdate(redPacketRound)
            }else{
                if (redPacketRound == 1){
                    showRedResultAdWithdrawDialog(1)
                }else{
                    showRedResultAdDialog(0)
                }
            }
        }

        // Each reward update re-runs the dialog choice in refreshRewardState.
        mViewModel.redUpdateInfo.observe(this) {
            refreshRewardState()
        }

        // Marks the flow as the red withdraw, so every later record lookup uses redWithdrawInfo
        // instead of redFallInfo.txInfo, and then enters the withdraw decision.
        mViewModel.redWithdrawInfo.observe(this) {
            mViewModel.isRedWithdraw.value = true
            onWithdrawFlowNext()
        }

        // -1 is the time-up value. It resets the round to 0 so redFallFinish takes the ad dialog
        // branch, stops the rain and submits. Any other value is shown as the remaining count.
        mViewModel.countDownTime.observe(this) {
            if (it == -1L) {
                redPacketRound = 0
                mDatabind.redPacketFallingView.stopRain()
                mViewModel.submitRedFall()
            } else {
                mDatabind.tvCountDown.text = it.toString()
            }
        }
        // State 1 enters the withdraw flow. Any other value requests the reward update for round
        // 0, which leads to refreshRewardState.
        mViewModel.withdrawState.observe(this) {
            if (it == 1) {
                onWithdrawFlowNext()
            } else {
                mViewModel.requestRedUpdate(0)
            }
        }

        mViewModel.finishPage.observe(this) {
           finishWithResult()
        }

        observeViewModelEvents()

    }

    /**
     * All setup happens in setupViews, once the binding exists.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setupViews()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_red_envelop_rain_falling
    }

    /**
     * The result event carries withdrawSucceeded. That flag is only set in the red-withdraw
     * success branch of withdrawResult. The listener is removed so a pending animation end cannot
     * touch views after they are gone.
     */
    override fun onDestroyView() {
        EventReporter.release()
        super.onDestroyView()
        if (shouldPostResult) {
            EventBus.getDefault().post(RedEnvelopRainResultEvent(withdrawSucceeded))
            shouldPostResult = false
        }
        numberScaleAnimation?.setAnimationListener(null)
        numberScaleAnimation = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // For request code 1000 this fetches the phone token pair. A list with both values, or an
        // empty list when either is empty, goes to yiDunTokenResult, whose observer picks token
        // verification or the phone dialog.
        when(requestCode){
            1000 -> {
                YiDunAuthHelper.getInstance().getPhoneToken { token, accessToken ->
                    val dataList = mutableListOf<String>()
                    // Both tokens must be non-empty. An empty list is the failure signal that
                    // makes the observer fall back to the phone verify dialog.
                    if (token.isNotEmpty() && accessToken.isNotEmpty()) {
                        dataList.add(token)
                        dataList.add(accessToken)
                        mViewModel.yiDunTokenResult.value = dataList
                    }else{
                        mViewModel.yiDunTokenResult.value = dataList
                    }
                }
            }
        }
    }
    /**
     * 设置
     */
    private fun setupViews() {
        // The withdraw and rain parts of the view model are initialised with the activity before
        // any view work.
        mViewModel.initWithdraw(requireActivity())
        mViewModel.initRedFall(requireActivity())
        // Skipped when the fragment has no activity. The status bar spacer is sized to the status
        // bar height so content sits below it.
        lifecycleActivity?.let {
            StatusBarUtils.setTransparent(it)
            StatusBarUtils.setLightMode(it)
            mDatabind.flStatusBar.setViewHeight(StatusBarUtils.getStatusBarHeight(lifecycleActivity))
        }
        // Closing posts the close event and then returns the current finishedOneRedRain value
        // through finishWithResult.
        mDatabind.ivClose.setOnClickListener {
            EventBus.getDefault().post(RedEnvelopRainCloseEvent())
            finishWithResult()
        }
        // Starts the number countdown at once. Its four plays run on their own timers, apart from
        // the rain.
        startRewardAnimation()
    }

    /**
     * Does nothing once detached. Otherwise it sets RESULT_OK with the is_finish_one_red_rain
     * extra before finishing the activity.
     */
    private fun finishWithResult() {
        val activity = lifecycleActivity ?: return
        val intent = Intent().apply {
            putExtra("is_finish_one_red_rain", finishedOneRedRain)
        }
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    private fun observeViewModelEvents() {
        // A WechatBean counts as a bind success. It marks isWx on the active record and submits
        // through submitWithdrawRequest with its default type 1. Any other value reopens the bind
        // dialog.
        mViewModel.wechatBindResult.observe(this) {
            if (it is WechatBean) {
                if (mViewModel.isRedWithdraw.value == true) {
                    mViewModel.redWithdrawInfo.value?.isWx = true
                } else {
                    mViewModel.redFallInfo.value?.txInfo?.isWx = true
                }
                ToastHelper.showToast("微信绑定成功")
                submitWithdrawRequest()
            } else {
                showPayBindDialog()
                ToastHelper.showToast("绑定失败，请稍后再试！")
            }
        }
        // 200 counts as success. alipayCashoutElapsed holds the start time set in
        // showPayBindDialog and is overwritten here with the duration. For example, start 1000 and
        // end 4500 report "3500", and a duration of zero or less reports "1". On success the flow
        // resumes through onWithdrawFlowNext, which now sees isZf true.
        mViewModel.alipayBindResult.observe(this) {
            if (it == 200) {
                val endTime = System.currentTimeMillis()
                val elapsed = endTime - alipayCashoutElapsed
                alipayCashoutElapsed = elapsed
                EventReporter.report("Alipay-cashout", "1", if (elapsed <= 0) "1" else elapsed.toString())

                if (mViewModel.isRedWithdraw.value == true) {
                    mViewModel.redWithdrawInfo.value?.isZf = true
                } else {
                    mViewModel.redFallInfo.value?.txInfo?.isZf = true
                }
                ToastHelper.showToast("支付宝绑定成功")
                onWithdrawFlowNext()
            } else {
                EventReporter.report("Alipay-cashout", "0")
                showPayBindDialog()
                ToastHelper.showToast("支付宝绑定失败")
            }
        }
        mViewModel.withdrawResult.observe(this) {
            // The record is read before the branches because the success branch clears
            // isRedWithdraw, which would switch later lookups to txInfo.
            val withdrawResponse =
                if (mViewModel.isRedWithdraw.value == true) mViewModel.redWithdrawInfo.value else mViewModel.redFallInfo.value?.txInfo
            when (it) {
                is WithdrawResult -> {
                    // A red withdraw success resets isRedWithdraw and sets withdrawSucceeded for
                    // the destroy event. Any other success shows the amount from the record
                    // captured above.
                    if (mViewModel.isRedWithdraw.value == true) {
                        mViewModel.isRedWithdraw.value = false
                        withdrawSucceeded = true
                        showCoinFinishWithdrawDialog()
                    } else {
                        showWithdrawSuccessDialog(withdrawResponse?.money?.toDouble())
                    }
                }

                is YiDunVerifyBean -> {
                    // Clearing the flag lets checkVerificationRequired return false on the next
                    // pass, so the captcha is not shown again. The flow then resumes by pay type:
                    // type 1 submits directly, and any other type re-runs the decision.
                    withdrawResponse?.isVerifyCaptcha = false
                    if (withdrawType == 1)
                        submitWithdrawRequest()
                    else
                        onWithdrawFlowNext()
                }

                is RequestFailModel -> {
                    // A failed request closes the screen first and then shows the server message.
                    finishWithResult()
                    ToastHelper.showToast(it.errMsg)
                }
            }
        }
        mViewModel.yiDunTokenResult.observe(this) {
            if (it.isNotEmpty()) {
                // Index 0 is the phone token and index 1 its access token, in the order they were
                // added.
                mViewModel.verifyYiDunToken(it[0], it[1])
            } else {
                // An empty list means no usable tokens were obtained, so the phone verify dialog
                // is shown instead.
                mViewModel.showPhoneVerifyDialog(requireActivity())
            }
        }
        // Phone verification done: clears isVerifyPhone on the active record and resumes the same
        // way as the captcha branch.
        mViewModel.phoneVerifyResult.observe(this) {
            val withdrawInfo =
                if (mViewModel.isRedWithdraw.value == true) mViewModel.redWithdrawInfo.value else mViewModel.redFallInfo.value?.txInfo
            withdrawInfo?.isVerifyPhone = false
            if (withdrawType == 1)
                submitWithdrawRequest()
            else
                onWithdrawFlowNext()
        }
    }

    /**
     * 显示提现成功结果弹窗
     */
    private fun showWithdrawSuccessDialog(money: Double?) {
        // The tracked label and setPayType follow withdrawType. Type 2 gives label "到账弹窗-支付宝" and
        // pay type 0, and any other type gives "到账弹窗-微信" and pay type 1. Confirming closes the
        // screen.
        trackPayBindDialogEvent(if (withdrawType == 2) "到账弹窗-支付宝" else "到账弹窗-微信")
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            builder.shadowBgColor(Color.parseColor("#cc000000"))
            val dialog = MakePaymentDialog.Build().apply {
                setTip(false, "")
                setPayType(if (withdrawType != 2) 1 else 0)
                setSubTitle("")
                setTitle("额外提现奖励")
                setOnConfirmListener {
                    finishWithResult()
                }
            }.build(it, money.toString())
            builder.asCustom(dialog).show()
        }
    }

    /**
     * redUpdateInfo is read when the dialog is built. On confirm, chaGold is parsed for the wait
     * dialog: "12" gives 12, and null or non-numeric text gives 0.
     */
    fun showMoneyDifferDialog(topMoney: String, totalMoney: String, diffMoney: String, isDiffMoney: Boolean) {
        val redInfo = mViewModel.redUpdateInfo.value
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(false)
            val dialog = RedFallResultMoneyDiffDialog(it, topMoney, totalMoney, diffMoney, isDiffMoney) {
                showWaitWithdrawResultDialog(redInfo?.chaGold?.toIntOrNull() ?: 0)
            }
            builder.asCustom(dialog).show()
        }
    }

    /**
     * 显示提现成功弹窗
     */
    private fun showCoinFinishWithdrawDialog() {
        // Back press and outside touch do not dismiss the dialog. Callback type 0 closes the
        // screen, and any other type opens WebViewActivity with the URL stored under ke_fu_url (an
        // empty string if none is stored).
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(false)
            val dialog = RedWithdrawDialog(it,withdrawType){ type ->
                if (type == 0){
                    finishWithResult()
                }else {
                    val url = SpHelper.getString("ke_fu_url", "")
                    WebViewActivity.start(context, url, "客服", false)
                }
            }
            builder.asCustom(dialog).show()
        }
    }

    /**
     * 显示金币差额结果弹窗
     */
    @EventTrack(desc = "展示次数", key = "jbjl-popup-show", name = "redpacketrain-rewarding")
    fun showCoinDiffResultDialog() {
        // Needs redUpdateInfo.chaGold to be non-null because of the !! below. The confirm callback
        // continues into the withdraw decision.
        val redInfo = mViewModel.redUpdateInfo.value
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(false)
            val dialog = RedFallResultCoinDiffDialog(
                it,
                mViewModel.goldCount,
                redInfo?.chaGold!!
            ) {
                onWithdrawFlowNext()
            }
            builder.asCustom(dialog).show()
        }
    }

    /**
     * 显示金币集满结果弹窗
     */
    @EventTrack(desc = "展示次数", key = "jbjl-popup-show", name = "redpacketrain-rewarding")
    private fun showCoinFinishResultDialog() {
        // Shows the gold collected in this rain. Confirm continues into the withdraw decision.
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(false)
            val dialog = RedFallResultCoinFinishDialog(it, mViewModel.goldCount) {
                onWithdrawFlowNext()
            }
            builder.asCustom(dialog).show()
        }
    }

    /**
     * Central withdraw decision on the active record. Money is parsed as Float, and null or bad
     * text counts as 0. Examples: "0.2" with isZf false switches to Alipay and shows the bind
     * dialog. "0.2" with isZf true or null submits via Alipay unless a check is pending. "1.5"
     * with isZf true does the same, and "1.5" with isZf false or null opens the pay type choice.
     */
    private fun onWithdrawFlowNext() {
        val withdrawInfo =
            if (mViewModel.isRedWithdraw.value == true) mViewModel.redWithdrawInfo.value else mViewModel.redFallInfo.value?.txInfo
        val moneyValue =
            withdrawInfo?.money?.toFloatOrNull() ?: 0F

        if (moneyValue < 0.3 && withdrawInfo?.isZf == false) {
            withdrawType = 2
            showPayBindDialog()
        } else if (moneyValue < 0.3) {
            if (!checkVerificationRequired()) {
                withdrawType = 2
                mViewModel.submitWithdraw(
                    withdrawInfo?.money.toString(),
                    withdrawInfo?.tid.toString(),
                    withdrawInfo?.type.toString(),
                    "2",
                    withdrawType.toString()
                )
            }
        } else {
            // At 0.3 or more, only a record with isZf exactly true goes straight to an Alipay
            // submit.
            if (withdrawInfo?.isZf == true) {
                if (!checkVerificationRequired()) {
                    withdrawType = 2
                    mViewModel.submitWithdraw(
                        withdrawInfo.money.toString(),
                        withdrawInfo.tid.toString(),
                        withdrawInfo.type.toString(),
                        "2",
                        withdrawType.toString()
                    )
                }
            } else {
                // The pay type choice needs money to be non-null here because of the !!.
                showPayTypeSelectDialog(withdrawInfo?.money!!.toDouble())
            }
        }
    }

    /**
     * The captcha is checked before the phone, so at most one check starts per call. Returns true
     * when a check was started so callers stop. The YiDunVerifyBean branch and the
     * phoneVerifyResult observer later clear these flags and call back into the flow.
     */
    private fun checkVerificationRequired(): Boolean {
        val withdrawInfo =
            if (mViewModel.isRedWithdraw.value == true) mViewModel.redWithdrawInfo.value else mViewModel.redFallInfo.value?.txInfo
        if (withdrawInfo?.isVerifyCaptcha == true) {
            mViewModel.showCaptcha(requireActivity(), withdrawInfo.captchaId, withdrawInfo.verifyMode)
            return true
        }
        if (withdrawInfo?.isVerifyPhone == true) {
            mViewModel.startPhoneVerify(requireActivity())
            return true
        }
        return false
    }

    /**
     * The user's pick is stored in withdrawType before the bind check, so PayBindDialog opens on
     * that type. A pick whose account flag is exactly false opens binding. Otherwise the pick is
     * submitted. For example, pick 1 with isWx null submits, because null is not false.
     */
    private fun showPayTypeSelectDialog(money: Double?) {
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            val dialog = WithdrawSelectPayTypeDialog(
                it,
                money!!
            ) { type ->
                withdrawType = type
                val withdrawInfo =
                    if (mViewModel.isRedWithdraw.value == true) mViewModel.redWithdrawInfo.value else mViewModel.redFallInfo.value?.txInfo
                if ((withdrawType == 2 && withdrawInfo?.isZf == false) || (withdrawType == 1 && withdrawInfo?.isWx == false)) {
                    showPayBindDialog()
                } else {
                    submitWithdrawRequest(withdrawType)
                }
            }
            builder.asCustom(dialog).show()
        }
    }

    /**
     * The verification check runs before withdrawType is changed, so an early return keeps the
     * current type.
     */
    private fun submitWithdrawRequest(type: Int = 1) {
        if (checkVerificationRequired()) return

        // This path submits as type 1 unless the pay type dialog passes the user's pick. That is
        // why the WeChat bind success and the type-1 verification resumes call it.
        withdrawType = type
        val withdrawInfo =
            if (mViewModel.isRedWithdraw.value == true) mViewModel.redWithdrawInfo.value else mViewModel.redFallInfo.value?.txInfo
        mViewModel.submitWithdraw(
            withdrawInfo?.money.toString(),
            withdrawInfo?.tid.toString(),
            withdrawInfo?.type.toString(),
            "2",
            withdrawType.toString()
        )
    }

    /**
     * remainingCount starts at 4, which gives four plays: each end lowers it (3, 2, 1, 0), and at
     * 0 the animation is torn down. After the first and second plays the tip stays visible; after
     * the third it hides. Each replay waits 500 ms.
     */
    private fun startRewardAnimation() {
        numberScaleAnimation = AnimationUtils.loadAnimation(lifecycleActivity, R.anim.number_scale_anim)
        mDatabind.tvNumber.startAnimation(numberScaleAnimation)
        numberScaleAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                remainingCount--
                if (remainingCount == 0) {
                    numberScaleAnimation?.cancel()
                    numberScaleAnimation?.setAnimationListener(null)
                    mDatabind.tvNumber.clearAnimation()
                    // The number is hidden 300 ms after the last play ends.
                    HandlerUtils.postDelayed({ mDatabind.tvNumber.visibility = View.GONE }, 300)
                    return
                }
                mDatabind.tvTip.visibility =
                    if (remainingCount == 1 || remainingCount == 0) View.GONE else View.VISIBLE
                HandlerUtils.postDelayed({ mDatabind.tvNumber.startAnimation(numberScaleAnimation) }, 500)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * Checks run in this order, and the first match wins. u_gold equal to 100 shows the finish
     * dialog. chaYuan of 0.01 or less shows the diff dialog. is_type 2 with gold_yu_shu 0 shows
     * the coin dialog. Anything else shows the first diff dialog. For example, u_gold "60" with
     * chaYuan "0.5", is_type 2 and gold_yu_shu 0 gives the coin dialog. Text that does not parse
     * counts as 0, so a bad chaYuan picks the diff dialog. u_gold and chaYuan must be non-null.
     */
    fun refreshRewardState() {
        val redInfo = mViewModel.redUpdateInfo.value
        if ((redInfo?.u_gold!!.toFloatOrNull() ?: 0F) == 100F) {
            showCoinFinishResultDialog()
        } else if ((redInfo?.chaYuan!!.toFloatOrNull() ?: 0F) <= 0.01F) {
            showCoinDiffResultDialog()
        } else if (redInfo?.is_type == 2 && redInfo?.gold_yu_shu == 0) {
            showCoinResultDialog()
        } else {
            showCoinResultDiffFirstDialog()
        }
    }

    /**
     * Used for round 1 in the non-guide branch of redFallFinish. Confirm continues into the
     * withdraw decision.
     */
    fun showRedResultAdWithdrawDialog(type:Int){
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(false)
            val dialog = RedFallResultAdWithdrawDialog(it,type){
                onWithdrawFlowNext()
            }
            builder.asCustom(dialog).show()
        }
    }

    /**
     * Used for round 0 in the non-guide branch. Confirm continues into the withdraw decision.
     */
    fun showRedResultAdDialog(type:Int){
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(false)
            val dialog = RedFallResultAdDialog(it,type){
                onWithdrawFlowNext()
            }
            builder.asCustom(dialog).show()
        }
    }


    /**
     * 显示首次金币差额结果弹窗
     */
    @EventTrack(desc = "展示次数", key = "jbjl-popup-show", name = "redpacketrain-rewarding")
    fun showCoinResultDiffFirstDialog() {
        // result_gold and goldYuan must be non-null. The last argument is true only for is_type 2.
        // Confirm leads to the first-wait dialog, which closes the screen.
        val redInfo = mViewModel.redUpdateInfo.value
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(false)
            val dialog = RedFallResultCoinDiffFirstDialog(it, mViewModel.goldCount, redInfo?.result_gold!!, redInfo?.goldYuan!!, redInfo?.is_type == 2){
                showWaitWithdrawFirstResultDialog()
            }
            builder.asCustom(dialog).show()
        }
    }

    /**
     * Clearing the guide flag makes the next redFallFinish skip the reward update and go straight
     * to the ad dialogs.
     */
    fun showContinueDialog(money:String,isFinishOneBag:Boolean) {
        SpHelper.putBoolean("is_red_sign_in_guide",false)
        Log.e("zhangsan","是否在导航--设置为false")
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(false)
            val dialog = RedFallResultContinueDialog(it,money,isFinishOneBag){
                finishWithResult()
            }
            builder.asCustom(dialog).show()
        }
    }


    /**
     * Last step of the first-time path. Confirm closes the screen.
     */
    private fun showWaitWithdrawFirstResultDialog() {
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(false)
            val dialog = RedWaitFirstWithdrawDialog(it){
                finishWithResult()
            }
            builder.asCustom(dialog).show()
        }
    }

    /**
     * Shows the remaining gold passed in (chaGold). Confirm closes the screen.
     */
    @EventTrack(desc = "old-new", key = "10jinbi-confirm-show", name = "redpacketrain-progress")
    private fun showWaitWithdrawResultDialog(chaGold: Int) {
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)

            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(false)

            val dialog = RedWaitWithdrawDialog(it,chaGold){
               finishWithResult()
            }
            builder.asCustom(dialog).show()
        }
    }

    /**
     * goldYuan must be non-null. Confirm leads to the wait dialog with chaGold parsed the same way
     * as in showMoneyDifferDialog.
     */
    fun showCoinResultDialog() {
        val redInfo = mViewModel.redUpdateInfo.value
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(false)
            val dialog = RedFallResultCoinDialog(
               it,
                mViewModel.goldCount,
                redInfo?.goldYuan!!
            ) {
                showWaitWithdrawResultDialog(redInfo?.chaGold?.toIntOrNull() ?: 0)
            }
            builder.asCustom(dialog).show()
        }
    }

    /**
     * onRainEnd sets 1, and the countdown reaching -1 writes 0 directly to the field.
     */
    fun setRedPacketRound(round:Int){
        redPacketRound = round
    }

    /**
     * Opens on the current withdrawType. Choosing pay type 2 records the start time for the
     * elapsed report and binds Alipay; any other type binds WeChat. Results come back through
     * alipayBindResult or wechatBindResult. Closing only tracks the event.
     */
    fun showPayBindDialog() {
        lifecycleActivity?.let {
            val builder = XPopup.Builder(it)
            val dialog = PayBindDialog(
                it,
                withdrawType,
                { payType ->
                    trackPayBindDialogEvent("打款失败-立即绑定")
                    if (payType == 2) {
                        // Start time for the Alipay bind, read back in the alipayBindResult observer.
                        alipayCashoutElapsed = System.currentTimeMillis()
                        mViewModel.bindAlipay()
                    } else {
                        mViewModel.bindWechat(HomeEventCodes.RED_RAIN_WITHDRAW)
                    }
                },
                {
                    trackPayBindDialogEvent("打款失败-关闭")
                }
            )
            builder.asCustom(dialog).show()
        }
    }

    fun trackPayBindDialogEvent(desc: String) {
        // Reports only when isRedWithdraw is explicitly false. A null value, before it is ever
        // set, reports nothing.
        if (mViewModel.isRedWithdraw.value == false) {
            EventReporter.report(
                AppContextHolder.instance,
                "redpacketrain-rewarding",
                "txjl-popup-show",
                desc
            )
        }
    }

    /**
     * Starts the rain and handles each tap. nextInt(10) gives 0..9, and 0..6 (seven of ten) adds
     * oneGolds while 7..9 shows "空". Once goldCount has reached maximumAvailable, the value is
     * forced to 7, so every later tap is empty.
     */
    private fun setupRedPacketClick(hasRedFall: Boolean) {
        mDatabind.redPacketFallingView.startRain(hasRedFall)
        mDatabind.redPacketFallingView.setOnRedPacketClickListener(object :
            RedPacketFallingView.OnRedPacketClickListener {
            override fun onRedPacketClick(
                packet: RedPacketFallingView.FallingItem,
                x: Int,
                y: Int
            ) {
                val currentRedFall = mViewModel.redFallInfo.value
                var randomValue = mViewModel.random?.nextInt(10)
                val currentGold = mViewModel.goldCount
                val maxGold = currentRedFall?.maximumAvailable!!
                // 已达上限时不再加金币
                if (currentGold >= maxGold) {
                    // Clamps the count to the maximum, in case it was set above it elsewhere.
                    mViewModel.goldCount = currentRedFall?.maximumAvailable!!
                    randomValue = 7
                }
                val value = randomValue!!
                if (value in 0..6) {
                    // Capped at the maximum. For example, goldCount 95 with oneGolds 10 and
                    // maximum 100 gives min(105, 100) = 100.
                    mViewModel.goldCount = minOf(mViewModel.goldCount + currentRedFall?.oneGolds!!, maxGold)
                    mDatabind.redPacketClickResultView.showResult(
                        packet.itemWidth(),
                        packet.itemHeight(),
                        x, y,
                        mViewModel.redFallInfo.value?.oneGolds.toString(),
                        true
                    )
                } else {
                    mDatabind.redPacketClickResultView.showResult(
                        packet.itemWidth(),
                        packet.itemHeight(),
                        x, y,
                        "空",
                        false
                    )
                }
            }

            override fun onRainEnd(count: Int, total: Int, isEnd: Boolean) {
                // Runs on the UI thread. It sets round 1 so the ad withdraw dialog is chosen
                // later, shows 0, and cancels the view model timer before submitting the result.
                lifecycleActivity?.runOnUiThread {
                    setRedPacketRound(1)
                    mDatabind.tvCountDown.text = "0"
                    mViewModel.countDownTimer?.cancel()
                    mViewModel.submitRedFall()
                }
            }
        })
    }
}
