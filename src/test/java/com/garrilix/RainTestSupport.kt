/*
 * Helpers for Robolectric tests that open screens, host one fragment page, click past the click
 * throttle, and read or tap the texts of the latest dialog. openScreen records each
 * ActivityController in openScreens, and closePages later destroys them. hostPage is built on
 * openScreen. tap moves the shadow clock before clicking and then drains the main looper. The
 * dialog helpers all read ShadowDialog's latest dialog and walk its decor view depth first.
 */
package com.garrilix

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock

/**
 * Shared by every test in the JVM, so each test must end with closePages or its screens stay
 * recorded.
 */
private val openScreens = mutableListOf<ActivityController<*>>()

/** Starts [screen] with [intent]; closePages() destroys it. */
fun <A : Activity> openScreen(screen: Class<A>, intent: Intent?): A =
    Robolectric.buildActivity(screen, intent).setup().also { openScreens += it }.get()

/** Destroys the screens a test opened, so their pages stop listening (EventBus, timers) before the next test. */
fun closePages() {
    openScreens.forEach { it.destroy() }
    // Clearing after destroying keeps a later closePages from destroying the same controller
    // twice.
    openScreens.clear()
}

/** Starts [page] in the one-page host, as the app does. */
fun <T : Fragment> hostPage(page: Class<T>): Pair<BaseReplaceFragmentActivity, T> {
    val intent = Intent(RuntimeEnvironment.getApplication(), BaseReplaceFragmentActivity::class.java)
        .putExtra(BaseReplaceFragmentActivity.EXTRA_FRAGMENT, page.name)
    val activity = openScreen(BaseReplaceFragmentActivity::class.java, intent)
    // single() throws unless the host added exactly one fragment, so a wrong EXTRA_FRAGMENT fails
    // here.
    @Suppress("UNCHECKED_CAST")
    return activity to activity.supportFragmentManager.fragments.single() as T
}

/** Clicks [view] a second after the last click (past the click throttle) and runs what it posts. */
fun tap(view: View) {
    // Without this advance, a second tap at the same shadow time could be ignored by the throttle.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    view.performClick()
    // Runs only the tasks already due at the current shadow time. Delayed tasks stay queued.
    shadowOf(Looper.getMainLooper()).idle()
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/** True while the latest dialog is on screen with [title] as its first text. */
fun dialogShows(title: String): Boolean = ShadowDialog.getLatestDialog()?.isShowing == true && dialogTexts().first() == title

/** The texts shown in the latest dialog. */
fun dialogTexts(): List<String> = texts(latestDialog().window!!.decorView)

/** The texts shown under [view], in layout order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Taps the view showing [text] in the latest dialog. */
fun tapInDialog(text: String) {
    val dialog = latestDialog()
    check(dialog.isShowing) { "no dialog on screen" }
    // If no view has the text, the error lists the dialog's texts so the test output shows what
    // was on screen.
    tap(find(dialog.window!!.decorView, text) ?: error("no \"$text\" in ${dialogTexts()}"))
}

/**
 * Matches only a TextView whose whole text equals [text]. Returns the first match in depth-first
 * order.
 */
private fun find(view: View, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
    else -> null
}
