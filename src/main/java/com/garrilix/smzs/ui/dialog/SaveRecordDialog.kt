/*
 * Centered popup that shows the given text with a confirm button, which runs confirmCallback and
 * then dismisses. When the app config's dialog-bottom-ad switch is on, it also loads a banner ad
 * into the flAd container.
 */
package com.garrilix.smzs.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.hjq.shape.view.ShapeTextView
import com.garrilix.ad.msdk.presenter.BannerAdPresenter2
import com.garrilix.tool.scan.R
import com.lxj.xpopup.core.CenterPopupView
import unnamed.AppConfigHolder

class SaveRecordDialog(
    context: Context,
    private val content: String,
    private val confirmCallback: () -> Unit
) : CenterPopupView(context) {

    override fun getImplLayoutId() = R.layout.dialog_save_record

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tcContent).text = content
        findViewById<ShapeTextView>(R.id.tvConfirm).setOnClickListener {
            onConfirmClick(it)
        }

        // When the switch is off, the early return skips only the ad; the text and the confirm
        // listener are already set.
        if (!AppConfigHolder.appConfig.isDialog_bottom_ad_switch) {
            return
        }
        // This cast needs the popup to be built with an Activity context; any other Context throws
        // a ClassCastException.
        val activity = context as Activity
        val adPresenter = BannerAdPresenter2(activity)
        adPresenter.setAdParams(1, "保存记录")
        adPresenter.showAd(findViewById<FrameLayout>(R.id.flAd), activity)
    }

    private fun onConfirmClick(view: View) {
        // Here the callback runs before dismiss, the reverse of the order in PermissionHintDialog.
        confirmCallback.invoke()
        dismiss()
    }

}
