/*
 * Bottom popup that shows recognised text and offers three buttons. The confirm and retake buttons
 * only forward to the constructor callbacks. The copy button writes the text to the clipboard and
 * then opens a SaveRecordDialog notice. The clipboard manager exists only between onCreate and
 * onDismiss. A banner ad is loaded in onCreate when the config switch allows it.
 */
package com.garrilix.smzs.ui.dialog

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.hjq.shape.view.ShapeTextView
import com.garrilix.ad.msdk.presenter.BannerAdPresenter2
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.tool.scan.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import unnamed.AppConfigHolder

/**
 * 文字识别结果弹窗
 *
 * @param context        上下文
 * @param content        识别到的文字内容
 * @param recordType     1 = 保存记录, 其他 = 删除记录
 * @param confirmCallback  确认按钮点击回调（保存/删除记录）
 * @param dismissCallback  弹窗关闭回调
 * @param takePhotoCallback 重新拍照按钮点击回调
 */
class TextResultDialog(
    context: Context,
    private val content: String,
    private val recordType: Int,
    private val confirmCallback: () -> Unit,
    private val dismissCallback: () -> Unit,
    private val takePhotoCallback: () -> Unit,
) : BottomPopupView(context) {

    /**
     * Filled in onCreate and set back to null in onDismiss, so because of the ?. call in
     * onCopyClick, copying after dismissal writes nothing.
     */
    private var clipboardManager: ClipboardManager? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_text_result

    private fun showBottomAd(flAd: FrameLayout) {
        // Both casts need the popup to have been built with an Activity context; any other Context
        // throws ClassCastException here.
        val presenter = BannerAdPresenter2(context as Activity)
        presenter.setAdParams(1, "文字识别结果")
        presenter.showAd(flAd, context as Activity)
    }

    override fun onDismiss() {
        super.onDismiss()
        // The caller's dismissCallback runs after the base class finishes dismissing and before
        // the clipboard reference is dropped.
        dismissCallback()
        clipboardManager = null
    }

    override fun onCreate() {
        super.onCreate()
        clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        val tvContent = findViewById<TextView>(R.id.tvContent)
        tvContent.text = content

        val tvSave = findViewById<ShapeTextView>(R.id.tvSave)
        // Only recordType 1 gets the save label; any other value, such as 0 or 2, gets the delete
        // label, but the same confirmCallback runs either way.
        if (recordType == 1) {
            tvSave.text = resources.getString(R.string.save_record)
        } else {
            tvSave.text = resources.getString(R.string.delete_record)
        }

        tvSave.setOnClickListener { onConfirmClick(it) }
        findViewById<ShapeTextView>(R.id.tvTakePhoto).setOnClickListener { onTakePhotoClick(it) }
        findViewById<ShapeTextView>(R.id.tvCopy).setOnClickListener { onCopyClick(it) }

        val flAd = findViewById<FrameLayout>(R.id.flAd)
        // When isDialog_bottom_ad_switch is false, flAd keeps whatever the layout gives it.
        if (AppConfigHolder.appConfig.isDialog_bottom_ad_switch) {
            showBottomAd(flAd)
        }
    }

    /** 确认按钮 — 保存/删除记录 */
    private fun onConfirmClick(view: View?) {
        confirmCallback()
    }

    /** 重新拍照按钮 */
    private fun onTakePhotoClick(view: View?) {
        takePhotoCallback()
    }

    /** 复制按钮 — 复制文字并显示提示 */
    private fun onCopyClick(view: View?) {
        // The label "data" goes with the text, and content is copied unchanged, even when it is
        // empty.
        val clipData = ClipData.newPlainText("data", content)
        clipboardManager?.setPrimaryClip(clipData)

        // The notice opens only after the clip has been handed to the clipboard manager.
        val dialog = XPopup.Builder(context as Activity)
            .asCustom(SaveRecordDialog(context as Activity, "文本已复制至剪切板") {
                // The interstitial with ad id 10012 is only requested from the SaveRecordDialog
                // callback, and only when smjlbcfz_cqp_switch equals 1.
                if (AppConfigHolder.appConfig.smjlbcfz_cqp_switch == 1) {
                    showInterstitialAd(10012)
                }
            })
        dialog.show()
    }

    private fun showInterstitialAd(adId: Int) {
        InterFullSinglePresenter.getInstance(context as Activity).show(adId, context as Activity)
    }
}
