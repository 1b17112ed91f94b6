/*
 * Drives the settings page and the account-cancellation page inside the shared page host, with the
 * server running and every started page destroyed after each test. Rows are read and clicked only
 * after the RecyclerView is measured and laid out, because view holders exist only then. The first
 * test walks the rows in this order: cache size, user agreement, about, cancellation, then
 * sign-out and the back button. The second test checks that the server records the cancellation
 * and that the session is cleared.
 */
package com.garrilix.scan_smzs

import android.view.View
import android.widget.TextView
import com.garrilix.backend.WelfareRoutes
import com.garrilix.common.destroy.LogOutFragment
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.scan_smzs.ui.fragment.SettingFragment
import com.garrilix.smzs.clickRow
import com.garrilix.smzs.closePages
import com.garrilix.smzs.host
import com.garrilix.smzs.latestPopup
import com.garrilix.smzs.page
import com.garrilix.smzs.pageClass
import com.garrilix.startServer
import com.garrilix.waitUntil
import com.garrilix.walk.R
import com.garrilix.walk.home.activity.AboutActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.UserSession

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {
    @Before
    fun setUp() = startServer()

    @After
    fun tearDown() = closePages()

    /** The content shown on row [position], once the list is laid out. */
    private fun SettingFragment.settingContent(position: Int): String? {
        // An exact 1080-pixel width and up to 4000 pixels of height leave room for the rows.
        // Without this, findViewHolderForAdapterPosition would return null and the content would
        // read as null.
        val list = mDatabind.recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.tvContent)?.text?.toString()
    }

    @Test
    fun settingsOpenTheirEntriesClearTheCacheAndGoBack() {
        // 2048 bytes in the cache directory is what the cache row is expected to show as 2.00KB.
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "page.bin").apply { writeBytes(ByteArray(2048)) }
        UserSession.getInstance().setUserId("10001")
        val activity = host(SettingFragment())
        val page = activity.page<SettingFragment>()
        val list = page.mDatabind.recyclerView
        // Both conditions are polled together, so the assertions below start from six rows with
        // the cache size already filled in.
        waitUntil { list.adapter?.itemCount == 6 && page.settingContent(3) == "2.00KB" }
        assertEquals("注销后无法恢复", page.settingContent(5))
        list.clickRow(3)
        // Clicking the cache row deletes the file and resets the shown size to 0MB.
        assertFalse(cached.exists())
        assertEquals("0MB", page.settingContent(3))
        val started = shadowOf(activity)
        list.clickRow(0)
        val web = started.nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("用户协议", web.getStringExtra("Title"))
        list.clickRow(2)
        assertEquals(AboutActivity::class.java.name, started.nextStartedActivity.component?.className)
        list.clickRow(5)
        // Row 5 opens LogOutFragment through the page host, so the started intent names the
        // fragment class rather than an activity.
        assertEquals(LogOutFragment::class.java.name, started.nextStartedActivity.pageClass())
        list.clickRow(4)
        // Sign-out asks for confirmation in a popup, and the confirm button clears the user id.
        latestPopup().findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("", UserSession.getInstance().getUserId())
        page.mDatabind.TitleBar.leftView.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun accountCancellationCancelsOnTheServerAndSignsOut() {
        UserSession.getInstance().setUserId("20002")
        val activity = host(LogOutFragment())
        activity.findViewById<View>(R.id.btnCancelAccount).performClick()
        // Cancellation goes through the server, so the test waits for the page to finish before
        // checking the record and the session.
        waitUntil { activity.isFinishing }
        assertTrue("20002" in WelfareRoutes.cancelled)
        assertEquals("", UserSession.getInstance().getUserId())
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast())
    }
}
