// Stand-in for the NetEase YiDun one-click phone verification wrapper (a service that is not rebuilt
// here). The number is always found and the token and auth id are made from the user, unless a test
// set failing: then the pre-fetch reports its fallback and the tokens come back empty.
package com.garrilix.common.auth.yidun

import android.app.Activity
import unnamed.UserSession

class YiDunAuth private constructor() {
    private var requests = 0

    /** Pre-fetches the phone number; when that fails, [onFallback] runs (the SMS screen). */
    fun start(activity: Activity, onFallback: () -> Unit) {
        if (failing) activity.window.decorView.post(onFallback)
    }

    /** With the phone permission held: the one-click token and auth id, empty when it failed. */
    fun onPermissionResult(callback: (token: String, authId: String) -> Unit) {
        if (failing) return callback("", "")
        val uid = UserSession.getInstance().getUserId()
        callback("yidun-token-$uid-${++requests}", "yidun-auth-$uid")
    }

    companion object {
        /** Set by a test: one-click verification is not available. */
        @Volatile
        var failing = false

        private val INSTANCE = YiDunAuth()

        @JvmStatic
        fun instance(): YiDunAuth = INSTANCE
    }
}
