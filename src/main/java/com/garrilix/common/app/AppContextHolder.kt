/*
 * Sets instance and the HTTP base URL before loading the app config, so code that reads instance
 * or calls isAdDisabled needs onCreate to have run. Only ad_disabled equal to 1 turns ads off; any
 * other value leaves them on.
 */
package com.garrilix.common.app

import android.app.Application
import com.garrilix.walk.R
import com.zzxy.httplibrary.HttpClient
import unnamed.AppConfigHolder
import unnamed.UserSession

/** The Application: holds the application context and the app-wide state that the code reads. */
class AppContextHolder : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        HttpClient.baseUrl = getString(R.string.base_url)
        AppConfigHolder.load()
    }

    /**
     * Logged in means the session's user id is not empty.
     */
    fun isLoggedIn(): Boolean = UserSession.getInstance().getUserId().isNotEmpty()

    /** App-wide flags: a request in progress, and the debug build. */
    class State {
        var isLoading = false
        var isDebug = false
    }

    companion object {
        /**
         * lateinit: reading it before onCreate throws.
         */
        @JvmStatic
        lateinit var instance: AppContextHolder

        @JvmField
        val state = State()

        /** Largest width of a centre dialog, in dp. */
        const val dialogMaxWidth = 300

        /** Ads are shown unless the server turned them off for this user (config ad_disabled). */
        @JvmStatic
        fun isAdDisabled(): Boolean = AppConfigHolder.appConfig.ad_disabled == 1
    }
}
