/*
 * Exercises the welfare page in the page host against the server: its five rows, the lottery
 * cooldown, the login choices, the banner and the record links. openVisible hosts the page, sets
 * userVisibleHint to true and waits for five rows, so every test starts from a loaded list. Row
 * buttons are reached through tapRow, which lays the list out before clicking the row and its
 * stv_btn. In one test the class itself subscribes to HomeViewPageEvent on the default EventBus
 * and collects posted page numbers in pageEvents. tearDown unregisters it before destroying the
 * pages.
 */
package com.garrilix.scan_smzs

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garrilix.answer.mvvm.ui.fragment.NineLotteryFragment
import com.garrilix.backend.BackendServer
import com.garrilix.backend.WelfareRoutes
import com.garrilix.common.bean.walk.HomeViewPageEvent
import com.garrilix.common.utils.TimeFormatUtil
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.jxjb.redenveloprain.fragment.RedEnvelopRainFallingFragment
import com.garrilix.jxjb.ui.activity.ScanRecordActivity
import com.garrilix.jxjb.ui.dialog.MyTodaySignBalanceDialog
import com.garrilix.scan_smzs.ui.adapter.LimitedWelfareAdapter
import com.garrilix.scan_smzs.ui.dialog.SelectLoginWayDialog
import com.garrilix.scan_smzs.ui.fragment.TakeWelfareFragment
import com.garrilix.smzs.clickRow
import com.garrilix.smzs.closePages
import com.garrilix.smzs.host
import com.garrilix.smzs.idle
import com.garrilix.smzs.latestPopup
import com.garrilix.smzs.page
import com.garrilix.smzs.pageClass
import com.garrilix.startServer
import com.garrilix.waitUntil
import com.garrilix.walk.R
import com.garrilix.walk.home.activity.NewWithDrawDataActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.UserSession

@RunWith(RobolectricTestRunner::class)
class TakeWelfareFragmentTest {
    /**
     * Filled by onPage, and only while this test object is registered on the EventBus.
     */
    private val pageEvents = mutableListOf<Int>()

    @Subscribe
    fun onPage(event: HomeViewPageEvent) {
        pageEvents += event.page
    }

    @Before
    fun setUp() = startServer()

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        closePages()
    }

    private fun openVisible(): TakeWelfareFragment {
        val page = host(TakeWelfareFragment()).page<TakeWelfareFragment>()
        page.userVisibleHint = true
        waitUntil { adapter(page).itemCount == 5 }
        return page
    }

    private fun adapter(page: TakeWelfareFragment) = page.mDatabind.recyclerView.adapter as LimitedWelfareAdapter

    private fun button(page: TakeWelfareFragment, row: Int) =
        page.mDatabind.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.stv_btn)

    private fun tapRow(page: TakeWelfareFragment, row: Int) {
        // clickRow lays the list out and clicks the row, so the view holder exists when button
        // looks it up. button throws if the row was not laid out.
        page.mDatabind.recyclerView.clickRow(row)
        button(page, row).performClick()
    }

    @Test
    fun becomingVisibleShowsTheWelfareAndTheLotteryCountsDown() {
        // Puts user 10001's lottery ten minutes into its cooldown, so row 1's countdown is under
        // 600 seconds.
        WelfareRoutes.lotteryUntil["10001"] = System.currentTimeMillis() + 600_000
        val page = openVisible()
        assertEquals("未登录", page.mDatabind.tvNickname.text.toString())
        val left = adapter(page).data[1].djs_time!!
        // djs_time counts seconds, and it must already be below 600 because time has passed since
        // the cooldown was set.
        assertTrue(left in 1 until 600)
        idle(2000)
        page.mDatabind.recyclerView.clickRow(1)
        // After two seconds of main-looper time the button shows the countdown two seconds lower.
        // For example, 599 seconds left becomes the text for 597.
        assertEquals(TimeFormatUtil.formatSeconds(left - 2L), (button(page, 1) as TextView).text.toString())
        button(page, 1).performClick()
        // Tapping during the cooldown gives the cooldown toast instead of opening the lottery.
        assertEquals("冷却中,请稍后～～", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun welfareRowsOpenTheirTasks() {
        EventBus.getDefault().register(this)
        val page = openVisible()
        val started = shadowOf(page.requireActivity())
        tapRow(page, 4)
        assertEquals(BackendServer.baseUrl + "page/task", started.nextStartedActivity.getStringExtra("Url"))
        tapRow(page, 2)
        assertEquals(BackendServer.baseUrl + "page/zhifubao", started.nextStartedActivity.getStringExtra("Url"))
        tapRow(page, 0)
        // runCatching covers the moment before any dialog exists, when latestPopup would throw
        // instead of returning false.
        waitUntil { runCatching { latestPopup() is MyTodaySignBalanceDialog }.getOrDefault(false) }
        latestPopup().dismiss()
        tapRow(page, 3)
        // Before the rain is joined, row 3 posts the HOME_HBY_PAGE event instead of starting a
        // page.
        assertEquals(listOf(HomeViewPageEvent.HOME_HBY_PAGE), pageEvents)
        tapRow(page, 1)
        // idle(0) runs the pending main-looper tasks, so the lottery dialog fragment is added
        // before it is looked up by tag.
        idle(0)
        val lottery = page.requireActivity().supportFragmentManager.findFragmentByTag(NineLotteryFragment.fragmentTag) as DialogFragment
        lottery.requireView().findViewById<View>(R.id.btnDraw).performClick()
        // Drawing starts this user's lottery cooldown on the server.
        waitUntil { WelfareRoutes.lotterySeconds("10001") > 0 }
        lottery.requireView().findViewById<View>(R.id.tvClose).performClick()
        waitUntil { (adapter(page).data[1].djs_time ?: 0) > 0 }
        // With the server now reporting the rain as joined, onRetry reloads the list and row 3
        // switches from posting the event to opening the rain page.
        WelfareRoutes.rainJoined = true
        page.onRetry()
        waitUntil { adapter(page).data[3].is_join_hby() == true }
        tapRow(page, 3)
        assertEquals(RedEnvelopRainFallingFragment::class.java.name, started.nextStartedActivity.pageClass())
    }

    @Test
    fun loginAsksTheWayAndShowsTheResult() {
        val page = openVisible()
        // Alipay login fails with 503, while WeChat login is left to succeed.
        BackendServer.httpErrors["login/alipay"] = 503
        page.mDatabind.tvNickname.performClick()
        (latestPopup() as SelectLoginWayDialog).findViewById<View>(R.id.tvAlipayLogin).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付宝登录失败" }
        // A failed login leaves the session signed out.
        assertEquals("", UserSession.getInstance().getUserId())
        // Lets the click throttle pass, so the second tap on the nickname is not dropped.
        idle()
        page.mDatabind.tvNickname.performClick()
        latestPopup().findViewById<View>(R.id.tvWechatLogin).performClick()
        // The wait checks only the nickname prefix. The exact text is compared against the session
        // id below.
        waitUntil { page.mDatabind.tvNickname.text.startsWith("用户2") }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertEquals("用户" + UserSession.getInstance().getUserId(), page.mDatabind.tvNickname.text.toString())
    }

    @Test
    fun bannerSignsInFirstThenOpensItsPageAndRecordsOpen() {
        val page = openVisible()
        val started = shadowOf(page.requireActivity())
        val banner = page.requireView().findViewById<View>(R.id.ivBanner)
        banner.performClick()
        // The first banner tap shows the sign-in popup, and opening it completes row 0.
        latestPopup().findViewById<View>(R.id.openIv).performClick()
        waitUntil { adapter(page).data[0].btn_text == "已完成" }
        // Lets the throttle pass before the second banner tap.
        idle()
        banner.performClick()
        assertEquals(WebViewActivity::class.java.name, started.nextStartedActivity.component?.className)
        page.requireView().findViewById<View>(R.id.tvWithdrawRecord).performClick()
        val withdraw = started.nextStartedActivity
        assertEquals(NewWithDrawDataActivity::class.java.name, withdraw.component?.className)
        assertEquals(BackendServer.baseUrl + "page/withdraw_rule", withdraw.getStringExtra("ruleLink"))
        page.requireView().findViewById<View>(R.id.tvScanRecord).performClick()
        assertEquals(ScanRecordActivity::class.java.name, started.nextStartedActivity.component?.className)
        // Checks that these clicks started no further page.
        assertTrue(started.nextStartedActivity == null)
    }
}
