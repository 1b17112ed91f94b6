/*
 * Helpers shared by the scan and welfare page tests. They start pages in
 * BaseReplaceFragmentActivity the way the app opens them, find the hosted fragment and the latest
 * popup, click list rows, and advance the main looper. Every activity started through host stays
 * in hosts until closePages destroys it, so each test class calls closePages in @After.
 */
package com.garrilix.smzs

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.core.BasePopupView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Controllers of every page started by host, in start order, kept so closePages can take each one
 * through pause, stop and destroy.
 */
private val hosts = mutableListOf<ActivityController<BaseReplaceFragmentActivity>>()

/** Starts [fragment] (its class and arguments) in the page host, as the app does. */
fun host(fragment: Fragment): BaseReplaceFragmentActivity = host(
    Intent(RuntimeEnvironment.getApplication(), BaseReplaceFragmentActivity::class.java)
        .putExtras(fragment.arguments ?: Bundle())
        .putExtra(BaseReplaceFragmentActivity.EXTRA_FRAGMENT, fragment.javaClass.name)
)

/** Starts the page an app's [intent] opens in the page host. */
fun host(intent: Intent): BaseReplaceFragmentActivity {
    // Each test restarts the device clock, so clicks remembered from an earlier test are forgotten.
    (ClickThrottle::class.java.getDeclaredField("lastClicks").apply { isAccessible = true }.get(ClickThrottle) as MutableMap<*, *>).clear()
    // The controller is recorded before setup, so a page whose setup throws is still destroyed by
    // closePages.
    return Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).also { hosts += it }.setup().get()
}

/** Destroys the pages a test started, so their view models leave the event bus. */
fun closePages() {
    // Each controller goes through pause, stop and destroy in lifecycle order. The list is then
    // cleared so a later call does not destroy them twice.
    hosts.forEach { it.pause().stop().destroy() }
    hosts.clear()
}

/**
 * Expects exactly one hosted fragment, and single throws otherwise. A wrong F fails at the caller,
 * where the result is used as F.
 */
@Suppress("UNCHECKED_CAST")
fun <F : Fragment> BaseReplaceFragmentActivity.page(): F = supportFragmentManager.fragments.single() as F

/** Lets time pass on the main looper (timers, layout, click throttles). */
fun idle(millis: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Clicks row [position] of a laid-out list. */
fun RecyclerView.clickRow(position: Int) {
    // Measuring at an exact 1080 width and up to 4000 height, then laying out, creates view
    // holders for the rows that fit. The !! below throws for a row that was not laid out.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    layout(0, 0, measuredWidth, measuredHeight)
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** The popup on screen: the content of the latest dialog. */
fun latestPopup(): BasePopupView = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).let {
    (it as android.view.ViewGroup).getChildAt(0) as BasePopupView
}

/** The fragment class and arguments of the page an intent opens in the host. */
fun Intent.pageClass(): String? = getStringExtra(BaseReplaceFragmentActivity.EXTRA_FRAGMENT)
