/*
 * One shared instance keeps the popup it last showed in popup, and release() clears it.
 * showSignDialog fetches the sign data when none is given and calls itself again with it. A sign
 * already done today goes straight to tomorrow's popup; otherwise today's popup is shown, and its
 * result either reports 0 or leads to signIn. Popup results pass through whileOpen, so once
 * release() has run they no longer reach the caller.
 */
package com.garrilix.common

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.garrilix.common.bean.xyjb.NewerSevenSignInBean
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import com.garrilix.jxjb.ui.dialog.MyTodaySignBalanceDialog
import com.garrilix.jxjb.ui.dialog.MyTomorrowSignBalanceDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import unnamed.AppConfigHolder

/**
 * The daily sign-in of the seven-day sign: today's popup shows what today pays; opening it (or its
 * auto jump) signs today in on the server and reports 1, closing it reports 0. After a sign-in,
 * tomorrow's popup shows what tomorrow pays and offers the calendar reminder. A page whose sign is
 * done today gets tomorrow's popup at once.
 */
class SignInHelper private constructor() {
    /**
     * Only the latest popup is kept; showing a new one replaces the reference without dismissing
     * the old one.
     */
    private var popup: BasePopupView? = null

    /** Ties the sign popup to the page that shows it: it closes when the page is destroyed. */
    fun attach(fragment: Fragment) {
        // Each call adds a new observer. Because the helper is shared, a destroyed page closes
        // whichever popup the helper holds at that moment.
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) release()
        })
    }

    fun showSignDialog(activity: Activity?, fragment: Fragment, data: NewerSevenSignInBean?, showBottomAd: Boolean, callback: (Int) -> Unit) {
        // Without an activity nothing is shown and the callback is never called.
        activity ?: return
        if (data == null) {
            // The fetched data is used only if the page is still added. A reply without sign_data
            // ends the flow with no callback.
            HttpRequestHelper.getInstance(this).post<Map<String, NewerSevenSignInBean>>("sign/data") { response ->
                response.data?.get("sign_data")?.let { if (fragment.isAdded) showSignDialog(activity, fragment, it, showBottomAd, callback) }
            }
            return
        }
        // An empty ad id means no bottom ad.
        val adId = if (showBottomAd) AD_ID else ""
        if (data.today_finish == true) {
            show(activity, MyTomorrowSignBalanceDialog.Build().also { it.adId = adId }.build(activity, data.tomorrow_money.orEmpty(), whileOpen(callback)))
            return
        }
        // A result of 0 reports 0 at once. Any other result signs in, and the caller hears 1 or 0
        // only after the server replies.
        val today = MyTodaySignBalanceDialog.Build().also {
            it.adId = adId
            it.webUrl = data.rule_url.orEmpty()
            // The config gives seconds, so 3 becomes 3000 ms.
            it.autoWaitMs = AppConfigHolder.appConfig.auto_jump_time * 1000L
        }.build(activity, data.today_money.orEmpty(), whileOpen { result ->
            if (result == 0) callback(0) else signIn(activity, fragment, adId, callback)
        })
        show(activity, today)
    }

    private fun signIn(activity: Activity, fragment: Fragment, adId: String, callback: (Int) -> Unit) {
        HttpRequestHelper.getInstance(this).post<NewerSevenSignInBean>("sign/in") { response ->
            if (!fragment.isAdded) return@post
            val signed = response.data
            if (response.status != Status.SUCCESS || signed == null) {
                ToastHelper.showToast(response.msg)
                callback(0)
                return@post
            }
            callback(1)
            // Tomorrow's popup follows unless signed_finish is true (null also shows it), and its
            // result is ignored.
            if (signed.signed_finish != true) {
                show(activity, MyTomorrowSignBalanceDialog.Build().also { it.adId = adId }.build(activity, signed.tomorrow_money.orEmpty()) {})
            }
        }
    }

    private fun show(activity: Activity, dialog: BasePopupView) {
        // Neither back presses nor outside taps close it, so its buttons or release() end it.
        popup = XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(dialog).show()
    }

    /** A popup's callback that is dropped once release() closed the popup. */
    private fun whileOpen(callback: (Int) -> Unit): (Int) -> Unit = { if (popup != null) callback(it) }

    /** Closes the open sign popup; it reports nothing then. */
    fun release() {
        val open = popup
        // Cleared before dismiss, so any popup callback that comes after this point is dropped by
        // whileOpen.
        popup = null
        open?.dismiss()
    }

    companion object {
        private const val AD_ID = "sign_balance"
        private val INSTANCE = SignInHelper()

        @JvmStatic
        fun getInstance(): SignInHelper = INSTANCE
    }
}
