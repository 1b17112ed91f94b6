/*
 * Runs the wallet screen: it loads the balance and a list of withdrawal rules, and drives a
 * multi-step withdrawal for the tapped rule. The steps are a balance check, account binding,
 * optional phone and captcha checks, an optional reward video and two withdraw submissions. Each
 * network step ends in a ViewModel LiveData that createObserver routes to an on… handler. The
 * handler then calls the next step, so the flow moves between handlers rather than through one
 * method. State shared across steps lives in fields: selectedRule/selectedIndex for the tapped
 * row, withdrawResult for the wallet, and waitingWithdrawResult and withdrawType for the
 * submission. Wallet and captcha events also arrive through EventBus. Some rows instead start a
 * quiz, gated by bmCgStatus and lives.
 */
package com.garrilix.answer.mvvm.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.garrilix.ad.msdk.presenter.SingleAdPresenter
import com.garrilix.answer.databinding.FragmentUserWalletBinding
import com.garrilix.answer.fragment.AnswerIdiomNewFragment
import com.garrilix.answer.mvvm.ui.activity.AnswerQYActivity
import com.garrilix.answer.mvvm.ui.adapter.WithdrawTaskAdapter
import com.garrilix.answer.mvvm.ui.dialog.EnergyOverDialog
import com.garrilix.answer.mvvm.ui.dialog.LimitedActivityDialog
import com.garrilix.answer.mvvm.ui.dialog.WithdrawAccountDialog
import com.garrilix.answer.mvvm.viewmodel.UserWalletViewModel
import com.garrilix.common.app.AppContextHolder
import com.garrilix.common.auth.yidun.YiDunAuth
import com.garrilix.common.bean.qcjb.AnswerWithdrawBean
import com.garrilix.common.bean.qcjb.TakeLivesBean
import com.garrilix.common.bean.qcjb.WithdrawResultBean
import com.garrilix.common.bean.qcjb.YiDunVerifyBean
import com.garrilix.common.bean.qcjb.YiDunVerifyErrorBean
import com.garrilix.common.bean.walk.BindWXEvent
import com.garrilix.common.bean.walk.UserVerityEvent
import com.garrilix.common.decoration.LinearSpacingItemDecoration
import com.garrilix.common.event.HomeEventCodes
import com.garrilix.common.event.WithdrawEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.Reloadable
import com.garrilix.common.network.Status
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.common.utils.RouteUtils
import com.garrilix.common.utils.ScreenUtils
import com.garrilix.common.webview.WebActivity
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.core.BasePopupView
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener
import me.hgj.jetpackmvvm.ext.view.gone
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppLog
import unnamed.WalletCallback
import unnamed.VerifyHelper
import unnamed.StatusBarUtils
import unnamed.setViewHeight
import unnamed.clickNoRepeat
import unnamed.DensityUtil
import com.garrilix.answer.R

/**
 * Reloadable's onRetry reloads the wallet, and WalletCallback's Alipay callbacks continue the
 * withdrawal after verifyHelper finishes.
 */
class UserWalletFragment : BaseVmDbFragment<UserWalletViewModel, FragmentUserWalletBinding>(),
    Reloadable, WalletCallback {

    val logTag: String = UserWalletFragment::class.java.simpleName

    /** 是否已提交过提现、等待结果 */
    private var waitingWithdrawResult: Boolean = false

    // 滞后使用
    private val taskAdapter: WithdrawTaskAdapter by lazy {
        WithdrawTaskAdapter()
    }
    /**
     * Built in initView with this fragment as its callback, and started only when a withdrawal
     * below 0.3 needs the verifyHelper path.
     */
    private var verifyHelper: VerifyHelper? = null
    /**
     * Latest wallet payload; bind_wx, bind_zfb and bmCgStatus are updated in place after local
     * steps succeed, until the next reload replaces the object.
     */
    private var withdrawResult: AnswerWithdrawBean.Result? = null
    /**
     * Rule of the last tapped row; its jlsp_num, is_verify_phone and is_verify_captcha flags are
     * cleared as each step passes, so a retry skips finished steps.
     */
    private var selectedRule: AnswerWithdrawBean.Result.Rule_list? = null
    private var adPresenter: SingleAdPresenter? = null

    //当前被点击的列表项索引
    private var selectedIndex = -1

    //是否需要刷新
    private var shouldRefreshOnResume = false

    /** 限时活动弹窗 */
    private var limitedActivityPopup: BasePopupView? = null

    /** 体力为零提示 */
    private var energyOverPopup: BasePopupView? = null

    // 易盾验证回调
    private var captchaListener: CaptchaListener? = null

    /**
     * Stays -1 until tryWithdraw picks a branch: 1 for the WeChat path, 2 for the Alipay-bound or
     * under-0.3 path. It is sent as a string with every submission and passed to the result
     * dialog.
     */
    private var withdrawType = -1

    private fun initStatusBar() {
        StatusBarUtils.setLightMode(lifecycleActivity)
        StatusBarUtils.setTransparent(lifecycleActivity)
        // The spacer view takes the status bar height so content starts below the transparent
        // status bar.
        mDatabind.flStatusBar.setViewHeight(StatusBarUtils.getStatusBarHeight(lifecycleActivity))
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun initYiDunAuth() {
        if (lifecycleActivity == null) return
        // The callback is the fallback path: when one-tap auth ends without success, the SMS-based
        // MessageAuthActivity is opened instead.
        YiDunAuth.instance().start(lifecycleActivity!!) {
            if (isFragmentDead) return@start
            startMessageAuth()
        }
    }

    private fun initRecyclerView() {
        with(mDatabind.rvList) {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(LinearSpacingItemDecoration(DensityUtil.dp2px(13)))
            adapter = taskAdapter
            taskAdapter.addChildClickViewIds(R.id.stv_status_btn)
            // Only the status button is registered for child clicks, so R.id.stv_status_btn is the
            // only id that reaches this listener.
            taskAdapter.setOnItemChildClickListener { _, view, position ->
                val item = taskAdapter.getItem(position)
                when (view.id) {
                    R.id.stv_status_btn -> {
                        // withdraw_status 1 sends the user to answer questions and marks the
                        // wallet for reload on return; status 2 starts a withdrawal. Other values
                        // do nothing.
                        when (item.withdraw_status) {
                            1 -> {
                                // 去答题
                                shouldRefreshOnResume = true
                                proceedAnswer()
                                return@setOnItemChildClickListener
                            }

                            2 -> {
                                // Each new withdrawal starts in the first-submission state, so
                                // requestWithdraw sends "1" and onWithdrawResult takes its
                                // first-pass branch.
                                waitingWithdrawResult = false
                                selectedRule = item
                                selectedIndex = position
                                //发起提现前的检查
                                tryWithdraw()
                            }
                        }

                    }
                }
            }
        }
    }

    private fun initEvent() {
        mDatabind.ivBack.clickNoRepeat {
            lifecycleActivity?.finish()
        }
        mDatabind.tvWithdrawDetail.clickNoRepeat {
            RouteUtils.navigate("/b_walk_feed/NewWithDrawDataActivity")
        }
        mDatabind.tvBtnWithdraw.clickNoRepeat {
            if (lifecycleActivity == null) return@clickNoRepeat
            RouteUtils.navigate("/b_walk_feed/NewWithDrawActivity")
        }
        mDatabind.refreshLayout.setOnRefreshListener {
            refreshWallet()
            // If no wallet response stops the spinner within 4000 ms, it is stopped here;
            // onWalletDataLoaded also stops it.
            mDatabind.root.postDelayed({
                if (isFragmentDead) return@postDelayed
                mDatabind.refreshLayout.setRefreshing(false)
            }, 4000L)
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun createObserver() {
        // Every ViewModel result is observed with this fragment as owner and handed to one
        // handler, which is where each withdrawal step picks the next one.
        mViewModel.walletData.observe(this) {
            onWalletDataLoaded(it)
        }
        mViewModel.withdrawResult.observe(this) {
            onWithdrawResult(it)
        }
        mViewModel.withdrawStatus.observe(this) {
            onWithdrawStatusChanged(it)
        }
        mViewModel.takeLivesResult.observe(this) {
            onTakeLivesResult(it)
        }
        mViewModel.wxBindResult.observe(this) {
            onWxBindResult(it)
        }
        mViewModel.phoneVerifyResult.observe(this) {
            onPhoneVerifyResult(it)
        }
        mViewModel.yiDunResult.observe(this) {
            onYiDunVerifyResult(it)
        }
        mViewModel.yiDunError.observe(this) {
            onCaptchaVerifyError(it)
        }
    }

    private fun onWalletDataLoaded(response: ApiResponse<AnswerWithdrawBean.Result>?) {
        // The binding gets the response and the spinner stops before the dead or null check, so
        // the layout reflects even a null response.
        mDatabind.walletData = response
        mDatabind.refreshLayout.setRefreshing(false)
        if (isFragmentDead || response == null) return
        withdrawResult = response.data
        mDatabind.tvMoney.text = withdrawResult?.money
        when (response.status) {
            Status.SUCCESS -> {
                val levelWithdraw = withdrawResult?.level_withdraw
                mDatabind.apply {
                    tvLevelTitle.text = levelWithdraw?.title
                    tvLevelDesc.text = levelWithdraw?.desc
                }
                // The task block and the empty-state text are opposites: for example, an empty
                // rule_list hides flWithdrawTask and shows tvNoData.
                mDatabind.flWithdrawTask.visibility =
                    if (levelWithdraw?.rule_list.isNullOrEmpty()) View.GONE else View.VISIBLE
                taskAdapter.setList(levelWithdraw?.rule_list)
                mDatabind.tvNoData.visibility =
                    if (levelWithdraw?.rule_list.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

            else -> {
                // On a non-success status only the empty-state text is hidden; the list keeps its
                // previous items.
                mDatabind.tvNoData.gone()
            }
        }
    }

    private fun onWithdrawResult(result: WithdrawResultBean.Result?) {
        if (isFragmentDead) return
        // The first submission sent "1". A non-null result moves to the second stage: a reward
        // video if the rule needs one, otherwise a second submission through the captcha check.
        if (!waitingWithdrawResult) {
            // 首次提交后：需看激励视频则先看视频，否则带易盾校验再次提交
            waitingWithdrawResult = result != null
            if (result != null) {
                // After the video, onUserWalletWithdrawEvent clears jlsp_num and submits again;
                // with the flag now true, that submission sends "2".
                if (selectedRule?.jlsp_num == 1) {
                    showRewardAd()
                    return
                }
                requestWithdraw(true)
            }
        } else {
            if (result != null) {
                // The second result is final: the dialog shows the amount and tips, and the wallet
                // reloads now and again on resume.
                shouldRefreshOnResume = true
                showWithdrawAccountDialog(
                    result.money ?: "",
                    result.withdraw_tips_title ?: "",
                    result.withdraw_tips ?: "",
                    withdrawType
                )
                refreshWallet()
            } else if (!TextUtils.isEmpty(null)) {
                ToastHelper.showToast("")
            }
        }
    }

    private fun onWithdrawStatusChanged(status: String?) {
        // Only status "1" counts. Setting bmCgStatus to 2 locally makes proceedAnswer skip both
        // the limited-activity popup and the energy check and open AnswerQYActivity.
        if (isFragmentDead || !TextUtils.equals(status, "1")) return
        limitedActivityPopup?.dismiss()
        withdrawResult?.bmCgStatus = 2
        proceedAnswer()
    }

    private fun onTakeLivesResult(result: TakeLivesBean.Result?) {
        // Dismissed for both outcomes; only a non-null result shows the success toast.
        energyOverPopup?.dismiss()
        if (result != null) {
            ToastHelper.showToast("免费领能量成功")
        }
    }

    private fun onWxBindResult(success: Boolean) {
        if (success) {
            ToastHelper.showToast("绑定微信成功")
            // After binding WeChat, the flag is set locally so a retry does not bind again, and
            // the flow continues with phone verification if the rule needs it, otherwise with
            // submission.
            withdrawResult?.bind_wx = true
            if (selectedRule?.is_verify_phone == 1) {
                requestPhoneVerify()
            } else {
                requestWithdraw()
            }
        } else {
            ToastHelper.showToast("绑定微信失败")
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun onPhoneVerifyResult(success: Boolean) {
        if (isFragmentDead) return
        if (success) {
            // Both the adapter item and selectedRule are cleared, so the same row will not request
            // phone verification again until the list reloads.
            taskAdapter.getItem(selectedIndex).is_verify_phone = 0
            selectedRule?.is_verify_phone = 0
            ToastHelper.showToast("手机号认证成功")
            requestWithdraw()
        } else {
            // A failed phone check falls back to the same one-tap auth and then SMS path as
            // initYiDunAuth.
            YiDunAuth.instance().start(lifecycleActivity!!) {
                if (isFragmentDead) return@start
                startMessageAuth()
            }
        }
    }

    private fun onYiDunVerifyResult(result: YiDunVerifyBean.Result) {
        if (isFragmentDead) return
        if (result.result == true) {
            // Only a true result continues; false or null ends the flow silently, and the captcha
            // flags stay set.
            taskAdapter.getItem(selectedIndex).is_verify_captcha = false
            selectedRule?.is_verify_captcha = false
            if (selectedRule?.is_verify_phone == 1) {
                requestPhoneVerify()
            } else {
                requestWithdraw()
            }
        }
    }

    private fun onCaptchaVerifyError(result: YiDunVerifyErrorBean.Result?) {
        if (isFragmentDead) return
        if (result == null) return
        // captcha_verify_out tears down the shared Captcha instance; destroy errors are only
        // printed so the toast below still shows.
        if (result.captcha_verify_out == true) {
            try {
                Captcha.getInstance().destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (!TextUtils.isEmpty(result.captcha_verify_out_text)) {
            ToastHelper.showToast(result.captcha_verify_out_text)
        }
    }

    override fun initData() {
        // The proxy is bound before the first load so layout click bindings can reach this
        // fragment.
        mDatabind.proxy = this
        refreshWallet()
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Registration here pairs with unregistering in onDestroyView, so the @Subscribe methods
        // run only while the view exists.
        EventBus.getDefault().register(this)
        mDatabind.toolbar.root.setBackgroundColor(Color.WHITE)
        verifyHelper = VerifyHelper(context, this)
        initStatusBar()
        initYiDunAuth()
        initRecyclerView()
        initEvent()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_user_wallet
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindWxEvent(event: BindWXEvent?) {
        if (isFragmentDead) return
        // Only events whose position equals USER_WALLET as a string and that carry a code are
        // used; events for other screens are ignored.
        if (event == null || TextUtils.isEmpty(event.code) || !TextUtils.equals(
                event.position,
                "" + HomeEventCodes.USER_WALLET
            )
        ) return
        mViewModel.bindWx(event.code)
    }

    override fun onDestroyView() {
        // Unregistering before super keeps events from reaching a fragment whose view is being
        // destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1000 -> {
                // Request code 1000 matches the one used in requestPhonePermissions. The auth
                // result is read the same way as when the permission was already granted: a token
                // and authId submit the check, otherwise SMS auth opens.
                YiDunAuth.instance().onPermissionResult { token, authId ->
                    if (token.isNotEmpty() && authId.isNotEmpty()) {
                        if (isFragmentDead) return@onPermissionResult
                        mViewModel.submitPhoneVerify(token, authId)
                    } else {
                        if (isFragmentDead) return@onPermissionResult
                        startMessageAuth()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is set before leaving for a quiz or after a withdrawal. It is consumed once, so
        // later resumes do not reload.
        if (shouldRefreshOnResume) {
            refreshWallet()
            shouldRefreshOnResume = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserVerityEvent(event: UserVerityEvent?) {
        if (isFragmentDead) return
        if (event == null || !event.isSuccess) return

        // A successful identity step reloads the wallet and submits the withdrawal for the current
        // selectedRule.
        refreshWallet()

        // 实名认证步骤成功
        requestWithdraw()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserWalletWithdrawEvent(event: WithdrawEvent?) {
        if (event?.code == HomeEventCodes.WITHDRAW_REWARD_VIDEO) {
            // Clearing jlsp_num on both copies keeps a later retry of this row from showing the
            // video again.
            selectedRule?.jlsp_num = 0
            taskAdapter.getItem(selectedIndex).jlsp_num = 0

            //观看激励广告后发起提现
            requestWithdraw()
        }
    }

    override fun onRetry() {
        refreshWallet()
    }

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressLint("UseRequireInsteadOfGet")
    fun requestPhonePermissions() {
        val permissionList = ArrayList<String>()
        if (context == null) {
            return
        }
        // On API 30 and above the phone number needs READ_PHONE_NUMBERS instead of
        // READ_PHONE_STATE.
        var readPhoneStatePermission: String = Manifest.permission.READ_PHONE_STATE
        // phone number requires READ_PHONE_NUMBERS in API30
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            readPhoneStatePermission = Manifest.permission.READ_PHONE_NUMBERS
        }
        try {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    readPhoneStatePermission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionList.add(readPhoneStatePermission)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // When nothing is missing, the auth result is read right away; otherwise
        // onRequestPermissionsResult reads it after the system dialog.
        if (permissionList.isEmpty()) {
            YiDunAuth.instance().onPermissionResult { token, authId ->
                if (token.isNotEmpty() && authId.isNotEmpty()) {
                    if (isFragmentDead) return@onPermissionResult
                    mViewModel.submitPhoneVerify(token, authId)
                } else {
                    if (isFragmentDead) return@onPermissionResult
                    startMessageAuth()
                }
            }
        } else {
            requestPermissions(permissionList.toTypedArray(), 1000)
        }
    }

    override fun onBindAlipaySuccess() {
        if (isFragmentDead) return
        ToastHelper.showToast("绑定支付宝成功")

        // A null rule means no withdrawal is in progress, so only the toast is shown.
        if (selectedRule == null) return
        withdrawResult?.bind_zfb = true
        if (selectedRule!!.is_verify_phone == 1) {
            requestPhoneVerify()
        } else{
            requestWithdraw()
        }
    }

    /** 发起提现，needVerifyCaptcha 为 true 且需要验证时先触发易盾验证 */
    private fun requestWithdraw(needVerifyCaptcha: Boolean = false) {
        // Only the call from onWithdrawResult passes true; other callers submit directly even if
        // the rule still needs a captcha.
        if (needVerifyCaptcha && selectedRule?.is_verify_captcha == true) {
            startCaptchaVerify()
            return
        }
        // "1" is the first submission of a withdrawal and "2" every later one, chosen by whether a
        // first result was received.
        val onlyQueryStatus = if (waitingWithdrawResult) "2" else "1"
        mViewModel.submitWithdraw(onlyQueryStatus, selectedRule?.withdraw_id.toString(), withdrawType.toString())
    }

    /** 体力为零提示 */
    @SuppressLint("UseRequireInsteadOfGet")
    private fun showEnergyOverDialog() {
        if (lifecycleActivity == null) {
            return
        }
        if (energyOverPopup == null) {
            // Built once and reused. Its confirm button calls takeLives, and onTakeLivesResult
            // dismisses it.
            val builder = popupBuilder().apply {
                maxWidth(ScreenUtils.getScreenWidth(context) - DensityUtil.dp2px(40))
            }
            val dialog = EnergyOverDialog(lifecycleActivity!!) {
                mViewModel.takeLives()
            }
            builder.asCustom(dialog)
            energyOverPopup = dialog
        }
        energyOverPopup?.show()
    }

    /** 发起提现前的检查 */
    @SuppressLint("UseRequireInsteadOfGet")
    private fun tryWithdraw() {
        // Example: a rule of 2.0 against a balance of "1.5" shows the insufficient-balance toast
        // and stops. A missing rule amount or balance counts as 0.
        val cashNum = selectedRule?.money ?: 0.0f
        val userMoney = withdrawResult?.money?.toFloat() ?: 0.0f
        if (cashNum > userMoney) {
            ToastHelper.showToast("账户余额不足\n无法提现")
            return
        }

        val isWxBound = withdrawResult?.bind_wx
        val isAliBound = withdrawResult?.bind_zfb
        val money = selectedRule?.money ?: 0.0f
        if (lifecycleActivity == null) return
        // Neither account is bound. Under 0.3 the verifyHelper path runs, otherwise WeChat
        // authorization.
        if (isAliBound == false && isWxBound == false) {
            withdrawType = if (money < 0.3) 2 else 1
            AppContextHolder.state.isLoading = true
            if (money < 0.3) {
                verifyHelper?.start()
            } else {
                mViewModel.withdrawByWechat(lifecycleActivity!!)
            }
            return
        }

        // Alipay not bound but WeChat bound and money at least 0.3: withdrawType becomes 1 and the
        // flow falls through to phone check and submission.
        if (isAliBound == false) {
            if (money < 0.3) {
                withdrawType = 2
                AppContextHolder.state.isLoading = true
                verifyHelper?.start()
                return
            } else {
                withdrawType = 1
                if (isWxBound == false) {
                    // 大于0.3元，没绑支付宝绑微信跳转授权
                    AppContextHolder.state.isLoading = true
                    mViewModel.withdrawByWechat(lifecycleActivity!!)
                    return
                }
            }
        }else{
            // Alipay bound: the Alipay type is used whatever the amount.
            withdrawType = 2
        }

        // Reached only when an account is usable. The phone check comes before submission, and its
        // success handler submits.
        if (selectedRule?.is_verify_phone == 1) {
            requestPhoneVerify()
        } else {
            requestWithdraw()
        }
    }

    /** 提现结果弹窗 */
    @SuppressLint("UseRequireInsteadOfGet")
    private fun showWithdrawAccountDialog(prizeNum: String, title: String, hint: String, withdrawType: Int?) {
        if (lifecycleActivity == null) return
        val builder = popupBuilder().apply {
            maxWidth(ScreenUtils.getScreenWidth(context))
        }
        // A new dialog is made on each result, unlike the reused popups. Closing it marks the
        // wallet for reload and continues to the quiz.
        val dialog = WithdrawAccountDialog(lifecycleActivity!!, prizeNum, title, hint, withdrawType) {
            // 返回时刷新钱包，然后去答题
            shouldRefreshOnResume = true
            proceedAnswer()
        }
        builder.asCustom(dialog)
        dialog.show()
    }

    /** 触发易盾验证 */
    private fun startCaptchaVerify() {
        AppContextHolder.state.isLoading = true
        // The listener is created once and reused, so every validate call reports to the same
        // selectedRule-reading callbacks.
        if (captchaListener == null) {
            captchaListener = object : CaptchaListener {
                override fun onClose(closeType: Captcha.CloseType) {
                    if (closeType == Captcha.CloseType.USER_CLOSE) {
                        AppLog.d(logTag, "YiDunVerify onClose 用户关闭验证码 ")
                    } else if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                        AppLog.d(logTag, "YiDunVerify onClose 校验通过，流程自动关闭 ")
                    } else if (closeType == Captcha.CloseType.TIP_CLOSE) {
                        AppLog.d(logTag, "YiDunVerify onClose loading关闭")
                    }
                }

                override fun onError(code: Int, msg: String) {
                    AppLog.d(logTag, "YiDunVerify code = $code msg = $msg")
                }

                override fun onReady() {
                    AppLog.d(logTag, "YiDunVerify onReady")
                }

                override fun onValidate(result: String, validate: String, msg: String) {
                    AppLog.d(logTag, "YiDunVerify result = $result validate = $validate msg = $msg")
                    if (!TextUtils.isEmpty(validate)) {
                        AppLog.d(logTag, "YiDunVerify 验证成功 ")
                        if (selectedRule != null) {
                            // A non-empty validate token is sent with the rule's captcha_id. The
                            // server answer returns through yiDunResult or yiDunError.
                            mViewModel.verifyCaptcha(validate, selectedRule?.captcha_id ?: "")
                        }
                    } else {
                        AppLog.d(logTag, "YiDunVerify 验证失败 ")
                        mViewModel.onCaptchaFailed()
                    }
                }
            }
        }

        selectedRule?.let { rule ->
            if (TextUtils.isEmpty(rule.captcha_id)) return

            val captchaId = rule.captcha_id
            // verify_mode is compared with the MODE_CAPTCHA enum's string; any other value,
            // including null, uses MODE_INTELLIGENT_NO_SENSE.
            val isModeCaptcha = CaptchaConfiguration.ModeType.MODE_CAPTCHA.toString() == rule.verify_mode
            AppLog.d(logTag, "YiDunVerify captchaId = $captchaId isModeCaptcha = $isModeCaptcha")
            val configuration = CaptchaConfiguration.Builder()
                .captchaId(captchaId)
                .size("small")
                .mode(if (isModeCaptcha) CaptchaConfiguration.ModeType.MODE_CAPTCHA else CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                .listener(captchaListener)
                .timeout(10 * 1000L)
                .debug(AppContextHolder.state.isDebug)
                .build(lifecycleActivity)
            // The shared Captcha instance is re-initialised with this rule's configuration before
            // each validation.
            Captcha.getInstance().init(configuration).validate()
        }
    }

    /** 显示激励视频 */
    private fun showRewardAd() {
        if (adPresenter == null) {
            // Created once. The video's completion comes back as a WithdrawEvent with
            // WITHDRAW_REWARD_VIDEO, handled by onUserWalletWithdrawEvent.
            adPresenter = SingleAdPresenter.getInstance(lifecycleActivity)
        }

        adPresenter?.apply {
            loadAd(HomeEventCodes.WITHDRAW_REWARD_VIDEO, "", "")
            adListener = null
            show(1014, lifecycleActivity)
        }
    }

    private fun refreshWallet() {
        mViewModel.loadWalletData()
    }

    private fun startMessageAuth() {
        try {
            // The auth activity is loaded by class name, so a missing class only prints the
            // exception. The position extra ties the reply to this screen.
            val intent = Intent(lifecycleActivity, Class.forName("com.garrilix.walk.auth.activity.MessageAuthActivity"))
            intent.putExtra("position", HomeEventCodes.USER_WALLET)
            lifecycleActivity?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun proceedAnswer() {
        // Order matters: bmCgStatus 1 shows the limited-activity popup; 2 skips the lives check
        // and opens AnswerQYActivity; otherwise zero or fewer lives shows the energy dialog, and
        // anything else opens AnswerIdiomNewFragment.
        if (showLimitedActivityDialog()) {
            return
        }
        val shouldSkipEnergyCheck = withdrawResult?.bmCgStatus == 2
        if (!shouldSkipEnergyCheck && (withdrawResult?.lives ?: 0) <= 0) {
            showEnergyOverDialog()
            return
        }
        if (withdrawResult?.bmCgStatus == 2) {
            startActivity(Intent(lifecycleActivity, AnswerQYActivity::class.java))
        } else {
            BaseReplaceFragmentActivity.start(AnswerIdiomNewFragment(), lifecycleActivity)
        }
    }

    /** 请求手机号认证权限 */
    private fun requestPhoneVerify() {
        if (isFragmentDead) return
        // The throttle drops repeated calls so several handlers finishing close together do not
        // open the permission or auth flow twice.
        if(!ClickThrottle.check()) return
        requestPhonePermissions()
    }

    private fun showLimitedActivityDialog(): Boolean {
        // A missing wallet counts as status 0, so the popup is not shown.
        val bmCgStatus = withdrawResult?.bmCgStatus ?: 0
        if (bmCgStatus == 1) {
            showLimitedActivityPopup()
            return true
        }
        return false
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun showLimitedActivityPopup() {
        // Built once when an activity exists and reused. Confirm retries the activity through the
        // ViewModel, whose answer arrives in onWithdrawStatusChanged.
        if (limitedActivityPopup == null && lifecycleActivity != null) {
            val builder = popupBuilder().apply {
                maxWidth(ScreenUtils.getScreenWidth(context))
            }
            val dialog = LimitedActivityDialog(lifecycleActivity!!, object : LimitedActivityDialog.Listener {
                override fun onConfirm() {
                    mViewModel.retryLimitedActivity()
                }

                override fun onRulesClick() {
                    // An empty link shows a toast instead of opening the web page.
                    val rulesLink = withdrawResult?.ctivity_rules_link
                    if (!TextUtils.isEmpty(rulesLink)) {
                        val intent = Intent(context, WebActivity::class.java)
                        intent.putExtras(
                            bundleOf(
                                "web_url" to rulesLink,
                                "web_titlebar_bg_is_alpha" to true
                            )
                        )
                        lifecycleActivity?.startActivity(intent)
                    } else {
                        ToastHelper.showToast("暂无链接")
                    }
                }

                override fun onDismiss() {}
            })
            builder.asCustom(dialog)
            limitedActivityPopup = dialog
        }
        limitedActivityPopup?.show()
    }

    override fun onBindAlipayFailed(msg: String?) {
        if (isFragmentDead) return
        // The failure message from the callback is not shown; the toast text is fixed.
        ToastHelper.showToast("绑定支付宝失败，请稍后再试！")
    }
}
