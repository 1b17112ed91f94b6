/*
 * Shows a centered popup with a bottom ad and a countdown that closes it on its own. onCreate
 * binds the layout and places the ad, and onShow starts the timer. The timer counts down the
 * configured number of seconds and updates the label once a second. When the timer finishes, or
 * the skip handler calls onFinish directly, the popup dismisses and closeListener runs. The timer
 * field is the state the countdown, the skip handler and stopCountdown all use.
 */
package com.garrilix.answer.mvvm.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.os.CountDownTimer
import androidx.databinding.DataBindingUtil
import com.garrilix.answer.R
import com.garrilix.answer.databinding.DialogFinalPassFailBinding
import com.garrilix.answer.mvvm.ui.dialog.base.BaseCenterPopup
import com.garrilix.common.bean.qcjb.BottomADParam
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import unnamed.AppConfigHolder

@SuppressLint("ViewConstructor")
class FinalPassFailDialog(
    mActivity: Activity,
    private val closeListener: () -> Unit,
) : BaseCenterPopup(mActivity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_final_pass_fail

    private var binding: DialogFinalPassFailBinding? = null
    /**
     * The running countdown, or null when none is running; onSkip and stopCountdown both reach it
     * here.
     */
    private var timer: CountDownTimer? = null

    override fun onShow() {
        super.onShow()
        // The countdown restarts on every show, and startAutoJumpCountdown cancels any earlier
        // timer first.
        startAutoJumpCountdown()
    }

    override fun onCreate() {
        super.onCreate()
        binding = DataBindingUtil.bind(popupImplView)
        binding?.clickProxy = FinalPassFailClickProxy()
        showBottomAd(
            binding?.adContainer, BottomADParam(true, "千元闯关已结束弹窗底部", "")
        )

    }


    inner class FinalPassFailClickProxy {
        fun onSkip() {
            // Calling onFinish by hand runs the same dismiss-and-close path as a natural finish;
            // stopCountdown inside it cancels the timer so it cannot finish a second time.
            timer?.onFinish()
        }

    }

    /**
     * 开始自动关闭倒计时
     */
    @SuppressLint("SetTextI18n")
    private fun startAutoJumpCountdown() {
        // The config holds seconds; for example, 5 becomes 5000 ms, and the label starts as
        // "5S后自动跳转".
        val countdownMs =
            AppConfigHolder.appConfig.auto_jump_time * 1000L

        // With zero or a negative value, no label is shown and no timer is created.
        if (countdownMs <= 0) {
            return
        }

        binding?.countdownText?.apply {
            text = "${countdownMs / 1000}S后自动跳转"
        }?.visible()

        stopCountdown() // 防止多次启动

        timer = object : CountDownTimer(countdownMs, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (isDismiss) return // Dialog 已关闭，停止更新
                // Integer division truncates, so 4999 ms remaining shows as 4.
                binding?.countdownText?.text = "${millisUntilFinished / 1000}S后自动跳转"
            }

            override fun onFinish() {

                if (isDismiss) return // Dialog 已关闭，停止后续操作
                binding?.countdownText?.gone()

                // The timer is cancelled before dismissing, so a skip followed by the real finish
                // cannot call closeListener twice.
                stopCountdown()

                dismiss()
                closeListener.invoke()
            }
        }.apply {
            start()
        }
    }

    /**
     * 停止倒计时，释放资源
     */
    private fun stopCountdown() {
        timer?.cancel()
        timer = null
    }

}
