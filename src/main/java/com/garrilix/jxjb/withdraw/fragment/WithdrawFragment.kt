/*
 * Runs a withdrawal screen that can show as a dialog fragment or inside WithdrawActivity. It lists
 * withdrawal rules in a three-column grid, tracks the picked rule, and sends each withdraw tap
 * through unlock videos, account binding, captcha or phone verification and a two-phase submit.
 * The fragment holds the shared state in userInfo, selectedRule and payType. WithdrawViewModel
 * does the network and SDK work and reports back through the LiveData observed in createObserver.
 * Most flows loop: a dialog or verification changes a flag on selectedRule or userInfo, then an
 * observer re-enters refreshWithdrawState or requestWithdraw until a submit goes out.
 */
package com.garrilix.jxjb.withdraw.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import com.garrilix.answer.mvvm.ui.dialog.MakePaymentDialog
import com.garrilix.answer.mvvm.ui.dialog.WithdrawSelectPayTypeDialog
import com.garrilix.common.auth.yidun.YiDunAuthHelper
import com.garrilix.common.bean.RequestFailModel
import com.garrilix.common.bean.YiDunVerifyBean
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.bean.tx.WithdrawNoteRuleBean
import com.garrilix.common.bean.tx.WithdrawUserInfo
import com.garrilix.common.bean.walk.RefreshHomeEvent
import com.garrilix.common.bean.walk.WithdrawResult
import com.garrilix.common.dialog.ADTransitionDialog
import com.garrilix.common.dialog.PayBindDialog
import com.garrilix.common.event.RewardVideoType
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.common.widget.GridSpacingItemDecoration
import com.garrilix.jxjb.ui.dialog.WithdrawBigVerifyDialog
import com.garrilix.jxjb.ui.dialog.WithdrawCloseExtraDialog
import com.garrilix.jxjb.ui.dialog.WithdrawGoldDialogFragment
import com.garrilix.jxjb.ui.dialog.WithdrawTaskDialog
import com.garrilix.jxjb.ui.dialog.WithdrawTipDialog
import com.garrilix.jxjb.withdraw.activity.WithdrawActivity
import com.garrilix.jxjb.withdraw.adapter.WithdrawItemAdapter
import com.garrilix.jxjb.withdraw.viewmodel.WithdrawViewModel
import com.garrilix.mvvm.base.BaseVmDbDialogFragment
import com.garrilix.mvvm.ext.linear
import com.garrilix.walk.R
import com.garrilix.walk.databinding.FragmentWithdrawBinding
import com.garrilix.walk.dialog.RandomTxGoldDialog
import com.garrilix.walk.home.activity.NewWithDrawDataActivity
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus
import unnamed.DensityUtil
import unnamed.EventReporter
import unnamed.EventTrack
import unnamed.StatusBarUtils
import unnamed.UserSession

class WithdrawFragment() : BaseVmDbDialogFragment<WithdrawViewModel, FragmentWithdrawBinding>() {
    /**
     * Holds the text form of a withdrawId to preselect. showWithSelectedId fills it from an int
     * (12 becomes "12"), and selectDefaultRule compares it with each rule's withdrawId.toString().
     * Null or empty means the first rule is picked.
     */
    private var selectedWithdrawId: String? = null

    /**
     * Set to the current time when the user taps bind in PayBindDialog. The Alipay bind observer
     * then overwrites it with the elapsed milliseconds and reports that value.
     */
    private var startTimeMillis: Long = 0
    /**
     * Latest user info from the view model: balance, bind flags and the rule list the grid shows.
     * It is null until the first load arrives, and clickWithdrawBtn ignores taps while it is null.
     */
    private var userInfo: WithdrawUserInfo? = null
    /**
     * Points at an element of the rule list itself, not a copy. Flags cleared on it
     * (isVerifyCaptcha, isVerifyPhone, qdjiesuo) therefore stay cleared for later passes through
     * refreshWithdrawState.
     */
    private var selectedRule: WithdrawNoteRuleBean? = null

    private val withdrawAdapter : WithdrawItemAdapter by lazy {
        WithdrawItemAdapter()
    }
    companion object {
        /**
         * Single shared instance handed out by getInstance. closeFragment sets it to null when the
         * host is WithdrawActivity, so the next getInstance call builds a fresh fragment.
         */
        private var instance: WithdrawFragment? = null
        val TAG: String = "WithdrawFragment"

        @JvmStatic
        fun getInstance(): WithdrawFragment {
            if (instance == null) {
                instance = WithdrawFragment();
            }
            return instance!!
        }
    }

    // 1 微信，2 支付宝
    private var payType: Int =2

    /**
     * 检查是否需要验证，需要时拉起验证并返回 true
     */
    private fun checkBindAndVerify(): Boolean {
        // A captcha-out state blocks the withdrawal outright. The server text is shown and true is
        // returned without starting any verification.
        if (userInfo?.captchaVerifyOut == true) {
            ToastHelper.showToast(userInfo!!.captchaVerifyOutText!!)
            return true
        }

        // Large amounts first show an explanatory dialog whose button starts the same captcha as
        // the small path. The YiDunVerifyBean branch of withdrawResult later clears
        // isVerifyCaptcha and re-enters the flow.
        if (selectedRule?.isVerifyCaptcha == true) {
            if (selectedRule?.isBig == true) {
                showWithdrawBigVerifyDialog()
            } else {
                mViewModel.showVerifyDialog(requireActivity(), selectedRule)
            }
            return true
        }

        // Only an explicit 0 skips phone verification; null also counts as needing it.
        // phoneVerifyResult sets the field to 0 before retrying, so the next pass gets past this
        // check.
        if (selectedRule?.isVerifyPhone == null || selectedRule?.isVerifyPhone != 0) {
            mViewModel.startPhoneVerify(requireActivity())
            return true
        }

        // False means every gate is clear and the caller may submit.
        return false
    }

    /**
     * Loads with refresh type "userInfo". The user info observer auto-selects random rules only
     * when the refresh type is "random", which the unlock branch of withdrawResult requests.
     */
    override fun initData() {
        super.initData()
        mViewModel.initConfig(requireContext())
        mViewModel.loadWithdrawInfo(UserSession.getInstance().getUserId(), "1", "userInfo")
        mViewModel.loadExtraReward("1")
    }

    override fun layoutId(): Int {
        return R.layout.fragment_withdraw
    }


    /**
     * Closes any current presentation first, then shows the shared instance under TAG and clears
     * the preselected id. A null manager does nothing.
     */
    fun showDialog(manager: FragmentManager?) {
        if (manager == null) {
            return;
        }
        closeFragment();
        instance?.let {
            it.show(manager, TAG);
        }
        selectedWithdrawId = null;
    }

    /**
     * The id is written after showDialog has cleared selectedWithdrawId, so the preselection
     * survives until selectDefaultRule reads it.
     */
    fun showWithSelectedId(manager: FragmentManager?, id: Int) {
        showDialog(manager);
        selectedWithdrawId = "" + id
    }

    /**
     * Inside WithdrawActivity the fragment is the whole page, so it drops the singleton and
     * finishes the activity. In any other host it only dismisses itself.
     */
    private fun closeFragment() {
        if (lifecycleActivity is WithdrawActivity) {
            instance = null;
            lifecycleActivity?.finish();
            return;
        }
        dismissDialog();
    }

    /**
     * Runs on each withdraw tap and after every verification, bind or unlock result. The checks
     * run in a fixed order, and the first that applies shows a dialog or submits, then returns.
     * Example: a 0.5 rule with Alipay unbound passes the video, status and unlock checks, skips
     * both small-amount branches, and ends in the pay type dialog.
     */
    private fun refreshWithdrawState() {
        if (userInfo?.withdrawNoteRules == null || selectedRule == null) {
            showErrorTipDialog(2, "数据异常")
            return
        }

        // Video gate: with needVideo 3 and dayVideo 1, the task dialog opens. Its pay type is the
        // rule's own payType when no account is bound. Otherwise it is 1 when Alipay is not bound
        // and 2 when it is.
        if (selectedRule?.needVideo!! > 0 &&
            selectedRule?.dayVideo!! < selectedRule?.needVideo!!) {
            payType = if (userInfo?.bindZfb == false && userInfo?.bindWx == false) {
                selectedRule?.payType!!
            } else {
                if (userInfo?.bindZfb != true) 1 else 2
            }
            showTaskVideoDialog()
            return
        }

        if (userInfo?.status == "2") {
            showErrorTipDialog(5, "")
            return
        }

        // Random amounts that are still locked need an unlock video. The "random" and "sign" tags
        // sent to the ad dialog are the same values the withdrawResult observer matches.
        if (selectedRule?.type == "random" && selectedRule?.jhjiesuo == true) {
            showAdTransitionDialog("random")
            return
        }

        if (selectedRule?.type == "random" && selectedRule?.jhjiesuo == false &&
            selectedRule?.qdjiesuo == true) {
            showAdTransitionDialog("sign")
            return
        }

        // 小于 0.3 元且未绑定支付宝，先绑定
        if (selectedRule?.money!! < 0.3 && userInfo?.bindZfb == false) {
            payType = 2
            showPayBindDialog()
            return
        }

        // A rule under 0.3 that gets this far has bindZfb true or null. An exact 0.01 rule submits
        // straight to Alipay without calling checkBindAndVerify; any other amount under 0.3 goes
        // through the checks first.
        if (selectedRule?.money!! == 0.01) {
            payType = 2
            mViewModel.submitWithdraw(
                selectedRule?.money.toString(),
                selectedRule?.withdrawId.toString(),
                selectedRule?.type.toString(),
                mViewModel.prepay.value!!,
                payType.toString()
            )
            return
        }

        // 小金额提现
        if (selectedRule?.money!! < 0.3) {
            // True means a dialog or verification was started. Its observer calls back into this
            // method once it finishes.
            if (checkBindAndVerify()) {
                return
            }

            payType = 2
            mViewModel.submitWithdraw(
                selectedRule?.money.toString(),
                selectedRule?.withdrawId.toString(),
                selectedRule?.type.toString(),
                mViewModel.prepay.value!!,
                payType.toString()
            )
            return
        }

        // 大金额提现
        if (userInfo?.bindZfb == true) {
            if (checkBindAndVerify()) {
                return
            }

            mViewModel.submitWithdraw(
                selectedRule?.money.toString(),
                selectedRule?.withdrawId.toString(),
                selectedRule?.type.toString(),
                mViewModel.prepay.value!!,
                payType.toString()
            )
        } else {
            // Without Alipay the user picks the account. showPayTypeSelectDialog then continues to
            // binding or to requestWithdraw.
            payType = 2
            showPayTypeSelectDialog(selectedRule?.money)
        }
    }

    /**
     * Runs the verification checks, then submits with payType [type]: 1 unless the pay type dialog
     * passes the user's pick.
     */
    private fun requestWithdraw(type: Int = 1){
        if (checkBindAndVerify()) {
            return
        }
        payType =type;
        mViewModel.submitWithdraw(selectedRule?.money.toString(),selectedRule?.withdrawId.toString(),
            selectedRule?.type.toString(),
            mViewModel.prepay.value!!,
            payType.toString())

    }

    /**
     * Callback of the task dialog built in showTaskVideoDialog; it starts a reward video tagged as
     * the withdrawal task.
     */
    @EventTrack(desc = "提现任务弹窗-去完成", key = "cashout-popup-click", name = "cashout")
    private fun go2FinishTask() {
        mViewModel.playRewardVideo(requireActivity(), RewardVideoType.WITHDRAW_TASK)
    }

    /**
     * The dialog binds the account named by payType, so callers set payType before calling. The
     * bind button records startTimeMillis for the Alipay bind timing report.
     */
    @EventTrack(desc = "打款失败弹窗", key = "cashout-popup-show", name = "cashout")
    fun showPayBindDialog() {
        val activity = lifecycleActivity ?: return
        XPopup.Builder(activity).asCustom(PayBindDialog(activity,payType, onClickBind = {
            startTimeMillis = System.currentTimeMillis()
        }) {
        }).show()
    }

    fun showErrorTipDialog(funcType: Int, tipMsg: String) {
        val activity = lifecycleActivity ?: return
        XPopup.Builder(activity).asCustom(WithdrawTipDialog(activity, funcType, tipMsg) {
        }).show()
    }

    /**
     * Click handlers bound into the layout through mDatabind.setClick in initView. Most of them
     * drop rapid repeats through ClickThrottle.check.
     */
    inner class ProxyClick {
        fun openDataPage() {
            if (!ClickThrottle.check()) {
                return
            }
            startActivity(Intent(lifecycleActivity, NewWithDrawDataActivity::class.java))
        }

        /**
         * 提现按钮
         */
        fun onWithdrawButtonClick() {
            if (!ClickThrottle.check()) {
                return
            }

            // updateSubmitButton shows the video tag when the balance is below the rule amount and
            // rewards remain. A tap in that state offers coins instead of withdrawing.
            if (mDatabind.videoTag.visibility == View.VISIBLE) {
                showGetCoinDialog()
            } else {
                clickWithdrawBtn()
            }
        }

        /**
         * 关闭页面，存在待解锁的随机金额时先弹挽留窗
         */
        fun onCloseClick() {
            // If any random rule is still waiting for unlock, the retention dialog opens instead
            // of closing. Missing or empty rules close the page at once.
            val rules = userInfo?.withdrawNoteRules
            if (userInfo != null && rules != null && rules.isNotEmpty()) {
                for (bean in rules) {
                    if (bean.type == "random" && bean.jhjiesuo == true) {
                        showWithdrawExtraCloseDialog()
                        return
                    }
                }
            }
            closeFragment()
        }

        @EventTrack(desc = "提现页-立即提现按钮", key = "cashout-popup-click", name = "cashout")
        fun clickWithdrawBtn() {
            // Taps that arrive before user info and a selected rule exist are ignored.
            if (selectedRule != null && userInfo != null) {
                refreshWithdrawState()
            }
        }

        /**
         * 额外的广告弹窗
         */
        fun onExtraAdClick() {
            if (!ClickThrottle.check()) {
                return
            }

            // Only the first extra reward entry is used. When its videos are done (needNum 5,
            // finishNum 5), it sets isExtraVideo and opens the unlock ad. Otherwise, including
            // when needNum is 0, it plays another extra reward video. A null or empty list does
            // nothing.
            val list = mViewModel.extraRewardList.value
            if (list != null && list.isNotEmpty()) {
                val needNum = list[0].needNum
                val finishNum = list[0].finishNum
                if (needNum!! > 0 && needNum <= finishNum!!) {
                    mViewModel.isExtraVideo.value = true
                    showAdTransitionDialog("extra")
                    return
                }
                startExtraAdVideo()
            }
        }

        fun startExtraAdVideo() {
            mViewModel.playRewardVideo(requireActivity(), RewardVideoType.WITHDRAW_EXTRA)
        }

        /**
         * 提现规则
         */
        fun openTxRuleWebView() {
            if (!ClickThrottle.check()) {
                return
            }

            // Opens the rule page from the URL carried in user info.
            WebViewActivity.start(lifecycleActivity, userInfo?.txguizeUrl, "", false)
        }

        /**
         * 获取奖励弹窗
         */
        fun showGetCoinDialog() {
            // "coin" reaches watchUnlockVideo through the ad transition dialog.
            showAdTransitionDialog("coin")
        }
    }

    /**
     * Reads dayVideo and needVideo with !!, so it needs a selected rule that carries both. It is
     * reached from the video gate in refreshWithdrawState and from showTaskDialogEvent.
     */
    @EventTrack(desc = "提现任务弹窗", key = "cashout-popup-show", name = "cashout")
    private fun showTaskVideoDialog() {
        Log .e("devlog","3333")
        // payType：1 微信，2 支付宝
        val dialog = WithdrawTaskDialog.Build().apply {
            // The dialog uses 0 for Alipay and 1 otherwise, the reverse numbering of payType.
            setType(if (payType == 2) 0 else 1)
            setCallback { go2FinishTask() }
        }.build(requireActivity(),selectedRule?.money.toString(),selectedRule?.dayVideo!!,selectedRule?.needVideo!!)

        XPopup.Builder(requireContext())
            .apply {
                dismissOnBackPressed(true)
                dismissOnTouchOutside(true)
            }
            .asCustom(dialog)
            .show()
        Log .e("devlog","44444")
    }
    /**
     * 显示提现成功弹窗
     */
    @EventTrack(desc = "提现到账弹窗", key = "cashout-popup-show", name = "cashout")
    private fun showWithdrawSuccessDialog(money: Double?) {
        // The account type follows payType, with 0 for Alipay and 1 otherwise. The dialog's
        // callback closes the whole page through closeFragment.
        val activity = lifecycleActivity ?: return

        XPopup.Builder(activity)
            .apply {
                shadowBgColor(Color.parseColor("#cc000000"))
            }
            .asCustom(MakePaymentDialog(activity,money.toString(),if (payType ==2 )0 else 1, "", "", false){
                closeFragment()
            })
            .show()
    }

    /**
     * Retention dialog that back and outside touches cannot dismiss. Choice 0 closes the page; any
     * other choice starts the random unlock ad.
     */
    private fun showWithdrawExtraCloseDialog() {
        val activity = lifecycleActivity ?: return

        XPopup.Builder(activity)
            .apply {
                dismissOnBackPressed(false)
                dismissOnTouchOutside(false)
            }
            .asCustom(WithdrawCloseExtraDialog(activity, onClickItem = {
                if (it == 0) {
                    closeFragment()
                } else {
                    showAdTransitionDialog("random")
                }
            }))
            .show()
    }

    /**
     * Shown for large captcha withdrawals. Its confirm starts the same captcha as the small-amount
     * path.
     */
    private fun showWithdrawBigVerifyDialog() {
        val activity = lifecycleActivity ?: return

        XPopup.Builder(activity).asCustom(WithdrawBigVerifyDialog(activity){
            mViewModel.showVerifyDialog(requireActivity(), selectedRule)
        }).show()
    }

    // 执行广告或任务
    private fun showAdTransitionDialog(type: String) {
        // The type string is passed to watchUnlockVideo unchanged.
        val activity = lifecycleActivity ?: return

        XPopup.Builder(activity).asCustom(ADTransitionDialog(activity, onAdClick = {
            mViewModel.watchUnlockVideo(requireActivity(), type)
        })).show()
    }

    /**
     * Runs on every rule selection. Setting prepay to "1" restarts the two-phase submit, and
     * selectedRuleData hands the rule to the view model. The branches cover a locked random rule,
     * a sign unlock, a random rule with neither unlock flag (disabled, no animation), and the
     * balance check.
     */
    private fun updateSubmitButton() {
        mViewModel.prepay.value = "1"
        mViewModel.selectedRuleData.value = selectedRule
        // Without user info only the view model values change and the button keeps its current
        // state.
        val info = userInfo ?: return

        mDatabind.bottomLayout.guideView.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(
            lifecycleActivity,
            R.anim.btn_scale_anim
        )

        when {
            selectedRule?.type == "random" && selectedRule?.jhjiesuo == true -> {
                mDatabind.submitButton.isEnabled = true
                mDatabind.submitButton.setImageResource(R.mipmap.withdraw_locked_submit_video)
                mDatabind.videoTag.visibility = View.GONE
                mDatabind.submitButton.animation = animation
            }
            selectedRule?.type == "random" && selectedRule?.qdjiesuo == true &&
                    selectedRule?.jhjiesuo == false -> {
                mDatabind.submitButton.isEnabled = true
                mDatabind.submitButton.setImageResource(R.mipmap.withdraw_submit_video)
                mDatabind.videoTag.visibility = View.GONE
                mDatabind.submitButton.animation = animation
            }
            selectedRule?.type == "random" && selectedRule?.jhjiesuo == false -> {
                mDatabind.submitButton.isEnabled = false
                mDatabind.submitButton.setImageResource(R.mipmap.withdraw_daily_submit)
                mDatabind.videoTag.visibility = View.GONE
                mDatabind.bottomLayout.guideView.visibility = View.GONE
                mDatabind.submitButton.animation = null
            }
            else -> {
                // A missing amount is written back on the rule as 0.0, so any balance passes the
                // comparison below.
                if (selectedRule?.money == null) {
                    selectedRule?.money = 0.0
                }
                // With balance 0.2 and a 0.3 rule, the button offers a video and shows videoTag,
                // unless yundong_red_remain is 0, in which case it is disabled. A balance of 0.3
                // or more shows the plain submit image.
                if (info.money!!.toDouble() < selectedRule?.money!!) {
                    mDatabind.submitButton.isEnabled = true
                    if (userInfo?.yundong_red_remain == 0) {
                        mDatabind.videoTag.visibility = View.GONE
                        mDatabind.submitButton.isEnabled = false
                        mDatabind.submitButton.setImageResource(R.mipmap.withdraw_money_submit_unable)
                        mDatabind.submitButton.animation = null
                        mDatabind.bottomLayout.guideView.visibility = View.GONE
                    } else {
                        mDatabind.submitButton.setImageResource(R.mipmap.withdraw_money_submit_video)
                        mDatabind.videoTag.visibility = View.VISIBLE
                        mDatabind.submitButton.animation = animation
                    }
                } else {
                    mDatabind.submitButton.isEnabled = true
                    mDatabind.submitButton.setImageResource(R.mipmap.withdraw_submit)
                    mDatabind.videoTag.visibility = View.GONE
                    mDatabind.submitButton.animation = animation
                }
            }
        }
    }

    /**
     * Three columns with 8 dp spacing both ways.
     */
    private fun setupRecyclerView() {
        mDatabind.recycler.linear(GridLayoutManager(context, 3), withdrawAdapter,false)
        mDatabind.recycler.addItemDecoration(
            GridSpacingItemDecoration(3,
            DensityUtil.dp2px(8f),
            DensityUtil.dp2px(8f), false))
        // Keeps a single selection: only the tapped item keeps isSelect. It switches extra reward
        // mode off so the next prepay reply takes the normal path, then updates the button.
        withdrawAdapter.setOnItemClickListener { _, view, position ->
            for (i in 0 until withdrawAdapter.data.size) {
                withdrawAdapter.data[i].isSelect = position == i
            }
            withdrawAdapter.notifyDataSetChanged()
            mViewModel.isExtraWithdraw.value = false
            selectedRule = withdrawAdapter.data[position]

            updateSubmitButton()
        }

    }

    /**
     * Only inside WithdrawActivity does the root get a dimmed background.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if (lifecycleActivity is WithdrawActivity) {
            mDatabind.rootLayout.setBackgroundResource(R.color.color_99000000)
        }
        mDatabind.setClick(ProxyClick())
        lifecycleActivity?.let {
            StatusBarUtils.setTransparent(it)
        }
        setupRecyclerView()
        mViewModel.prepare(requireActivity())
    }

    /**
     * Every flow returns here. Each observer updates state from a view model result and usually
     * re-enters refreshWithdrawState or requestWithdraw.
     */
    override fun createObserver() {
        mViewModel.withdrawUserInfo.observe(this) {
            userInfo = it
            mDatabind.moneyLayout.moneyText.text = it?.money?.toString()
            // After a reload, the previous selection is resolved against the new rule list. If the
            // view model returns null, the button is left untouched.
            if (selectedRule != null && userInfo?.withdrawNoteRules?.isNotEmpty() == true) {
                selectedRule = mViewModel.findMatchedRule(selectedRule, userInfo)
                if (selectedRule != null) {
                    updateSubmitButton()
                }
            }

            // After a random unlock, every random rule with a non-zero amount is marked selected.
            // selectedRule ends as the last such rule in list order.
            if (it?.refreshType == "random") {
                userInfo?.withdrawNoteRules?.iterator()?.let { iterator ->
                    while (iterator.hasNext()) {
                        val bean = iterator.next()
                        if (bean.type == "random") {
                            if (bean.money != 0.0) {
                                bean.isSelect = true
                                selectedRule = bean
                                mViewModel.selectedRuleData.value = selectedRule
                            }
                        }
                    }
                }
            }

            // needSelectDefault is reset to false here, so only one load picks the default rule.
            if (mViewModel.needSelectDefault) {
                mViewModel.needSelectDefault = false
                selectDefaultRule()
            }

            // The grid is filled last, after the selection flags were set on the same rule
            // objects.
            withdrawAdapter.setList(userInfo?.withdrawNoteRules)
        }

        // Shows the first extra reward entry with a progress bar. The block is hidden when the
        // list is null or empty.
        mViewModel.extraRewardList.observe(this) {
            if (it != null && it.isNotEmpty()) {
                mDatabind.bottomLayout.extraTaskLayout.extraTaskContainer.visibility = View.VISIBLE

                val bean = it[0]
                // A null finishNum is stored as 0 so the checks below can use !!.
                if (bean.finishNum == null) {
                    bean.finishNum = 0
                }

                mDatabind.bottomLayout.extraTaskLayout.extraTaskText.text = mViewModel.extraTaskText()

                if (bean.needNum!! > 0) {
                    val finish = if (bean.finishNum!! < 0) 0 else bean.finishNum
                    // Integer percent: finishNum 2 of needNum 5 gives 40. A negative finishNum
                    // shows 0, and needNum 0 leaves the bar unchanged.
                    mDatabind.bottomLayout.extraTaskLayout.extraTaskProgress.progress = finish!! * 100 / bean.needNum!!
                }

                // A complete task hides the progress bar and swaps the status image.
                val isComplete = bean.needNum!! > 0 && bean.needNum!! <= bean.finishNum!!

                mDatabind.bottomLayout.extraTaskLayout.extraTaskStatusImage.setImageResource(
                    if (isComplete) R.mipmap.withdraw_wait else R.mipmap.withdraw_to_finish
                )
                mDatabind.bottomLayout.extraTaskLayout.extraTaskProgress.visibility = if (isComplete) View.GONE else View.VISIBLE
            } else {
                mDatabind.bottomLayout.extraTaskLayout.extraTaskContainer.visibility = View.GONE
            }
        }

        // Any value that is not a WechatBean counts as failure. On success the name and bind flag
        // are set locally, and requestWithdraw resubmits with payType 1.
        mViewModel.wechatBindResult.observe(this) { bean ->
            when (bean) {
                is WechatBean -> {
                    userInfo?.uname = bean.nickname
                    userInfo?.bindWx = true
                    ToastHelper.showToast("微信绑定成功")
                    requestWithdraw()
                }
                else -> {
                    ToastHelper.showToast("绑定失败，请稍后再试！")
                }
            }
        }

        mViewModel.alipayBindResult.observe(this) {
            // Only code 200 counts as success. It sets bindZfb locally and re-runs
            // refreshWithdrawState.
            if (it == 200) {
                userInfo?.bindZfb = true
                ToastHelper.showToast("支付宝绑定成功")
                refreshWithdrawState()

                // Reports the time since the bind tap: a tap 4000 ms before the result reports
                // 4000. A result of 0 or less is reported as "1".
                startTimeMillis = System.currentTimeMillis() - startTimeMillis
                EventReporter.report("Alipay-cashout", "1", if (startTimeMillis <= 0) "1" else "${startTimeMillis}")
            } else {
                EventReporter.report("Alipay-cashout", "0")
                ToastHelper.showToast("支付宝绑定失败")
            }
        }

        mViewModel.withdrawResult.observe(this) {
            when (it) {
                is WithdrawResult -> {
                    // Submission is two-phase. updateSubmitButton sets prepay to "1", so the first
                    // submit is a prepay. A reply with prepay "1" switches prepay to "2" and runs
                    // refreshWithdrawState again, which submits the real withdrawal; an extra-reward
                    // withdrawal submits the extra reward itself.
                    if (it.prepay == "1") {
                        mViewModel.prepay.value = "2"
                        if (mViewModel.isExtraWithdraw.value == true) {
                            submitExtraWithdraw()
                        } else {
                            refreshWithdrawState()
                        }
                    } else {
                        if (mViewModel.isExtraWithdraw.value == true) {
                            mViewModel.isExtraWithdraw.value = false
                            showWithdrawSuccessDialog(mViewModel.extraRewardList.value?.get(0)?.money)
                        } else {
                            showWithdrawSuccessDialog(selectedRule?.money)
                        }

                        // 提示主页数据更新
                        EventBus.getDefault()
                            .post(RefreshHomeEvent(true, RefreshHomeEvent.POSITION_HOME_MAIN))
                    }
                }
                is YiDunVerifyBean -> {
                    // Captcha passed: clearing the flag lets checkBindAndVerify move on. The flow
                    // then resumes with requestWithdraw for payType 1, or with the full state
                    // check otherwise.
                    selectedRule?.isVerifyCaptcha = false
                    if (payType == 1) {
                        requestWithdraw()
                    } else {
                        refreshWithdrawState()
                    }
                }
                "random" -> {
                    ToastHelper.showToast("已解锁提现金额")
                    // Reloads with refresh type "random" so the user info observer selects the
                    // unlocked random rules.
                    mViewModel.loadWithdrawInfo(UserSession.getInstance().getUserId(), "1", "random")
                    showRandomTxUnlockedDialog()
                }
                "sign" -> {
                    // Sign unlock done: clears qdjiesuo on the rule and re-runs the check when
                    // rules exist.
                    selectedRule?.qdjiesuo = false
                    val hasRules = userInfo?.withdrawNoteRules?.isNotEmpty()
                    if (hasRules!!) {
                        refreshWithdrawState()
                    }
                }
                is RequestFailModel -> {
                    ToastHelper.showToast(it.errMsg)
                }
            }
        }

        // The list holds the token, then the access token. An empty list falls back to the phone
        // verify dialog.
        mViewModel.yiDunTokenResult.observe(this) {
            if (it.isNotEmpty()) {
                mViewModel.verifyYiDunToken(it[0], it[1])
            } else {
                mViewModel.showPhoneVerifyDialog(requireActivity())
            }
        }
        mViewModel.phoneVerifyResult.observe(this) {
            // Marks phone verification as done so checkBindAndVerify passes, then resumes the same
            // way as the captcha branch.
            this.selectedRule?.isVerifyPhone = 0
            if (payType == 1) {
                requestWithdraw()
            } else {
                refreshWithdrawState()
            }
        }

        mViewModel.showTaskDialogEvent.observe(this) {
            showTaskVideoDialog()
        }

        // Acts only when the flag becomes true and an extra reward exists. With Alipay bound it
        // submits at once. Otherwise an amount under 0.3, such as 0.2, needs Alipay binding, and
        // larger amounts go to the pay type dialog.
        mViewModel.isExtraWithdraw.observe(this) {
            if (mViewModel.extraRewardList.value?.isNotEmpty() != true || it == false) {
                return@observe
            }
            val bean = mViewModel.extraRewardList.value?.get(0)
            if (userInfo?.bindZfb == true) {
                submitExtraWithdraw()
            } else {
                if (bean?.money!! < 0.3) {
                    payType = 2
                    showPayBindDialog()
                } else {
                    showPayTypeSelectDialog(bean?.money)
                }
            }
        }
        mViewModel.showGoldEvent.observe(this) {
            showGoldDialog()
        }
        // Submits the selected rule directly as phase "2" with the current payType, skipping the
        // checks in refreshWithdrawState.
        mViewModel.prepayWithdrawEvent.observe(this){
            mViewModel.submitWithdraw(
                selectedRule?.money.toString(), selectedRule?.withdrawId.toString(),
                selectedRule?.type.toString(), "2",
                payType.toString()
            )
        }
    }

    /** Submits the extra reward (the first of the list) in the current prepay phase. */
    private fun submitExtraWithdraw() {
        val bean = mViewModel.extraRewardList.value?.get(0)
        mViewModel.submitWithdraw(
            bean?.money.toString(), bean?.withdrawId.toString(),
            bean?.type.toString(), mViewModel.prepay.value!!,
            payType.toString()
        )
    }

    /**
     * Without a preselected id the first rule is chosen. With one, rules are matched by withdrawId
     * text; if none matches, all are unselected and selectedRule keeps its earlier value. Both
     * paths end in updateSubmitButton.
     */
    private fun selectDefaultRule() {
        val info = userInfo ?: return
        if (info.withdrawNoteRules == null || info.withdrawNoteRules!!.isEmpty()) {
            return
        }

        if (TextUtils.isEmpty(selectedWithdrawId)) {
            val iterator = info.withdrawNoteRules!!.iterator()
            while (iterator.hasNext()) {
                val bean = iterator.next()
                bean.isSelect = false
            }

            info.withdrawNoteRules!![0].isSelect = true
            selectedRule = info.withdrawNoteRules!![0]
            updateSubmitButton()
        } else {
            for (bean in info.withdrawNoteRules!!) {
                if (bean.withdrawId.toString() == selectedWithdrawId) {
                    bean.isSelect = true
                    selectedRule = bean
                } else {
                    bean.isSelect = false
                }
            }
            updateSubmitButton()
        }
    }

    @EventTrack(desc = "随机金额解锁弹窗", key = "money-unlock-show", name = "money-unlock")
    fun showRandomTxUnlockedDialog() {
        val activity = lifecycleActivity ?: return

        XPopup.Builder(activity)
            .asCustom(RandomTxGoldDialog(activity, onClick = {

            }))
            .show()
    }

    /**
     * Throttled so that repeated events open a single gold dialog fragment.
     */
    private fun showGoldDialog() {
        if (ClickThrottle.check()) {
            WithdrawGoldDialogFragment.newInstance().show(requireFragmentManager(), {}.toString())
        }
    }

    /**
     * money must not be null here. A callback value of 0 leaves everything unchanged; any other
     * value becomes payType. Alipay (2) without a bound account opens binding, and other values
     * besides 1 submit with that type. WeChat (1) opens binding only when bindWx is false; a null
     * bindWx goes straight to requestWithdraw.
     */
    private fun showPayTypeSelectDialog(money: Double?) {
        val activity = lifecycleActivity ?: return
        val amount = money!!

        XPopup.Builder(activity).asCustom(WithdrawSelectPayTypeDialog(activity, amount, onItemClick = {
            if (it==0){
                return@WithdrawSelectPayTypeDialog
            }else{
                payType =it
                Log.e("devlog","payType:"+payType);
                Log.e("devlog","withdrawUserInfo?.bindZfb:"+userInfo?.bindZfb);
                if (payType ==2 && userInfo?.bindZfb == false){
                    showPayBindDialog()
                }
                else{
                    if (payType !=1){
                        requestWithdraw(payType);
                        return@WithdrawSelectPayTypeDialog
                    }
                    if (userInfo?.bindWx == false){
                        showPayBindDialog()
                    }else{
                        requestWithdraw();
                    }
                }
            }
        })).show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setRefreshTrigger(80)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // For request code 1000 the phone token is fetched. Both parts non-empty give a
        // two-element list; anything else gives an empty list, which the yiDunTokenResult observer
        // turns into the fallback dialog.
        if (requestCode == 1000){
            YiDunAuthHelper.getInstance().getPhoneToken { token, accessToken ->
                val tokenList:MutableList<String> = mutableListOf();
                when {
                    token.isNotEmpty() && accessToken.isNotEmpty() -> {
                        tokenList.add(token);
                        tokenList.add(accessToken);
                        mViewModel.yiDunTokenResult.value = tokenList;
                    }else -> {
                    mViewModel.yiDunTokenResult.value = tokenList;
                    }
                }
            }
        }
    }

}
