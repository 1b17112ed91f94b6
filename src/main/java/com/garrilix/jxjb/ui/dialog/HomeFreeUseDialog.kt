/*
 * A centered popup that dims the screen behind it, shows a bottom ad and reports how it ended
 * through callback: 0 when the close icon is tapped, 1 when the video-unlock button is tapped or
 * the auto-claim countdown ends, and 2 when the timeout countdown ends. onCreate binds the view,
 * wires both click listeners, then starts both timers. Every ending path cancels both timers and
 * dismisses before invoking callback, so the other countdown cannot also report.
 */
package com.garrilix.jxjb.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.garrilix.answer.mvvm.ui.dialog.base.BaseCenterPopup
import com.garrilix.common.bean.qcjb.BottomADParam
import com.garrilix.walk.R
import com.garrilix.walk.databinding.DialogHomeFreeUseBinding
import unnamed.AppConfigHolder
import com.garrilix.common.utils.TimeFormatUtil
import unnamed.EventTrack

@SuppressLint("ViewConstructor")
class HomeFreeUseDialog(
    activity: Activity,
    private val timeoutSeconds: Long,
    private val callback: ((Int) -> Unit)
) : BaseCenterPopup(activity) {



    /**
     * Stays null until onCreate binds the inflated view, which is why the timer ticks reach the
     * text views through safe calls.
     */
    var binding: DialogHomeFreeUseBinding? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_home_free_use

    @EventTrack(key = "NUWelfare-show",name = "NUWelfare",desc = "展示次数")
    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()

        // Sets the window's dim amount to 70% and turns on FLAG_DIM_BEHIND so the dimming actually
        // applies.
        if (dialog != null) {
            val window = dialog?.window
            val params = if (dialog != null && window != null) {
                window.attributes
            } else {
                null
            }
            params!!.dimAmount = 0.7f
            dialog?.window?.attributes = params
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        binding = DataBindingUtil.bind(popupImplView)
        binding?.run {
            adLayout.visibility = View.VISIBLE
            showBottomAd(adLayout, BottomADParam(true, "新人福利弹窗", ""))
            //关闭
            ivClose.setOnClickListener(DismissClickListener(this@HomeFreeUseDialog))
            //广告解锁
            btnAdUnlock.setOnClickListener(VideoUnlockClickListener(this@HomeFreeUseDialog))
        }
        // Both countdowns run at the same time, and whichever finishes first ends the dialog.
        startTimeoutTimer()
        startAutoJumpTimer()
    }


    //超时关闭
    var timer: CountDownTimer? = null
    fun startTimeoutTimer() {
        // The timeout is converted to milliseconds with one-second ticks. For example, 30 seconds
        // becomes 30000 ms, and a tick at 29500 ms left shows 29 through integer division.
        val millis = timeoutSeconds * 1000L
        timer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                binding?.tvCloseTips?.text = TimeFormatUtil.formatSeconds(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                timer?.cancel()
                autoTimer?.cancel()
                dismiss()
                callback.invoke(2)
            }
        }
        timer?.start()
    }

    //自动领取
    var autoTimer: CountDownTimer? = null
    private fun startAutoJumpTimer() {
        val autoJumpTime = AppConfigHolder.appConfig.auto_jump_time
        // A configured value of zero or less disables auto-claim, leaving only the taps and the
        // timeout to close the dialog.
        if (autoJumpTime <= 0) return

        autoTimer = object : CountDownTimer(autoJumpTime * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows the whole seconds left before the dialog claims automatically with code 1.
                binding?.tvAutoUnlock?.text = "${millisUntilFinished / 1000}后自动领取"
            }

            override fun onFinish() {
                autoTimer?.cancel()
                timer?.cancel()
                dismiss()
                callback.invoke(1)
            }
        }
        autoTimer?.start()
    }


    //点击关闭
    private class DismissClickListener(private val dialog: HomeFreeUseDialog) :
        View.OnClickListener {
        @EventTrack(key = "NUWelfare-click",name = "NUWelfare",desc = "点击关闭的次数")
        override fun onClick(v: View?) {
            dialog.timer?.cancel()
            dialog.autoTimer?.cancel()
            dialog.dismiss()
            dialog.callback.invoke(0)
        }
    }

    //点击看视频解锁
    private class VideoUnlockClickListener(private val dialog: HomeFreeUseDialog) :
        View.OnClickListener {
        /**
         * Reports 1, the same code the auto-claim countdown sends.
         */
        @EventTrack(key = "NUWelfare-click",name = "NUWelfare",desc = "点击看视频解锁的次数")
        override fun onClick(v: View?) {
            dialog.timer?.cancel()
            dialog.autoTimer?.cancel()
            dialog.dismiss()
            dialog.callback.invoke(1)
        }
    }


}
