/*
 * Drives the red envelope rain home page by observing LiveData from RedEnvelopRainViewModel and
 * turning it into the balance display, task list, start button state and a chain of popups. Each
 * red info emission reaches refreshRedInfo, which draws the header, stores the balance, and picks
 * a dialog or button state from is_over, is_cool, shengYuTimes and cooling_duration;
 * updateTaskGuide then marks at most one task. A withdrawal begins when getWithdrawInfo emits and
 * goes through submitWithdrawZfb or submitWithdrawWx, both gated by handleVerification. When a
 * captcha or phone check finishes, the withdrawResult or phoneVerifyResult observers clear the
 * matching flag and resubmit along the path that the shared payType field selects. initView must
 * run before clickRedFallStart, because it assigns redRainLauncher.
 */
package com.garrilix.jxjb.redenveloprain.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import com.garrilix.ad.msdk.presenter.AdPresenter
import com.garrilix.answer.mvvm.ui.dialog.WithdrawSelectPayTypeDialog
import com.garrilix.common.SignInHelper
import com.garrilix.common.auth.yidun.YiDunHelper
import com.garrilix.common.bean.RequestFailModel
import com.garrilix.common.bean.YiDunVerifyBean
import com.garrilix.common.bean.walk.HomeViewPageEvent
import com.garrilix.common.bean.walk.TabBean
import com.garrilix.common.bean.walk.WithdrawResult
import com.garrilix.common.dialog.PayBindDialog
import com.garrilix.common.event.TabSwitchEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.common.utils.DateUtil
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.jxjb.redenveloprain.adapter.RedTaskItemAdapter
import com.garrilix.jxjb.redenveloprain.viewmodel.RedEnvelopRainViewModel
import com.garrilix.jxjb.ui.dialog.BaiMoneyOverDialog
import com.garrilix.jxjb.ui.dialog.RedActivityFinishDialog
import com.garrilix.jxjb.ui.dialog.RedCountConsumeFinishDialog
import com.garrilix.jxjb.ui.dialog.RedEnvelopRainCheckDialog
import com.garrilix.jxjb.ui.dialog.RedEnvelopRainFirstDialog
import com.garrilix.jxjb.ui.dialog.RedEnvelopRainOpenedDialog
import com.garrilix.jxjb.ui.dialog.RedWithdrawDialog
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.mvvm.ext.linear
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.walk.R
import com.garrilix.walk.databinding.FragmentRedEnvelopRainBinding
import com.garrilix.walk.home.activity.NewWithDrawDataActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import org.greenrobot.eventbus.EventBus
import unnamed.EventReporter
import unnamed.EventTrack
import unnamed.ImageLoader
import unnamed.SpHelper
import unnamed.StatusBarUtils
import unnamed.setViewHeight
import kotlin.math.max

/**
 * @desc 红包雨首页
 */
class RedEnvelopRainFragment : BaseVmDbFragment<RedEnvelopRainViewModel, FragmentRedEnvelopRainBinding>() {

    /**
     * One builder is reused for the "cash left" text. It is created in initView, and
     * refreshRedInfo clears and refills it on every render, so it stays null and draws nothing
     * before initView.
     */
    private var cashLeftText: SpannableStringBuilder? = null
    /**
     * Shared route selector: 1 sends verification retries to submitWithdrawWx and any other value
     * to submitWithdrawZfb. The submit methods, the pay type picker, the check dialog callback and
     * showPayBindDialog all overwrite it.
     */
    var payType = 2
    /**
     * Only showUnSignOpenedDialog sets this, and a red info emission with updateType 1 dismisses
     * it. Outside code can read it but not assign it.
     */
    var currentPopup: BasePopupView? = null
        private set
    private val taskAdapter: RedTaskItemAdapter by lazy { RedTaskItemAdapter() }
    private val signInHelper: SignInHelper by lazy { SignInHelper.getInstance() }
    private var moneyAnimator: ValueAnimator? = null
    /**
     * Holds only the BaiMoneyOverDialog instance, so it can be dismissed on a tab switch, when the
     * page becomes invisible, and before a new one is shown.
     */
    private var moneyOverPopup: BasePopupView? = null
    private var startTime: Long = 0
    /**
     * Assigned in initView. clickRedFallStart reads it, so a click that came before initView would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var redRainLauncher: ActivityResultLauncher<Intent>

    override fun createObserver() {
        mViewModel.observeTimer().observe(this) {
        }
        // Every withdraw info emission starts a withdrawal attempt. submitWithdrawZfb then chooses
        // between the picker, verification and a direct submit.
        mViewModel.getWithdrawInfo().observe(this) {
            submitWithdrawZfb()
        }
        // updateType 1 only swaps the opened dialog for the check dialog with pay type 2. Any
        // other value refreshes the tasks and the next time, then renders everything.
        mViewModel.getRedInfo().observe(this) {
            val updateType = it.updateType
            if (updateType == 1) {
                currentPopup?.dismiss()
                showOpenedCheckDialog(2)
            } else {
                // A null or empty task list leaves the adapter's previous tasks in place, and
                // updateTaskGuide still runs over them.
                if (!it.renwu.isNullOrEmpty()) {
                    taskAdapter.setList(it.renwu)
                }
                // nextTime must be non-null on this path, or the !! throws. Only positive values
                // go to the view model.
                if (it.nextTime!! > 0) {
                    mViewModel.setNextTime(it.nextTime!!)
                }
                // Called after setList so that updateTaskGuide, which refreshRedInfo may call,
                // sees the new tasks. It reads getRedInfo().value, which is this emission.
                refreshRedInfo()
            }
        }
        mViewModel.observeExpireText().observe(this) {
            mDatabind.tvAccountExpire.text = "(账户金额将于${it}后失效)"
        }
        // "-1" marks the end of the cooldown, and only this branch turns the start button back on
        // after refreshRedInfo disabled it. Any other string, such as a countdown, is shown as the
        // button text.
        mViewModel.observeCoolDown().observe(this) {
            val isOver = it == "-1"
            if (isOver) {
                mDatabind.btnStart.isEnabled = true
                mDatabind.btnStart.setBackgroundResource(R.mipmap.red_home_submit)
                mDatabind.btnStart.text = "开启红包雨"
                mDatabind.ivArrow.visibility = View.VISIBLE
                updateTaskGuide(false)
            } else {
                mDatabind.btnStart.text = it
                mDatabind.ivArrow.visibility = View.GONE
            }
        }
        // Any emission resets the count to 0 and shows the "+1 chance" toast.
        mViewModel.observeRainCount().observe(this) {
            mViewModel.setRedRainCount(0)
            ToastHelper.showToast("恭喜获得\n红包雨次数+1")
        }
        // Only true triggers the switch. The money-over popup is closed first, then a
        // TabSwitchEvent carrying a TabBean with id 19 is posted.
        mViewModel.observeTabSwitch().observe(this) {
            if (it) {
                moneyOverPopup?.dismiss()
                val tabBean = TabBean()
                tabBean.id = 19
                EventBus.getDefault().post(TabSwitchEvent(null, tabBean))
            }
        }
        initWithdrawObserver()
    }

    private fun initWithdrawObserver() {
        mViewModel.observeStart().observe(this) {
        }
        mViewModel.observeMoney().observe(this) {
        }
        // withdrawResult carries one of three types. WithdrawResult opens the success dialog.
        // YiDunVerifyBean means the captcha passed, so isVerifyCaptcha is cleared before
        // resubmitting; otherwise handleVerification would start the captcha again.
        // RequestFailModel only shows its message.
        mViewModel.withdrawResult.observe(this) {
            val value = mViewModel.getWithdrawInfo().value
            if (it is WithdrawResult) {
                showCoinFinishWithdrawDialog()
            } else if (it is YiDunVerifyBean) {
                value?.isVerifyCaptcha = false
                if (payType == 1) {
                    submitWithdrawWx()
                } else {
                    submitWithdrawZfb()
                }
            } else if (it is RequestFailModel) {
                ToastHelper.showToast(it.errMsg)
            }
        }
        // The list is either [validate, message] from onRequestPermissionsResult or empty. An
        // empty list falls back to the phone verification dialog instead of token checking.
        mViewModel.yiDunTokenResult.observe(this) {
            if (it.isNotEmpty()) {
                mViewModel.verifyYiDunToken(it[0], it[1])
            } else {
                mViewModel.showPhoneVerifyDialog(requireActivity())
            }
        }
        // Any phone verification result clears isVerifyPhone so that handleVerification lets the
        // resubmit through. payType picks the submit path.
        mViewModel.phoneVerifyResult.observe(this) {
            val value = mViewModel.getWithdrawInfo().value
            value?.isVerifyPhone = false
            if (payType == 1) {
                submitWithdrawWx()
            } else {
                submitWithdrawZfb()
            }
        }
    }

    /**
     * Sets the data binding click handler, fits the status bar spacer to the status bar height,
     * initialises the view model and the task list, and registers the rain launcher.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.click = ProxyClick()
        lifecycleActivity?.let {
            StatusBarUtils.setTransparent(it)
            mDatabind.flStatusBar.setViewHeight(
                StatusBarUtils.getStatusBarHeight(lifecycleActivity)
            )
        }
        mViewModel.init(requireActivity())
        initAdapter()
        // Must be registered here, while the fragment is being created, as AndroidX requires.
        // Whatever the result code, returning from the rain page reloads all data and resets the
        // rain count.
        redRainLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            mViewModel.refreshAll()
            mViewModel.setRedRainCount(0)
        }
        cashLeftText = SpannableStringBuilder()
    }

    /**
     * Any click on an item's item_action_tv does the same thing whatever its position: it scrolls
     * to the last task and restarts the start point animation.
     */
    private fun initAdapter() {
        mDatabind.recycler.linear(
            LinearLayoutManager(context),
            taskAdapter,
        )
        taskAdapter.addChildClickViewIds(R.id.item_action_tv)
        taskAdapter.setOnItemChildClickListener { adapter, view, position ->
            ProxyClick().scrollToLastAndReset()
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_red_envelop_rain
    }

    /**
     * Shows the ad of position 10019 when the page is entered and the stored enter date is missing or expired.
     */
    private fun showEnterRedHomeAd() {
        // Shows the ad when the stored enter date is empty or `DateUtil.isMarkedToday(60)` fails.
        // The current date is stored after each showing.
        if (!DateUtil.isMarkedToday(60) || TextUtils.isEmpty(SpHelper.getString("KEY_ENTER_RED_HOME", ""))) {
            AdPresenter.getInstance(lifecycleActivity).showAd(lifecycleActivity, 10019)
            SpHelper.putString("KEY_ENTER_RED_HOME", DateUtil.getCurrentDate())
        }
    }

    /**
     * If isZf is true, it submits with payType 2 unless a verification has just been started.
     * Otherwise it opens the pay type picker with the money value, and the !! throws if there is
     * no withdraw info.
     */
    private fun submitWithdrawZfb() {
        val value = mViewModel.getWithdrawInfo().value
        if (value?.isZf == true) {
            if (!handleVerification()) {
                payType = 2
                mViewModel.submitWithdraw(
                    value.money.toString(),
                    value.tid.toString(),
                    value.type.toString(),
                    "2",
                    payType.toString(),
                )
            }
        } else {
            showPayTypeSelectDialog(value?.money!!.toDouble())
        }
    }

    /**
     * payType is set to 1 only once no verification is pending, so a captcha or phone check
     * started here leaves the previous payType for the retry.
     */
    private fun submitWithdrawWx() {
        if (!handleVerification()) {
            payType = 1
            val value = mViewModel.getWithdrawInfo().value
            mViewModel.submitWithdraw(
                value?.money.toString(),
                value?.tid.toString(),
                value?.type.toString(),
                "2",
                payType.toString(),
            )
        }
    }

    private fun handleVerification(): Boolean {
        // The captcha takes priority over the phone check. A true result means a verification was
        // started and the caller must not submit. The submit resumes from the `withdrawResult` or
        // `phoneVerifyResult` observers.
        var verificationStarted = false
        val value = mViewModel.getWithdrawInfo().value
        if (value?.isVerifyCaptcha == true) {
            mViewModel.showCaptcha(requireActivity(), value.captchaId, value.verifyMode)
            verificationStarted = true
        } else if (value?.isVerifyPhone == true) {
            mViewModel.startPhoneVerify(requireActivity())
            verificationStarted = true
        }
        return verificationStarted
    }

    /**
     * The picker's callback stores the chosen type. If that type is known to be unbound (isZf
     * false for 2, isWx false for 1), it shows the bind dialog. A null flag does not count as
     * false, so null withdraw info goes on to submit.
     */
    private fun showPayTypeSelectDialog(money: Double?) {
        lifecycleActivity?.let { activity ->
            val builder = XPopup.Builder(activity)
            val dialog = WithdrawSelectPayTypeDialog(activity, money!!) {
                payType = it
                val value = mViewModel.getWithdrawInfo().value
                if ((payType == 2 && value?.isZf == false) || (payType == 1 && value?.isWx == false)) {
                    showPayBindDialog()
                    return@WithdrawSelectPayTypeDialog
                }
                submitWithdrawWx()
            }
            builder.asCustom(dialog)
            dialog.show()
        }
    }

    /**
     * The reporter is released before the base class tears the view down.
     */
    override fun onDestroyView() {
        EventReporter.release()
        super.onDestroyView()
    }

    /**
     * Counts from `from` to `to` with an accelerating interpolator, formatting each frame to the
     * larger number of decimals in the two values' string forms. Example: from 1.5 and to 2.25
     * give 1 and 2 decimals, so the format is "%1$01.2f" and frames read "1.50" … "2.25".
     */
    private fun animateMoneyText(animTv: TextView, from: Float, to: Number, duration: Long) {
        val fromStr = from.toString()
        val toStr = to.toString()
        val fromHasDot = fromStr.contains(".")
        val toHasDot = toStr.contains(".")
        val fromDecimals = if (fromHasDot) fromStr.substring(fromStr.indexOf(".") + 1).length else 0
        val toDecimals = if (toHasDot) toStr.substring(toStr.indexOf(".") + 1).length else 0

        val maxDecimalsCount = max(fromDecimals, toDecimals)

        // The new animator replaces the field, so the update listener cancels only the latest run.
        moneyAnimator = ValueAnimator.ofFloat(from, to.toFloat()).setDuration(duration)
        // With no decimals on either side the precision is "0", giving a whole number format such
        // as "%1$01.0f".
        val formatStr = "%1$01." + (if (maxDecimalsCount > 0) {
            maxDecimalsCount.toString()
        } else {
            "0"
        }) + "f"
        moneyAnimator?.interpolator = AccelerateInterpolator()
        moneyAnimator?.addUpdateListener {
            animTv.text =
                String.format(formatStr, it.animatedValue)
            // Cancels as soon as the shown text equals `to` as a string. Example: to = 2.25 stops
            // once a frame reads "2.25".
            if (to.toString() == animTv.text.toString()) {
                moneyAnimator?.cancel()
            }
        }
        moneyAnimator?.start()
    }

    /**
     * Returns without doing anything when no red info has arrived yet.
     */
    private fun refreshRedInfo() {
        val value = mViewModel.getRedInfo().value ?: return
        // The animation plays only when a stored positive balance exists and the new balance is
        // larger. Example: stored 1.2 and new 1.5 animate, while a first visit with stored 0 just
        // sets the text.
        val lastMoney = SpHelper.getFloat("cur_money", 0.0f)
        val newMoney = value.red?.toFloatOrNull() ?: 0.0f
        if (lastMoney > 0 && newMoney > lastMoney) {
            animateMoneyText(mDatabind.moneyTv, lastMoney, newMoney, 1000)
        }
        // The Zfb icon shows when is_zf is true or when both flags are false. The Wx icon shows
        // only when is_zf is not true and is_wx is true. Other null combinations keep the current
        // icon.
        if (value.is_zf == true) {
            mDatabind.tvWithdraw.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.red_home_zfb_small,
                0,
                0,
                0
            )
        } else if (value.is_zf == false && value.is_wx == false) {
            mDatabind.tvWithdraw.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.red_home_zfb_small,
                0,
                0,
                0
            )
        } else if (value.is_wx == true) {
            mDatabind.tvWithdraw.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.red_home_wx_small,
                0,
                0,
                0
            )
        }
        // user_pic and wt_gold must be non-null here, or the !! calls throw.
        ImageLoader.load(context, value.user_pic!!, mDatabind.avatarIv)
        mDatabind.tvUserName.text = value.user_name
        mDatabind.tvWtGoldTag.visibility =
            if (value.wt_gold!! > 0) View.VISIBLE else View.GONE
        mDatabind.tvWtGoldTag.text = "+" + value.wt_gold + "金币"
        // lastIndexOf picks the trailing cha number, not an earlier digit. Example: cha = 1 gives
        // "离提现100元仅差1元", where "1" also occurs inside "100", but the last match is the cha value,
        // so only it turns red.
        val cashStr = "离提现100元仅差${value.cha}元"
        val startIndex = cashStr.lastIndexOf(value.cha.toString())
        cashLeftText?.clear()
        cashLeftText?.append(cashStr)
        cashLeftText?.setSpan(
            ForegroundColorSpan(Color.parseColor("#FC131B")),
            startIndex,
            startIndex + value.cha.toString().length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        mDatabind.tvCashLeft.text = cashLeftText
        mDatabind.moneyTv.text = value.red
        mDatabind.tvRemain.text = "剩余${value.shengYuTimes}次机会"
        // The stored balance is the baseline for the next render's animation check. A missing or
        // non-numeric red value stores 0, which turns that animation off.
        SpHelper.putFloat("cur_money", value.red?.toFloatOrNull() ?: 0.0f)
        // is_over takes priority over is_cool. Values 1 to 3 each show a one-time dialog, guarded
        // by its own preference flag, and later fall back to the first dialog or onAllFinish.
        // These branches leave the start button unchanged.
        if (value.is_over == 1) {
            val isFirstShow =
                SpHelper.getBoolean("is_first_show_consume_finish_dialog", true)
            if (isFirstShow) {//第一次弹出提示弹窗
                SpHelper.putBoolean("is_first_show_consume_finish_dialog", false)
                showRedCountConsumeFinishDialog()
            } else {
                showUnSignFirstDialog()
            }
        } else if (value.is_over == 2) {
            val isFirstShow =
                SpHelper.getBoolean("is_first_all_finish_dialog", true)
            if (isFirstShow) {//第一次弹出提示弹窗
                SpHelper.putBoolean("is_first_all_finish_dialog", false)
                showBaiMoneyOverDialog()
            } else {
                mViewModel.onAllFinish()
            }
        } else if (value.is_over == 3) {
            val isFirstShow =
                SpHelper.getBoolean("is_first_show_finish_dialog", true)
            if (isFirstShow) {//第一次弹出提示弹窗
                SpHelper.putBoolean("is_first_show_finish_dialog", false)
                showRedActivityFinishDialog()
            } else {
                showUnSignFirstDialog()
            }
        } else if (value.is_cool == 1) {
            // Cooling state: the button is disabled and the task guide shown. The countdown starts
            // only for a positive duration, and the !! throws if cooling_duration is null.
            mDatabind.btnStart.isEnabled = false
            mDatabind.btnStart.setBackgroundResource(R.mipmap.red_home_gray)
            mDatabind.ivArrow.visibility = View.GONE
            updateTaskGuide(true)
            val coolDown = value.cooling_duration!!
            if (coolDown > 0) {
                mViewModel.startCooling(coolDown * 1L)
            }
        } else {
            // A null or non-numeric shengYuTimes counts as 0. Running out of chances disables the
            // button and returns before any cooldown handling.
            if ((value.shengYuTimes?.toIntOrNull() ?: 0) == 0) {
                mDatabind.btnStart.isEnabled = false
                mDatabind.btnStart.setBackgroundResource(R.mipmap.red_home_gray)
                mDatabind.ivArrow.visibility = View.GONE
                mDatabind.btnStart.text = "完成任务后可玩"
                updateTaskGuide(true)
                return
            }
            // A negative cooling_duration means there is no cooldown and the button is enabled.
            // Zero or more disables it and starts cooling, including startCooling(0).
            val coolDown = value.cooling_duration!!
            mDatabind.btnStart.isEnabled = coolDown < 0
            mDatabind.ivArrow.visibility = if (coolDown < 0) View.VISIBLE else View.GONE
            mDatabind.btnStart.setBackgroundResource(if (coolDown < 0) R.mipmap.red_home_submit else R.mipmap.red_home_gray)
            if (coolDown < 0) {//未在冷却状态
                // Cancels any running timer so an old countdown cannot overwrite the button text
                // that was just set.
                mViewModel.getTimer()?.cancel()
                mDatabind.btnStart.text = "开启红包雨"
                updateTaskGuide(false)
            } else {
                mViewModel.startCooling(coolDown * 1L)
                updateTaskGuide(true)
            }
        }
    }

    /**
     * With isGuiding false every task's guide flag is cleared. Otherwise exactly one task at most
     * is flagged. Example: statuses ["0","1","1"] guide index 1, and ["2","0","0"] guide index 1
     * as well. The adapter is always refreshed at the end.
     */
    private fun updateTaskGuide(isGuiding: Boolean) {
        var hasStart = false
        for (item in taskAdapter.data) {
            if (item.status == "1") {
                hasStart = true
            }
        }
        // Stays -1 when no task matches, which skips the scroll.
        var shouldBeGuideIndex = -1
        var shouldGet = true
        // Guide the first task with status "1" if there is one, otherwise the first task with status "0"
        for (index in 0 until taskAdapter.data.size) {
            val item = taskAdapter.data[index]
            if (!isGuiding) {
                item.showGuide = false
                continue
            }
            if (hasStart) {
                item.showGuide = false
                if (!shouldGet || item.status != "1") {
                    continue
                }
                item.showGuide = true
            } else {
                item.showGuide = false
                if (!shouldGet || item.status != "0") {
                    continue
                }
                item.showGuide = true
            }
            // After the first match, shouldGet blocks any further task from being flagged.
            shouldGet = false
            shouldBeGuideIndex = index
        }
        if (shouldBeGuideIndex != -1) {
            mDatabind.recycler.smoothScrollToPosition(shouldBeGuideIndex)
        }
        taskAdapter.notifyDataSetChanged()
    }

    /**
     * For requestCode 1000 the captcha starts after the permission result. It emits [validate,
     * message] when both are non-empty and an empty list otherwise, and the yiDunTokenResult
     * observer handles both.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1000) {
            YiDunHelper.getInstance().startCaptcha { validate, message ->
                val captchaList: MutableList<String> = mutableListOf()
                if (validate.isNotEmpty() && message.isNotEmpty()) {
                    captchaList.add(validate)
                    captchaList.add(message)
                    mViewModel.yiDunTokenResult.value = captchaList
                } else {
                    mViewModel.yiDunTokenResult.value = captchaList
                }
            }
        }
    }

    /**
     * On becoming visible, the status bar is reapplied and the data, rain count and timer are
     * refreshed. On hiding, only the money-over popup is closed.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            StatusBarUtils.setTransparent(lifecycleActivity)
            mViewModel.refreshAll()
            mViewModel.setRedRainCount(0)
            mViewModel.refreshTimer()
        } else {
            moneyOverPopup?.dismiss()
        }
    }

    /**
     * Records that the sign-in guide was shown, then shows the first dialog. Its callback moves on
     * to the opened dialog.
     */
    @EventTrack(desc = "恭喜获得支付宝红包", key = "redpacketrain-fistenroll-show", name = "redpacketrain-firstenroll")
    private fun showUnSignFirstDialog() {
        SpHelper.putBoolean("is_red_sign_in_guide", true)
        lifecycleActivity?.let { activity ->
            val builder = XPopup.Builder(activity)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(true)
            val dialog = RedEnvelopRainFirstDialog(activity) {
                showUnSignOpenedDialog()
            }
            builder.asCustom(dialog)
            dialog.show()
        }
    }

    /**
     * The opened dialog is kept in currentPopup so that an updateType 1 emission can replace it.
     * Its callback value becomes the check dialog's pay type.
     */
    @EventTrack(desc = "去提现弹窗", key = "redpacketrain-fistenroll-show", name = "redpacketrain-firstenroll")
    private fun showUnSignOpenedDialog() {
        lifecycleActivity?.let { activity ->
            val builder = XPopup.Builder(activity)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(true)
            val dialog = RedEnvelopRainOpenedDialog(activity) {
                showOpenedCheckDialog(it)
            }
            builder.asCustom(dialog)
            dialog.show()
            currentPopup = dialog
        }
    }

    /**
     * The parameter shadows the field, and the dialog's callback copies it into the field through
     * this.payType. The dialog cannot be closed by back or by an outside touch.
     */
    private fun showOpenedCheckDialog(payType: Int) {
        lifecycleActivity?.let { activity ->
            val builder = XPopup.Builder(activity)
            builder.dismissOnBackPressed(false)
            builder.dismissOnTouchOutside(false)
            val dialog = RedEnvelopRainCheckDialog(activity, payType) {
                this.payType = payType
            }
            builder.asCustom(dialog)
            dialog.show()
        }
    }

    /**
     * The bind dialog's retry reads payType when it runs. Type 1 resubmits through
     * submitWithdrawWx, and any other type forces isZf so that submitWithdrawZfb skips the picker.
     */
    @EventTrack(desc = "打款失败弹窗展示次数", key = "txjl-popup-show", name = "redpacketrain-rewarding")
    fun showPayBindDialog() {
        lifecycleActivity?.let { activity ->
            val builder = XPopup.Builder(activity)
            val dialog = PayBindDialog(activity, payType, {
                if (payType == 1) {
                    submitWithdrawWx()
                } else {
                    // Alipay is bound now, so the retry submits instead of opening the picker again.
                    mViewModel.getWithdrawInfo().value?.isZf = true
                    submitWithdrawZfb()
                }
            })
            builder.asCustom(dialog)
            dialog.show()
        }
    }

    /**
     * Callback 0 posts the home main page event, and any other value leads to the first dialog.
     */
    private fun showRedActivityFinishDialog() {
        val activity = lifecycleActivity ?: return
        val popupView = XPopup.Builder(activity)
        popupView.dismissOnBackPressed(false)
        popupView.dismissOnTouchOutside(false)
        val dialog = RedActivityFinishDialog(activity) {
            if (it == 0) {
                EventBus.getDefault().post(HomeViewPageEvent(HomeViewPageEvent.HOME_MAIN_PAGE))
            } else {
                showUnSignFirstDialog()
            }
        }
        popupView.asCustom(dialog)
        dialog.show()
    }

    /**
     * Shown after a successful withdrawal. Choice 0 finishes the host activity, and any other
     * choice opens kefu_url in a web view.
     */
    private fun showCoinFinishWithdrawDialog() {
        val activity = lifecycleActivity ?: return
        val popup = XPopup.Builder(activity)
        popup.dismissOnBackPressed(false)
        popup.dismissOnTouchOutside(false)
        val dialog = RedWithdrawDialog(activity, payType) {
            if (it == 0) {
                lifecycleActivity?.finish()
            } else {
                val info = mViewModel.getRedInfo().value
                WebViewActivity.start(context, info?.kefu_url, "客服", false)
            }
        }
        popup.asCustom(dialog)
        dialog.show()
    }

    /**
     * Uses the same callback contract as showRedActivityFinishDialog: 0 goes home, and anything
     * else opens the first dialog.
     */
    private fun showRedCountConsumeFinishDialog() {
        val activity = lifecycleActivity ?: return
        val popupView = XPopup.Builder(activity)
        popupView.dismissOnBackPressed(false)
        popupView.dismissOnTouchOutside(false)
        val dialog = RedCountConsumeFinishDialog(activity) {
            if (it == 0) {
                EventBus.getDefault().post(HomeViewPageEvent(HomeViewPageEvent.HOME_MAIN_PAGE))
            } else {
                showUnSignFirstDialog()
            }
        }
        popupView.asCustom(dialog)
        dialog.show()
    }

    /**
     * A popup that is still showing is dismissed before a new one is stored, so moneyOverPopup
     * always refers to the latest dialog. Its callback ends the whole activity through
     * onAllFinish.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    private fun showBaiMoneyOverDialog() {
        if (lifecycleActivity == null) {
            return
        }
        if (moneyOverPopup?.isShow == true) {
            moneyOverPopup?.dismiss()
        }
        val builder = XPopup.Builder(lifecycleActivity)
        val dialog = BaiMoneyOverDialog(lifecycleActivity!!) {
            mViewModel.onAllFinish()
        }
        builder.asCustom(dialog)
        moneyOverPopup = dialog
        dialog.show()
    }

    /**
     * Holds no state of its own, so the extra instance that initAdapter creates acts exactly like
     * the one bound in initView.
     */
    inner class ProxyClick() {

        /**
         * ClickThrottle.check returning false drops the click. Otherwise the rules page opens with
         * gz_url.
         */
        fun openRuleWebView() {
            if (!ClickThrottle.check()) {
                return
            }
            val info = mViewModel.getRedInfo().value
            WebViewActivity.start(context, info?.gz_url, "规则", false)
        }

        /**
         * The rule link comes from the view model's current value and may be null.
         */
        fun openWithdrawDetail() {
            if (!ClickThrottle.check()) {
                return
            }
            startActivity(
                Intent(
                    lifecycleActivity,
                    NewWithDrawDataActivity::class.java
                ).putExtras(bundleOf("ruleLink" to mViewModel.getRuleLink().value))
            )
        }

        /**
         * A balance of exactly 100 calls showFullRed. Otherwise cha_gold of 100 or more shows the
         * shortfall in yuan (cha), and a smaller cha_gold shows gold. Example: cha_gold 40 shows
         * "还差40金币可以提现". The !! throws when info or cha_gold is null.
         */
        fun showWithdrawHint() {
            val info = mViewModel.getRedInfo().value
            val red = info?.red?.toFloatOrNull() ?: 0.0f
            if (red == 100f) {
                mViewModel.showFullRed()
            } else {
                if (info?.cha_gold!! >= 100) {
                    ToastHelper.showToast("还差${info.cha}元可以提现")
                } else {
                    ToastHelper.showToast("还差${info.cha_gold}金币可以提现")
                }
            }
        }

        /**
         * Does nothing on an empty list. Otherwise it scrolls to the last task and restarts the
         * start point animation from frame 0.
         */
        fun scrollToLastAndReset() {
            if (taskAdapter.data.size > 0) {
                mDatabind.recycler.smoothScrollToPosition(taskAdapter.data.size - 1)
                mDatabind.clickRedFallStartPoint.start()
                mDatabind.clickRedFallStartPoint.setFrame(0)
            }
        }

        fun showRemainGoldToast() {
            ToastHelper.showToast(
                "还差${
                    mViewModel.getRedInfo().value?.wt_gold_cha
                }金币可兑换0.01元"
            )
        }

        /**
         * Launches the falling fragment through redRainLauncher, so returning triggers the refresh
         * registered in initView.
         */
        fun clickRedFallStart() {
            if (!ClickThrottle.check()) {
                return
            }
            BaseReplaceFragmentActivity.startForResult(RedEnvelopRainFallingFragment(), lifecycleActivity, redRainLauncher)
        }
    }


}
