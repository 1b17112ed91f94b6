/*
 * Shows a full-screen popup with today's sign-in amount, close and open buttons, an optional rule
 * link, an optional bottom banner and an optional countdown that closes the popup by itself.
 * Instances come from Build.build, which fills the lateinit fields that onCreate reads. Every way
 * out goes through dismissCallback: the buttons pass 0 or 1, the countdown passes 2, and any other
 * dismissal passes 2 through onDismiss. The callback is swapped for a no-op before it runs, so the
 * caller gets one result.
 */
package com.garrilix.jxjb.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.garrilix.ad.msdk.presenter.BannerAdPresenter
import com.garrilix.answer.mvvm.ui.dialog.base.BaseFullPopupView
import com.garrilix.common.app.AppContextHolder
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.walk.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import unnamed.AppConfigHolder

@SuppressLint("ViewConstructor")
class MyTodaySignBalanceDialog protected constructor(activity: Activity) : BaseFullPopupView(activity) {

    /** Builds the popup: an optional bottom banner, auto jump and rule page, then the amount and the result callback. */
    class Build {
        var adId = ""
        var autoWaitMs = 0L
        var webUrl = ""

        /**
         * The banner is requested only when adId is non-empty, and the countdown runs only when
         * autoWaitMs is positive.
         */
        fun build(activity: Activity, money: String, callback: (Int) -> Unit) = MyTodaySignBalanceDialog(activity).also {
            it.activity = activity
            it.contentMoney = money
            it.dismissCallback = callback
            it.showBottomAd = adId.isNotEmpty()
            it.adId = adId
            it.autoClickEnabled = autoWaitMs > 0
            it.defaultAutoWait = autoWaitMs
            it.webUrl = webUrl
        }
    }

    private lateinit var dismissCallback: (Int) -> Unit
    /**
     * Set when the rule page opens. The countdown reads it after each tick and then hides its
     * label instead of closing the popup.
     */
    var stopCountDown = false
    var defaultAutoWait = 0L
    private var autoClickEnabled = false
    private lateinit var contentMoney: String
    private var showBottomAd = false
    private lateinit var adId: String
    private lateinit var activity: Activity
    lateinit var webUrl: String

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_my_sign_balance
    }

    override fun getPopupHeight(): Int {
        return 0
    }

    override fun getPopupWidth(): Int {
        return 0
    }

    override fun onDismiss() {
        super.onDismiss()
        val callback = dismissCallback
        // After dismissWithResult this field already holds a no-op, so 2 is reported only when the
        // popup closed some other way. Clearing it also keeps a repeated onDismiss from calling
        // back twice.
        dismissCallback = { }
        callback(2)
    }

    private fun onCloseClick(view: View) {
        dismissWithResult(0)
    }

    private fun onOpenClick(view: View) {
        dismissWithResult(1)
    }

    private fun onWithdrawRuleClick(view: View) {
        WebViewActivity.start(
            activity,
            webUrl,
            "",
            false
        )
        stopCountDown = true
    }

    private fun loadBottomAd(view: View) {
        val container = view.findViewById<FrameLayout>(R.id.adContainerFly)
        if (container == null) {
            return
        }
        // INVISIBLE keeps the container's space, so the layout does not shift when ads are off.
        if (AppContextHolder.isAdDisabled()){
            container.visibility = View.INVISIBLE
            return
        }
        val context = context
        if (context is Activity) {
            val adLoad = BannerAdPresenter.getInstance(context)
            adLoad.setAdParams(true, adId, "")
            adLoad.showAd(context, container)
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.closeIv).setOnClickListener { onCloseClick(it) }
        findViewById<View>(R.id.openIv).setOnClickListener { onOpenClick(it) }
        val withdrawRuleTv = findViewById<View>(R.id.withdrawRuleTv)
        if (TextUtils.isEmpty(webUrl)){
            withdrawRuleTv.visibility = View.GONE
        }else{
            withdrawRuleTv.visibility = View.VISIBLE
            withdrawRuleTv.setOnClickListener { onWithdrawRuleClick(it) }
        }

        findViewById<TextView>(R.id.contentMoneyTv).text = contentMoney
        // The banner needs both a non-empty adId from the builder and the dialog ad switch in the
        // app config.
        if (showBottomAd && AppConfigHolder.appConfig.isDialog_bottom_ad_switch) {
            loadBottomAd(rootView)
        }
        if (autoClickEnabled) {
            startAutoClick()
        }
    }

    private fun startAutoClick() {
        val descTv = findViewById<TextView>(R.id.descTv)
        descTv.visibility = View.VISIBLE
        var countMs: Long = defaultAutoWait
        // Whole seconds, rounded down: 3500 ms shows 3s, and a wait under 1000 ms starts at 0.
        var countSecond: Long = countMs / 1000
        descTv.text = "${countSecond}s自动跳转"
        descTv.post {
            startCountDownCoroutine(descTv,Ref.LongRef().apply { element = countSecond })
        }
    }

    private fun startCountDownCoroutine(descTv: TextView, countSecond: Ref.LongRef){
        lifecycleScope.launch {
            // With 3 seconds, the label reads 3, 2 and 1 at one-second steps. After the third tick
            // the count reaches 0 and the loop ends. Stop is checked only after a tick, so it can
            // take up to a second to take effect.
            while (true) {
                descTv.text = "${countSecond.element}s自动跳转"
                kotlinx.coroutines.delay(1000L)
                countSecond.element -= 1L
                if (countSecond.element <= 0L) {
                    break
                }else if (stopCountDown){
                    break
                }
            }
            if (!stopCountDown){
                dismissWithResult(2)
            }else{
                descTv.visibility = View.INVISIBLE
            }
        }
    }

   /**
    * Takes the callback and leaves a no-op in its place before dismissing, so the onDismiss this
    * triggers cannot add a second result.
    */
   private fun dismissWithResult(type: Int) {
        val block = dismissCallback
        dismissCallback = {}
        dismiss()
        block(type)
    }
}
