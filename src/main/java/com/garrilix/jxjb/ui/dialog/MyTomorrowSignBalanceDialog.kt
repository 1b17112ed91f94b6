/*
 * Shows a full-screen popup with tomorrow's sign-in amount, a close button, an optional bottom
 * banner and a main button that either adds a calendar reminder or simply closes. The popup
 * subscribes to the EventBus while it is open. The reminder result arrives as a
 * SignCalendarRemindEvent, which relabels and rewires the main button. Results reach the caller
 * once through dismissCallback: 0 for close, 1 for the main button after a reminder exists, and 2
 * for any other dismissal.
 */
package com.garrilix.jxjb.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.garrilix.ad.msdk.presenter.BannerAdPresenter
import com.garrilix.answer.mvvm.ui.dialog.base.BaseFullPopupView
import com.garrilix.common.app.AppContextHolder
import com.garrilix.common.event.SignCalendarRemindEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.walk.R
import com.garrilix.walk.utils.CalendarRemindUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppConfigHolder

@SuppressLint("ViewConstructor")
class MyTomorrowSignBalanceDialog protected constructor(activity: Activity) : BaseFullPopupView(activity) {

    /** Builds the popup: an optional bottom banner, then the amount and the result callback. */
    class Build {
        var adId = ""

        /**
         * The banner is requested only when adId is non-empty. The lateinit fields below are set
         * only here, so onCreate needs an instance made by build.
         */
        fun build(activity: Activity, money: String, callback: (Int) -> Unit) = MyTomorrowSignBalanceDialog(activity).also {
            it.activity = activity
            it.contentMoney = money
            it.dismissCallback = callback
            it.showBottomAd = adId.isNotEmpty()
            it.adId = adId
        }
    }

    private lateinit var dismissCallback: (Int) -> Unit
    private lateinit var contentMoney: String
    private var showBottomAd = false
    private lateinit var adId: String
    private lateinit var activity: Activity

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_my_tomorrow_sign_balance
    }

    override fun getPopupHeight(): Int {
        return 0
    }

    override fun getPopupWidth(): Int {
        return 0
    }

    override fun onDismiss() {
        // Unregistering before the callback runs means no calendar event can reach the popup after
        // it has closed.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
        super.onDismiss()
        val callback = dismissCallback
        dismissCallback = { }
        callback(2)
    }

    override fun onCreate() {
        super.onCreate()
        // The guard keeps a second onCreate from registering twice, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        findViewById<View>(R.id.closeIv).setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(R.id.contentMoneyTv).text = contentMoney
        if (showBottomAd && AppConfigHolder.appConfig.isDialog_bottom_ad_switch) {
            loadBottomAd(rootView)
        }
        val openTv = findViewById<TextView>(R.id.openTv)
        // With no reminder yet, the button only asks for one and keeps the popup open. Once a
        // reminder exists, the button closes the popup with result 1.
        if (!CalendarRemindUtil.hasCalendarRemind(activity)){
            openTv.text = "提醒我"
            findViewById<View>(R.id.openIv).setOnClickListener { onAddCalendarClick(it) }
        }else{
            openTv.text = "明日再来"
            findViewById<View>(R.id.openIv).setOnClickListener { onConfirmClick(it) }
        }
    }

    private fun onCloseClick(view: View) {
        dismissWithResult(0)
    }

    private fun onAddCalendarClick(view: View) {
        // Quick repeat taps inside the throttle window are dropped, so they do not each request a
        // reminder.
        if (!ClickThrottle.check()) return
        CalendarRemindUtil().addCalendarRemind(39321, activity,true)
    }
    private fun onLaterClick(view: View) {
        dismissWithResult(1)
    }

    private fun onConfirmClick(view: View) {
        dismissWithResult(1)
    }

    private fun onAddCalendarRetryClick(view: View) {
        CalendarRemindUtil().addCalendarRemind(39321, activity,true)
    }

    private fun loadBottomAd(view: View) {
        val container = view.findViewById<FrameLayout>(R.id.adContainerFly)
        if (container == null) {
            return
        }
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


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignCalendarRemindEvent(event: SignCalendarRemindEvent?) {
        // The event is ignored once the popup is no longer showing, so a result that arrives for a
        // closed popup changes nothing.
        if(event == null) {
            return
        }
        if (isShow){
            // On success, the button becomes a close with result 1. On failure, it stays a
            // reminder request so the user can try again.
            if (event.isSuccess()) {
                ToastHelper.showToast("已成功添加至日历")
                findViewById<TextView>(R.id.openTv).text = "明日再来"
                findViewById<View>(R.id.openIv).setOnClickListener { onLaterClick(it) }
            } else {
                ToastHelper.showToast("添加失败！")
                findViewById<TextView>(R.id.openTv).text = "提醒我"
                findViewById<View>(R.id.openIv).setOnClickListener { onAddCalendarRetryClick(it) }
            }
        }

    }

   private fun dismissWithResult(type: Int) {
        val block = dismissCallback
        dismissCallback = {}
        dismiss()
        block(type)
    }
}
