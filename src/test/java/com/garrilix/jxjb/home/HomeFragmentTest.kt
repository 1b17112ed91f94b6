/*
 * Exercises the home page against the local backend started by startServer. It reads the tool
 * grid, the free-use offer and the sign-in flows through the views, dialogs, started activities
 * and toasts, and through the static records kept by AdStandIn and EventReporter. Route objects
 * such as HomeRoutes, ScanRoutes and CommonRoutes are set before a page opens, so that its first
 * load sees them. openHome waits for both the eight grid rows and the sign data, so tests that
 * start from it never race the two loads. Popups are found through latestPopup, and started
 * activities through the Robolectric shadow of the host activity.
 */
package com.garrilix.jxjb.home

import android.app.Activity
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.garrilix.ad.msdk.presenter.AdStandIn
import com.garrilix.backend.BackendServer
import com.garrilix.backend.CommonRoutes
import com.garrilix.backend.HomeRoutes
import com.garrilix.backend.ScanRoutes
import com.garrilix.backend.SignRoutes
import com.garrilix.common.event.ContinueEvent
import com.garrilix.common.event.HomeEventCodes
import com.garrilix.common.event.ScanSuccessEvent
import com.garrilix.common.event.SignInFinishEvent
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.jxjb.home.fragment.HomeFragment
import com.garrilix.jxjb.ui.dialog.HomeFreeUseTipDialog
import com.garrilix.smzs.clickRow
import com.garrilix.smzs.closePages
import com.garrilix.smzs.host
import com.garrilix.smzs.idle
import com.garrilix.smzs.latestPopup
import com.garrilix.smzs.page
import com.garrilix.smzs.pageClass
import com.garrilix.smzs.ui.fragment.ToolMainFragment
import com.garrilix.smzs.ui.fragment.ToolScanFragment
import com.garrilix.startServer
import com.garrilix.settle
import com.garrilix.waitUntil
import com.garrilix.walk.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfigHolder
import unnamed.EventReporter

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @Before
    fun setUp() {
        startServer()
        // AdStandIn.shown and EventReporter.events are shared lists; clearing them keeps each
        // test's checks to what that test caused itself.
        AdStandIn.shown.clear()
        EventReporter.events.clear()
    }

    @After
    fun tearDown() = closePages()

    private fun openHome(): Pair<Activity, HomeFragment> {
        val activity = host(HomeFragment())
        val page = activity.page<HomeFragment>()
        // Sign data comes from its own sign/data request, so the wait covers both it and the eight
        // grid rows before settle.
        waitUntil { page.getTypeAdapter()?.itemCount == 8 && page.mViewModel.signData.value != null }
        settle()
        return activity to page
    }

    @Test
    fun homeOpensThroughTheTrackedInitAndListsTheGroups() {
        val (_, page) = openHome()
        assertTrue("homage-show|homepage|old-new" in EventReporter.events)
        val adapter = page.getTypeAdapter()!!
        // Rows 0 and 5 share type 0; row 0 is a bare TextView holding the group title, as checked
        // below.
        assertEquals(listOf(0, 1, 1, 1, 1, 0, 3, 2), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        val recycler = page.mDatabind.recycler
        val spans = (recycler.layoutManager as GridLayoutManager).spanSizeLookup
        // Rows 0 and 7 take two spans, while row 1 takes only one.
        assertEquals(listOf(2, 1, 2), listOf(0, 1, 7).map { spans.getSpanSize(it) })
        recycler.clickRow(0)
        assertEquals("热门识别", (recycler.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text)
        assertEquals("文字识别", recycler.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.gridTopText).text)
        assertEquals("一键拍照计数", recycler.findViewHolderForAdapterPosition(7)!!.itemView.findViewById<TextView>(R.id.commonBottomText).text)
    }

    @Test
    fun toolsWithoutAPictureAreListedAndOpenTheirScan() {
        // Run with HomeRoutes.pic set to null; row 1 must still be listed and open its scan.
        HomeRoutes.pic = null
        val (activity, page) = openHome()
        page.mDatabind.recycler.clickRow(1)
        val scan = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(101, scan.getParcelableExtra<ToolScanMainModel.Result.Type.MyList>("SELECT_ITEM_DATA")!!.scanType)
    }

    @Test
    fun homeWithoutSignDataStillListsTheTools() {
        // The sign request is still made, and the grid fills without its answer.
        SignRoutes.noSignData = true
        val page = host(HomeFragment()).page<HomeFragment>()
        waitUntil { page.getTypeAdapter()?.itemCount == 8 }
        settle()
        assertTrue(BackendServer.requests.any { it.path == "sign/data" })
        assertNull(page.mViewModel.signData.value)
    }

    @Test
    fun toolTileOpensTheScanPageAndEverySecondReturnShowsAnInterstitial() {
        // home_per_chapin = 2 is served in the config; the wait makes sure AppConfigHolder has
        // read it before the page opens.
        CommonRoutes.config["home_per_chapin"] = 2
        AppConfigHolder.load()
        waitUntil { AppConfigHolder.appConfig.home_per_chapin == 2 }
        val (activity, page) = openHome()
        val shadow = shadowOf(activity)
        repeat(2) { turn ->
            idle()
            page.mDatabind.recycler.clickRow(1)
            val scan = shadow.nextStartedActivityForResult.intent
            assertEquals(ToolScanFragment::class.java.name, scan.pageClass())
            assertEquals(101, scan.getIntExtra("SCAN_TYPE", 0))
            assertEquals(101, scan.getParcelableExtra<ToolScanMainModel.Result.Type.MyList>("SELECT_ITEM_DATA")!!.scanType)
            // While the first scan still awaits its result, a second tile tap starts nothing.
            page.mDatabind.recycler.clickRow(2)
            assertNull(shadow.nextStartedActivityForResult)
            shadow.receiveResult(scan, Activity.RESULT_CANCELED, null)
            idle(300)
            // 10024 appears only after the second return (turn 1), with home_per_chapin at 2.
            assertEquals(turn == 1, 10024 in AdStandIn.shown)
        }
        idle()
        // Right after that return, a tile tap again starts no activity.
        page.mDatabind.recycler.clickRow(4)
        assertNull(shadow.nextStartedActivityForResult)
    }

    @Test
    fun freeUseOfferCountsDownAndItsDialogAnswersCloseAndVideo() {
        // A type-1 offer of 60 seconds makes the page pop the offer dialog on load.
        ScanRoutes.free().apply { type = 1; seconds = 60 }
        val (_, page) = openHome()
        val offer = latestPopup()
        // The free-use group stays hidden while the offer dialog is up, and appears once it is
        // closed.
        assertEquals(View.GONE, page.mDatabind.freeGroup.visibility)
        idle(2000)
        // After 2 s the 60 s countdown is in the 00:5x range.
        assertTrue(page.mDatabind.tipText.text.startsWith("00:5"))
        offer.findViewById<View>(R.id.ivClose).performClick()
        assertEquals(View.VISIBLE, page.mDatabind.freeGroup.visibility)
        assertTrue(10023 in AdStandIn.shown)

        idle()
        page.mDatabind.freeUseButton.performClick()
        val video = latestPopup()
        assertTrue(video !== offer && video.isShow)
        idle(100)
        assertTrue(video.findViewById<TextView>(R.id.tvCloseTips).text.startsWith("00:5"))
        // completeNextView makes the next ad watch finish, so the unlock can go ahead.
        AdStandIn.completeNextView = true
        video.findViewById<View>(R.id.btnAdUnlock).performClick()
        assertTrue(HomeEventCodes.FREE_USE_REWARD in AdStandIn.shown)
        waitUntil { ShadowToast.getTextOfLatestToast()?.toString() == "恭喜获得${3 + ScanRoutes.UNLOCK_USES}次免费使用特权" }
    }

    @Test
    fun anUnlockAnsweredWithoutACountToastsNoCount() {
        val (_, page) = openHome()
        // Set after opening, so only answers sent from now on lack freeNum; the unlock request is
        // still made, but no count toast follows.
        ScanRoutes.free().freeNum = null
        page.mDatabind.freeUseButton.performClick()
        AdStandIn.completeNextView = true
        latestPopup().findViewById<View>(R.id.btnAdUnlock).performClick()
        settle()
        assertTrue(BackendServer.requests.any { it.path == "free/unlock" })
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun freeUseDialogTimingOutEndsTheOfferAndShowsSignIn() {
        ScanRoutes.free().seconds = 3
        val (_, page) = openHome()
        // With a 3-second offer the group shows, and the sign-in button stays hidden until the
        // offer ends.
        assertEquals(View.VISIBLE, page.mDatabind.freeGroup.visibility)
        assertEquals(View.GONE, page.mDatabind.signInButton.visibility)
        page.mDatabind.freeUseButton.performClick()
        val dialog = latestPopup()
        // A scan restarts the page's countdown from the server: only the dialog still ends at 3 s.
        ScanRoutes.free().seconds = 60
        EventBus.getDefault().post(ScanSuccessEvent())
        waitUntil { page.mViewModel.freeInfo.value!!.seconds!! > 3 }
        // 3.5 s passes the dialog's 3 s end, even though the page's own countdown was restarted at
        // 60.
        idle(3500)
        assertTrue(dialog.isDismiss)
        assertEquals(View.GONE, page.mDatabind.freeGroup.visibility)
        // The dialog's end forces the stored seconds to 0, which hides the group and shows
        // sign-in.
        assertEquals(0, page.mViewModel.freeInfo.value!!.seconds)
        assertEquals(View.VISIBLE, page.mDatabind.signInButton.visibility)
    }

    @Test
    fun freeUseTipShowsTheCountInRedAndItsCancelAsksForAnInterstitial() {
        host(ToolMainFragment())
        // The FREE_UNLOCK continue event is what brings up the tip dialog over the tool page.
        EventBus.getDefault().post(ContinueEvent(HomeEventCodes.FREE_UNLOCK))
        waitUntil { ShadowDialog.getLatestDialog() != null && latestPopup() is HomeFreeUseTipDialog }
        val tip = latestPopup()
        val content = tip.findViewById<TextView>(R.id.contentTv).text as Spanned
        assertEquals("免费拍照识别6次", content.toString())
        // Index 6 is the first character after the six-character prefix, which is the count; only
        // that span is checked for red.
        val red = content.getSpans(0, content.length, ForegroundColorSpan::class.java).single { content.getSpanStart(it) == 6 }
        assertEquals(0xFFF22B2B.toInt(), red.foregroundColor)
        tip.findViewById<View>(R.id.cancelBtn).performClick()
        assertTrue(tip.isDismiss && 10027 in AdStandIn.shown)
    }

    class SignInFinishCounter {
        var count = 0
        @Subscribe
        fun onSignInFinish(event: SignInFinishEvent) { count++ }
    }

    @Test
    fun signInButtonSignsInThenThePayPageButtonOpensItsPage() {
        // Served with flag false, isShowPayWeb true, and text set to the page address the pay
        // button later opens.
        ScanRoutes.free().apply { flag = false; isShowPayWeb = true; text = "https://pay.example/page" }
        val (activity, page) = openHome()
        assertEquals(View.VISIBLE, page.mDatabind.signInButton.visibility)
        assertEquals(View.GONE, page.mDatabind.payWebButton.visibility)
        val counter = SignInFinishCounter().also { EventBus.getDefault().register(it) }
        page.mDatabind.signInButton.performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.openIv).performClick()
        // Waits for exactly one finish event; unregistering right after keeps the counter from
        // outliving the test.
        waitUntil { counter.count == 1 }
        EventBus.getDefault().unregister(counter)
        assertEquals(View.GONE, page.mDatabind.signInButton.visibility)
        assertEquals(View.VISIBLE, page.mDatabind.payWebButton.visibility)
        idle()
        page.mDatabind.payWebButton.performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://pay.example/page", web.getStringExtra("Url"))
    }
}
