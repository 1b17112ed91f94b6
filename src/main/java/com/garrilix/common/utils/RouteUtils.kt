/*
 * Looks the path up in a fixed table of activity class names and starts that activity from the
 * application context.
 */
package com.garrilix.common.utils

import android.content.Intent
import com.garrilix.common.app.AppContextHolder

/** Opens the screen of a route path, as the router would. */
object RouteUtils {
    private val routes = mapOf(
        "/b_walk_feed/NewWithDrawDataActivity" to "com.garrilix.walk.home.activity.NewWithDrawDataActivity",
        "/b_walk_feed/NewWithDrawActivity" to "com.garrilix.jxjb.withdraw.activity.WithdrawActivity"
    )

    fun navigate(path: String) {
        // An unknown path does nothing; the new-task flag is needed because the context is not an
        // activity.
        val name = routes[path] ?: return
        val context = AppContextHolder.instance
        context.startActivity(Intent().setClassName(context, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
