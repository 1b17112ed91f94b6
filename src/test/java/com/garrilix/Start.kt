/*
 * Runs a single screen for inspection rather than for assertions. The intent is chosen from system
 * properties. The main looper then runs for a while, mixing shadow time with real sleeps so that
 * server answers from other threads arrive. The window is then laid out at a fixed size, so the
 * printed texts and the PNG reflect the screen after loading.
 */
package com.garrilix

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: does the host's part under Robolectric. Starts the stand-in server, then the
 * screen named by -Dscreen (a fragment class, hosted by BaseReplaceFragmentActivity with the
 * -Dextras "key=value;..." as its arguments) or the launcher, prints the visible texts and writes
 * a screenshot to -Dshot (default target/screenshot.png). Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun run() {
        startServer()
        val app = RuntimeEnvironment.getApplication()
        val screen = System.getProperty("screen").orEmpty()
        val intent = if (screen.isEmpty()) {
            // The launcher is named by a string, and its class is loaded reflectively below from
            // the intent's component.
            Intent().setClassName(app, "com.garrilix.walk.MainActivity")
        } else {
            Intent(app, BaseReplaceFragmentActivity::class.java).putExtra(BaseReplaceFragmentActivity.EXTRA_FRAGMENT, screen).apply {
                // Parts without '=' are dropped. substringAfter keeps any later '=' in the value,
                // so "a=b=c" gives key "a" and value "b=c". Every value is put as a String extra.
                System.getProperty("extras").orEmpty().split(';').filter { '=' in it }
                    .forEach { putExtra(it.substringBefore('='), it.substringAfter('=')) }
            }
        }
        // Both branches set a component, so the !! holds. Class.forName throws if that class is
        // not on the classpath.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // 20 rounds give 2 seconds of shadow time for timers. The 20 ms real sleeps let answers
        // posted from other threads reach the looper.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        val root = activity.window.decorView
        println("== visible texts of ${type.simpleName}${if (screen.isEmpty()) "" else " ($screen)"}")
        printTexts(root)
        // Exact 1080 by 1920 specs size the tree independently of the emulated display, so it
        // matches the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("shot") ?: "target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
