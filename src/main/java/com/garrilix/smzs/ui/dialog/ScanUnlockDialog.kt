/*
 * Offers two ways to unlock a scan feature and reports the choice through callback. The unlock
 * button reports 0 and the watch-video text reports 1, and both dismiss the popup first. The tip
 * line is chosen from scanType, and unknown types leave it blank. @EventTrack annotations label
 * the show and the video click with tracking keys.
 */
package com.garrilix.smzs.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.garrilix.answer.mvvm.ui.dialog.base.BaseCenterPopup
import com.garrilix.smzs.R
import com.garrilix.smzs.databinding.DialogScanUnLockBinding
import unnamed.EventTrack

@SuppressLint("ViewConstructor")
class ScanUnlockDialog(activity: Activity, private val scanType: Int, private val callback: (result: Int) -> Unit) : BaseCenterPopup(activity) {

    var binding: DialogScanUnLockBinding? = null

    var autoTimer: CountDownTimer? = null
    var timer: CountDownTimer? = null

    override fun getImplLayoutId() = R.layout.dialog_scan_un_lock


    @SuppressLint("SetTextI18n")
    @EventTrack(
        key = "NUWelfare-show",
        name = "NUWelfare",
        desc = "展示次数",
    )
    override fun onCreate() {
        super.onCreate()
        dialog?.run {
            window?.attributes = window?.attributes!!.apply {
                dimAmount = 0.7f
            }
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // The binding-dependent setup below is skipped entirely if binding is null.
        binding = DataBindingUtil.bind(popupImplView)

        binding?.apply {
            btnUnlock.setOnClickListener {
                onUnlockClick(it)
            }

            // An object expression is used so the @EventTrack annotation can sit on onClick itself.
            tvWatchVideo.setOnClickListener(object : View.OnClickListener {
                @EventTrack(
                    key = "NUWelfare-click",
                    name = "NUWelfare",
                    desc = "点击看视频解锁的次数",
                )
                override fun onClick(view: View) {
                    // Dismiss comes before callback(1), so the caller can start the video flow
                    // with the popup already closing.
                    dismiss()
                    callback(1)
                }
            })

            binding?.tvTip?.let {
                it.text =
                    when (scanType) {
                        101 -> "免费扫描识别文字"
                        402 -> "智能拍照\n计算物体高度距离"
                        501 -> "扫描测温\n拍照智能识别温度"
                        104 -> "饭前拍一拍\n识别每顿菜品热量"
                        106 -> "不认识的植物拍一拍\n一键识别"
                        107 -> "拍照扫描\n动物百科全知道"
                        108 -> "万物皆可拍\n一键识别所有物体"
                        201 -> "对准豆子拍照\n智能统计数量"
                        202 -> "对准竹签底部\n一键拍照计数"
                        203 -> "对准钢筋底部\n一键拍照计数"
                        else -> ""

                    }

            }
        }
    }

    /**
     * The button path reports 0, which lets the caller tell it apart from the video path's 1.
     */
    private fun onUnlockClick(view: View) {
        dismiss()
        callback(0)
    }

}
