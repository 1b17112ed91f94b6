/*
 * Keeps the last accepted click time per key in one map, guarded by the object's lock. A click
 * passes only when that key's last accepted click is at least the interval old.
 */
package com.garrilix.common.utils

import android.os.SystemClock

/** Lets one click through per interval: app-wide, or per key. */
object ClickThrottle {
    private const val DEFAULT_INTERVAL = 500L
    private val lastClicks = HashMap<String, Long>()

    fun check(): Boolean = check("", DEFAULT_INTERVAL)

    @Synchronized
    fun check(key: String, intervalMs: Number): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[key]
        // A clock that went back (a restarted device clock) lets the click through.
        if (last != null && now - last in 0 until intervalMs.toLong()) return false
        // Only accepted clicks reset the window: with 500 ms, clicks at 1000 and 1300 give true,
        // then false, and one at 1500 passes again.
        lastClicks[key] = now
        return true
    }
}
