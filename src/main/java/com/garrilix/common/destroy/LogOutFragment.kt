/*
 * Shows the account cancellation screen. The title bar's back closes the host activity, the notice
 * text opens the page stored in SpHelper under "注销" in WebViewActivity, and the cancel button
 * posts "user/cancel". Only a non-error answer clears the stored user id, shows a toast and
 * finishes the activity. An error shows the server's message and keeps the screen open.
 */
package com.garrilix.common.destroy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.walk.R
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import unnamed.SpHelper
import unnamed.UserSession

/**
 * Account cancellation: the notice (the page the "my" page stored under "注销") and the
 * confirmation, which asks the server to cancel the account and signs this device out.
 */
class LogOutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_log_out, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                // activity is null once the fragment is detached, so a late click does nothing.
                activity?.finish()
            }
        })
        view.findViewById<View>(R.id.tvNotice).setOnClickListener {
            WebViewActivity.start(context, SpHelper.getString("注销", ""), getString(R.string.welfare_cancel_notice), true)
        }
        view.findViewById<View>(R.id.btnCancelAccount).setOnClickListener { cancelAccount() }
    }

    private fun cancelAccount() {
        // Typed as Any because only the answer's status and message are read, never its data.
        HttpRequestHelper.getInstance(this).post<Any>("user/cancel") { response ->
            if (response.status == Status.ERROR) {
                ToastHelper.showToast(response.msg)
                return@post
            }
            // This runs for both SUCCESS and EMPTY, so an answer with no data still counts as
            // cancelled and signs the device out.
            UserSession.getInstance().setUserId("")
            ToastHelper.showToast("账号已注销")
            activity?.finish()
        }
    }
}
