package com.garrilix

import android.os.Looper
import com.garrilix.backend.BackendServer
import com.zzxy.httplibrary.HttpClient
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in server (once), points the app at it and resets its state. */
fun startServer() {
    HttpClient.baseUrl = BackendServer.start()
    BackendServer.reset()
}

/** Runs the main looper until [done] holds: server answers arrive on it from another thread. */
fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(5)
    }
    fail("condition not met in $timeoutMs ms")
}
