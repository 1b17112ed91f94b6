/*
 * Checks the red rain entry page: the balance, gold and chances it shows, and the start button's
 * cool-down and no-chance states. It also covers the dialogs for an ended activity and a full
 * balance, and the buttons that open the rules, the records and the rain itself. Each test shapes
 * the default user's RedRainRoutes entry before open(), which hosts the page, marks it visible and
 * waits for the first load to fill tvRemain. reload() forces a refresh and only accepts a
 * condition once a new request has reached the backend, so a state left from the previous load
 * cannot pass it.
 */
package com.garrilix.jxjb.redenveloprain

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.garrilix.backend.BackendServer
import com.garrilix.backend.CommonRoutes
import com.garrilix.backend.RedRainRoutes
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.closePages
import com.garrilix.dialogShows
import com.garrilix.dialogTexts
import com.garrilix.hostPage
import com.garrilix.latestDialog
import com.garrilix.settle
import com.garrilix.jxjb.redenveloprain.fragment.RedEnvelopRainFallingFragment
import com.garrilix.jxjb.redenveloprain.fragment.RedEnvelopRainFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.startServer
import com.garrilix.tap
import com.garrilix.tapInDialog
import com.garrilix.waitUntil
import com.garrilix.walk.home.activity.NewWithDrawDataActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.SpHelper

@RunWith(RobolectricTestRunner::class)
class RedEnvelopRainFragmentTest {
    private val red get() = RedRainRoutes.red(CommonRoutes.DEFAULT_UID)

    @Before
    fun setUp() {
        startServer()
    }

    @After
    fun tearDown() = closePages()

    private fun open(): Pair<BaseReplaceFragmentActivity, RedEnvelopRainFragment> {
        val (activity, page) = hostPage(RedEnvelopRainFragment::class.java)
        page.userVisibleHint = true
        waitUntil { page.mDatabind.tvRemain.text.isNotEmpty() }
        return activity to page
    }

    private fun reload(page: RedEnvelopRainFragment, done: () -> Boolean) {
        val before = BackendServer.requests.size
        page.mViewModel.refreshAll()
        waitUntil { BackendServer.requests.size > before && done() }
    }

    @Test
    fun pageShowsTheRedInfoAndTheStartButtonState() {
        CommonRoutes.user(CommonRoutes.DEFAULT_UID).nickname = "小红"
        red.red = 12.5
        red.bagGold = 30
        val (_, page) = open()
        val views = page.mDatabind
        assertEquals("小红", views.tvUserName.text.toString())
        assertEquals("12.50", views.moneyTv.text.toString())
        assertEquals("+30金币", views.tvWtGoldTag.text.toString())
        // 100 - 12.50 = 87.50 left to reach 100.
        assertEquals("离提现100元仅差87.50元", views.tvCashLeft.text.toString())
        assertEquals("剩余3次机会", views.tvRemain.text.toString())
        assertEquals("(账户金额将于7天后失效)", views.tvAccountExpire.text.toString())
        assertEquals(2, views.recycler.adapter!!.itemCount)
        assertTrue(views.btnStart.isEnabled)
        assertEquals("开启红包雨", views.btnStart.text.toString())

        // A one-second cool-down disables the button and shows the remaining time as 00:01.
        red.coolUntil = System.currentTimeMillis() + 1000
        reload(page) { !views.btnStart.isEnabled }
        assertEquals("00:01后可开启", views.btnStart.text.toString())
        // The real sleep lets the wall-clock second pass; idling the looper then lets the page
        // redraw the button.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(views.btnStart.isEnabled)
        assertEquals("开启红包雨", views.btnStart.text.toString())

        red.chances = 0
        // With no chances left, the button stays off and asks for tasks instead.
        reload(page) { views.btnStart.text.toString() == "完成任务后可玩" }
        assertFalse(views.btnStart.isEnabled)
    }

    @Test
    fun anOverStateOpensItsDialogOnceThenTheSignEnvelopeChain() {
        red.activityOver = true
        val (_, page) = open()
        assertEquals("活动已结束", dialogTexts().first())
        // The ended-activity dialog is not shown again on reload; the sign-envelope chain takes
        // its place and sets the guide flag.
        reload(page) { dialogTexts().first() == "恭喜获得支付宝红包" }
        assertTrue(SpHelper.getBoolean("is_red_sign_in_guide", false))
        tapInDialog("开")
        tapInDialog("微信")
        assertEquals("红包将提现到微信", dialogTexts()[1])
        tapInDialog("好的")
        // Choosing WeChat leaves payType at 1.
        assertEquals(1, page.payType)
    }

    @Test
    fun buttonsOpenRulesRecordsHintsAndTheRainWhoseEndRefreshesTheCount() {
        val (activity, page) = open()
        val started = shadowOf(activity)
        tap(page.mDatabind.root.findViewById(com.garrilix.walk.R.id.tvRule))
        started.nextStartedActivity.let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            // Both links are built on the backend's base URL.
            assertEquals(BackendServer.baseUrl + "page/red_rule", it.getStringExtra("Url"))
        }
        tap(page.mDatabind.root.findViewById(com.garrilix.walk.R.id.tvDetail))
        started.nextStartedActivity.let {
            assertEquals(NewWithDrawDataActivity::class.java.name, it.component!!.className)
            assertEquals(BackendServer.baseUrl + "page/withdraw_rule", it.getStringExtra("ruleLink"))
        }
        tap(page.mDatabind.tvWithdraw)
        // The default balance leaves the full 100.00 short, and the gold tag likewise asks for 100
        // gold per 0.01.
        assertEquals("还差100.00元可以提现", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        tap(page.mDatabind.tvWtGoldTag)
        assertEquals("还差100金币可兑换0.01元", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        tap(page.mDatabind.btnStart)
        val rain = started.nextStartedActivityForResult
        assertEquals(RedEnvelopRainFallingFragment::class.java.name, rain.intent.getStringExtra(BaseReplaceFragmentActivity.EXTRA_FRAGMENT))
        // addTimes is set before the result arrives, so the refresh triggered by a finished rain
        // sees the extra chance.
        red.addTimes = 1
        started.receiveResult(rain.intent, Activity.RESULT_OK, Intent().putExtra("is_finish_one_red_rain", true))
        waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "恭喜获得\n红包雨次数+1" }
        assertTrue(BackendServer.requests.any { it.path == "red/rain_count" })
    }

    @Test
    fun oneShowLoadsTheRedInfoOnceAndTheFullNoticeStaysUntilTapped() {
        red.fullTaken = true
        open()
        settle()
        // One visible showing must cause exactly one red/info request.
        assertEquals(1, BackendServer.requests.count { it.path == "red/info" })
        assertTrue(dialogShows("恭喜集满100元"))
        tapInDialog("知道了")
        assertFalse(latestDialog().isShowing)
    }

    @Test
    fun theFullWithdrawToAnUnboundAlipayBindsAndSubmitsOnce() {
        red.red = 100.0
        val (_, page) = open()
        page.withdrawAllToANewAlipay()
        assertTrue(CommonRoutes.user(CommonRoutes.DEFAULT_UID).bindZfb)
        assertEquals(1, BackendServer.requests.count { it.path == "withdraw/submit" })
        // The full 100 is drawn in one submit, leaving nothing.
        assertEquals(0.0, red.red, 0.0)
    }
}

/** Withdraws the red page's whole balance to Alipay, binding it on the way, and waits for the answer. */
internal fun RedEnvelopRainFragment.withdrawAllToANewAlipay() {
    // Each wait lets the next dialog appear before tapping into it, and settle lets the success
    // answer land.
    tap(mDatabind.tvWithdraw)
    waitUntil { dialogShows("选择提现方式") }
    tapInDialog("支付宝")
    tapInDialog("立即绑定")
    waitUntil { dialogShows("提现成功") }
    settle()
}
