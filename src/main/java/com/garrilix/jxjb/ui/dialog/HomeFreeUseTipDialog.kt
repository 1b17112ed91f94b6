/*
 * Shows a centered popup that tells the user how many free photo recognitions they have, with the
 * count in red, a bottom ad and two buttons. onCreate dims the screen behind it, binds the layout
 * and wires the buttons. Each button closes the popup first and only then reports the choice
 * through callback.
 */
package com.garrilix.jxjb.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Html
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.garrilix.answer.mvvm.ui.dialog.base.BaseCenterPopup
import com.garrilix.common.bean.qcjb.BottomADParam
import com.garrilix.walk.R
import com.garrilix.walk.databinding.DialogHomeFreeUseTipBinding

/**
 * 首页免费识别提醒弹窗
 *
 * @param activity 当前 Activity
 * @param freeUseCount 免费识别次数
 * @param callback 点击回调，1 表示确认识别，0 表示取消
 */
@SuppressLint("ViewConstructor")
class HomeFreeUseTipDialog(
    activity: Activity,
    private val freeUseCount: Int,
    private val callback: (Int) -> Unit
) : BaseCenterPopup(activity) {

    /**
     * Null until onCreate binds the inflated popup view.
     */
    var binding: DialogHomeFreeUseTipBinding? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_home_free_use_tip
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()

        dialog?.apply {
            val lpWindow = window?.attributes
            // 0.7 darkens what lies behind the popup to 70 percent, and the attributes are written
            // back so that the window applies the change.
            lpWindow!!.dimAmount = 0.7f
            window?.attributes = lpWindow
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        // For a count of 3 this renders 免费拍照识别, a red 3 and 次 as one line of styled text.
        val content = Html.fromHtml("<font color=\"#282829\">免费拍照识别</font><font color=\"#F22B2B\">$freeUseCount</font><font color=\"#282829\">次</font>")

        binding = DataBindingUtil.bind(popupImplView)
        binding?.apply {
            //广告初始化
            adContainerFly.visibility = View.VISIBLE
            showBottomAd(
                adContainerFly,
                BottomADParam(
                    true,
                    "新人福利次数提示弹窗",
                    ""
                )
            )

            contentTv.text = content

            cancelBtn.setOnClickListener { onCancelClick(it) }
            confirmBtn.setOnClickListener { onConfirmClick(it) }
        }
    }

    private fun onConfirmClick(view: View) {
        dismiss()
        callback(1)
    }

    private fun onCancelClick(view: View) {
        dismiss()
        callback(0)
    }
}
