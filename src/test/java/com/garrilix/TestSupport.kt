/*
 * Shared server and looper helpers. startServer must run before each test because it resets static
 * state through reflection on private fields. waitUntil and settle pump the main looper in real
 * time, since the server answers from other threads.
 */
package com.garrilix

import android.os.Looper
import com.garrilix.backend.BackendServer
import com.zzxy.httplibrary.HttpClient
import org.junit.Assert.fail
import com.garrilix.common.utils.ClickThrottle
import org.greenrobot.eventbus.EventBus
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.AppConfigHolder

/**
 * Starts the stand-in server (once), points the app at it and resets its state, with the app-wide
 * state that outlives a Robolectric test: the remote config, the click throttle's last clicks (each
 * test's clock starts again) and the EventBus subscribers of earlier tests' pages.
 */
fun startServer() {
    HttpClient.baseUrl = BackendServer.start()
    BackendServer.reset()
    AppConfigHolder::class.java.getDeclaredField("appConfig").apply { isAccessible = true }.set(null, AppConfig())
    (ClickThrottle::class.java.getDeclaredField("lastClicks").apply { isAccessible = true }.get(ClickThrottle) as MutableMap<*, *>).clear()
    // With defaultInstance null, the next EventBus.getDefault() builds a fresh bus without earlier
    // subscribers.
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
}

/** Runs the main looper until [done] holds: server answers arrive on it from another thread. */
fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
    // The deadline is wall-clock time, not shadow time. The 5 ms sleep gives other threads time to
    // post.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(5)
    }
    fail("condition not met in $timeoutMs ms")
}

/** Waits until the server has answered every request sent so far and the answers have run. */
fun settle() {
    // Three rounds catch requests sent by earlier answers: a request started during one round is
    // waited for in the next.
    repeat(3) {
        waitUntil { BackendServer.inFlight.get() == 0 }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
