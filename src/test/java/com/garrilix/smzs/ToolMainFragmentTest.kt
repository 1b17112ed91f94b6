/*
 * Tests the scan tool home page in the page host: tool taps, the click throttle, locked tools that
 * need a video, the free-use offer, and the ads shown around them. AdStandIn.shown records the ad
 * codes the page shows and is cleared before each test. AdStandIn.completeNextView decides whether
 * the next video counts as watched. openToolPage waits for both lists to fill, 12 tools and 3 wiki
 * items, before any test clicks. Tests set server state in ScanRoutes before opening the page and
 * drive later steps with EventBus events.
 */
package com.garrilix.smzs

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.garrilix.ad.msdk.presenter.AdStandIn
import com.garrilix.backend.BackendServer
import com.garrilix.backend.ScanRoutes
import com.garrilix.common.event.ContinueEvent
import com.garrilix.common.event.HomeEventCodes
import com.garrilix.common.event.ScanSuccessEvent
import com.garrilix.smzs.dw.ToolThermometryFragment
import com.garrilix.smzs.ui.fragment.ToolMainFragment
import com.garrilix.smzs.ui.fragment.ToolMeasureDistanceFragment
import com.garrilix.smzs.ui.fragment.ToolScanFragment
import com.garrilix.settle
import com.garrilix.startServer
import com.garrilix.waitUntil
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.SpHelper

@RunWith(RobolectricTestRunner::class)
class ToolMainFragmentTest {
    @Before
    fun setUp() {
        startServer()
        // Clears ad codes left by earlier tests, so counts such as the four SCAN_UNLOCK shows
        // belong to this test alone.
        AdStandIn.shown.clear()
    }

    @After
    fun tearDown() = closePages()

    private fun openToolPage(): Pair<com.garrilix.mvvm.ui.BaseReplaceFragmentActivity, ToolMainFragment> {
        val activity = host(ToolMainFragment())
        val page = activity.page<ToolMainFragment>()
        waitUntil { page.mDatabind.rvScan.adapter?.itemCount == 12 && page.mDatabind.rvWiki.adapter?.itemCount == 3 }
        return activity to page
    }

    @Test
    fun toolTapsOpenTheirPagesThrottled() {
        val (activity, page) = openToolPage()
        val shadow = shadowOf(activity)
        page.mDatabind.rvScan.clickRow(0)
        val scan = shadow.nextStartedActivity
        assertEquals(ToolScanFragment::class.java.name, scan.pageClass())
        assertEquals(101, scan.getIntExtra("SCAN_TYPE", 0))
        page.mDatabind.rvScan.clickRow(2)
        // A tap straight after the first is dropped by the throttle. idle() lets a second pass
        // before each later tap.
        assertNull(shadow.nextStartedActivity)
        idle()
        page.mDatabind.rvScan.clickRow(10)
        assertEquals(ToolMeasureDistanceFragment::class.java.name, shadow.nextStartedActivity.pageClass())
        idle()
        page.mDatabind.rvScan.clickRow(11)
        assertEquals(ToolThermometryFragment::class.java.name, shadow.nextStartedActivity.pageClass())
    }

    @Test
    fun lockedToolAsksForAVideoAndOpensAfterIt() {
        // Leaves no free uses, and marks tool 8 as needing an ad before it opens.
        ScanRoutes.free().freeNum = 0
        ScanRoutes.tools[8].putAll(mapOf("needsAd" to 1, "adType" to 2, "unlockType" to 3))
        val (activity, page) = openToolPage()
        // Row 9's tip dialog is opened twice. Its unlock button shows ad 10031 but opens no page.
        repeat(2) {
            idle()
            page.mDatabind.rvScan.clickRow(9)
            val dialog = latestPopup()
            assertEquals("对准钢筋底部\n一键拍照计数", dialog.findViewById<TextView>(R.id.tvTip).text.toString())
            dialog.findViewById<View>(R.id.btnUnlock).performClick()
        }
        assertTrue(10031 in AdStandIn.shown)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Row 9 unlocks with a full-screen video (unlockType 2), row 8 with a reward video (3).
        for ((row, scanType) in listOf(9 to 203, 8 to 202)) {
            for (watched in listOf(false, true)) {
                idle()
                AdStandIn.completeNextView = watched
                page.mDatabind.rvScan.clickRow(row)
                latestPopup().findViewById<View>(R.id.tvWatchVideo).performClick()
                // An unwatched video opens nothing, and a watched one opens the tool with its scan
                // type.
                assertEquals(if (watched) scanType else null, shadowOf(activity).nextStartedActivity?.getIntExtra("SCAN_TYPE", 0))
            }
        }
        // One SCAN_UNLOCK ad per tap in the loop above: two rows times two tries.
        assertEquals(4, AdStandIn.shown.count { it == HomeEventCodes.SCAN_UNLOCK })
    }

    @Test
    fun freeUseOfferCountsDownAndItsDialogsAnswer() {
        ScanRoutes.free().apply { type = 1; freeNum = 60 }
        val (activity, page) = openToolPage()
        val offer = latestPopup()
        // With a free count of type 1, the offer popup shows as soon as the page opens, and the
        // group stays hidden until it closes.
        assertTrue(offer.isShow)
        assertEquals(View.GONE, page.mDatabind.group.visibility)
        idle(2000)
        // The count runs down from freeNum 60. After two seconds it shows 00:58, so it starts with
        // 00:5.
        assertTrue(page.mDatabind.tvCount.text.startsWith("00:5"))
        offer.findViewById<View>(R.id.ivClose).performClick()
        assertEquals(View.VISIBLE, page.mDatabind.group.visibility)
        assertTrue(10023 in AdStandIn.shown)

        EventBus.getDefault().post(ContinueEvent(HomeEventCodes.FREE_UNLOCK))
        // The FREE_UNLOCK event replaces the offer with a tip popup.
        waitUntil { latestPopup() !== offer }
        val tip = latestPopup()
        assertEquals("免费拍照识别63次", tip.findViewById<TextView>(R.id.contentTv).text.toString())
        tip.findViewById<View>(R.id.confirmBtn).performClick()
        assertEquals(101, shadowOf(activity).nextStartedActivity.getIntExtra("SCAN_TYPE", 0))

        EventBus.getDefault().post(ScanSuccessEvent(101))
        // A successful type-101 scan takes one use off the 63 granted, leaving 62 under
        // new_free_num.
        assertEquals(62, SpHelper.getInt("new_free_num", 0))
    }

    @Test
    fun leavingJustAfterAScanPageReturnsShowsNoAd() {
        // With tool_back_from_scan_count preset to 2, a canceled return from the scan page
        // followed by leaving within 300 ms must not show ad 10024.
        SpHelper.putInt("tool_back_from_scan_count", 2)
        val (activity, page) = openToolPage()
        page.mDatabind.rvScan.clickRow(0)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_CANCELED, null)
        closePages()
        idle(300)
        assertTrue(10024 !in AdStandIn.shown)
    }

    @Test
    fun freeInfoWithoutACountIsPassedOver() {
        // With a null free count, the unlock event must still end with free/unlock and then
        // free/info as the last two requests.
        ScanRoutes.free().freeNum = null
        openToolPage()
        EventBus.getDefault().post(ContinueEvent(HomeEventCodes.FREE_UNLOCK))
        waitUntil { BackendServer.requests.map { it.path }.takeLast(2) == listOf("free/unlock", "free/info") }
        settle()
    }
}
