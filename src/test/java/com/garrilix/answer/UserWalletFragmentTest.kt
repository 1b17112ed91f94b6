/*
 * Wallet page tests, plus the helpers that other answer-package tests share: app, openedPages,
 * host, clickRow, pull and the dialog readers. Each test sets the server's user and player, opens
 * the page through host, and clicks rows with clickRow. Payment binding, phone verification,
 * captcha and ads are steered by static flags on their classes. tearDown resets those flags so one
 * test's failures do not carry into the next.
 */
package com.garrilix.answer

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garrilix.ad.msdk.presenter.AdStandIn
import com.garrilix.common.auth.PayAuth
import com.garrilix.answer.fragment.AnswerIdiomNewFragment
import com.garrilix.answer.mvvm.ui.activity.AnswerQYActivity
import com.garrilix.answer.mvvm.ui.fragment.UserWalletFragment
import com.garrilix.backend.AnswerRoutes
import com.garrilix.backend.BackendServer
import com.garrilix.backend.CommonRoutes
import com.garrilix.common.auth.yidun.YiDunAuth
import com.garrilix.common.event.HomeEventCodes
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.startServer
import com.garrilix.walk.auth.activity.MessageAuthActivity
import com.garrilix.waitUntil
import com.netease.nis.captcha.Captcha
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * A getter, so each use returns the current test's application rather than one captured earlier.
 */
internal val app get() = RuntimeEnvironment.getApplication()

/** Pages a test opened: closed after it, so that no page stays subscribed to EventBus. */
internal val openedPages = mutableListOf<ActivityController<*>>()

internal fun closePages() {
    // Pauses and stops before destroying, walking back down the lifecycle that setup() moved the
    // page through.
    openedPages.forEach { it.pause().stop().destroy() }
    openedPages.clear()
}

/** Shows page [F] in the host, as the app starts pages. */
internal inline fun <reified F : Fragment> host(): Pair<BaseReplaceFragmentActivity, F> {
    val intent = Intent(app, BaseReplaceFragmentActivity::class.java).putExtra(BaseReplaceFragmentActivity.EXTRA_FRAGMENT, F::class.java.name)
    val activity = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).setup().also { openedPages += it }.get()
    // The reified type lets callers write host<SomePage>() and get the fragment already cast.
    // single() fails unless exactly one fragment was added.
    return activity to activity.supportFragmentManager.fragments.single() as F
}

internal fun RecyclerView.clickRow(position: Int, id: Int) {
    // One second past the throttle, then idle so pending work finishes. The !! fails if the row
    // has no bound view holder, for example when it is not laid out yet.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    shadowOf(Looper.getMainLooper()).idle()
    findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
}

/**
 * Reads the private mListener field and calls onRefresh, which runs the page's reload without a
 * gesture.
 */
internal fun SwipeRefreshLayout.pull() =
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

/**
 * nextStartedActivity removes the intent from the shadow's queue, so consecutive calls return
 * consecutive starts.
 */
internal fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

internal fun nextStartedClass() = nextStarted().component!!.className

/**
 * Throws if there is no dialog or the id is not found in the latest one.
 */
internal fun latestDialogText(id: Int): String = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

internal fun clickInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

@RunWith(RobolectricTestRunner::class)
class UserWalletFragmentTest {
    private val user get() = CommonRoutes.user(CommonRoutes.DEFAULT_UID)
    private val game get() = AnswerRoutes.player()

    @Before
    fun setUp() {
        startServer()
        AdStandIn.shown.clear()
        // Granted up front so code that checks phone state permissions sees them granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
    }

    @After
    fun tearDown() {
        closePages()
        YiDunAuth.failing = false
        PayAuth.fail = false
        AdStandIn.completeNextView = false
    }

    // The balance text is empty until the first wallet load has been applied.
    private fun openWallet(): Pair<BaseReplaceFragmentActivity, UserWalletFragment> =
        host<UserWalletFragment>().also { (_, page) -> waitUntil { page.mDatabind.tvMoney.text.isNotEmpty() } }

    private fun waitForWithdrawDialog() = waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_prize) != null }

    // Sets the level on the server, reloads by pull, and waits for the level title to show it, so
    // the reload has landed before the test continues.
    private fun UserWalletFragment.refreshTo(level: Int) {
        game.level = level
        mDatabind.refreshLayout.pull()
        waitUntil { mDatabind.tvLevelTitle.text == "LV${level}提现特权" }
    }

    @Test
    fun showsTheWalletOpensItsScreensAndReloadsOnPull() {
        user.money = 1.5
        val (activity, page) = openWallet()
        val binding = page.mDatabind
        assertEquals("1.50", binding.tvMoney.text.toString())
        assertEquals("LV1提现特权", binding.tvLevelTitle.text)
        assertEquals(3, binding.rvList.adapter!!.itemCount)
        assertEquals(View.GONE, binding.tvNoData.visibility)

        binding.tvWithdrawDetail.performClick()
        // Each nextStartedClass call consumes one started intent, so these checks follow the order
        // of the clicks.
        assertEquals("com.garrilix.walk.home.activity.NewWithDrawDataActivity", nextStartedClass())
        binding.tvBtnWithdraw.performClick()
        assertEquals("com.garrilix.jxjb.withdraw.activity.WithdrawActivity", nextStartedClass())

        // With no rules on the server, the reload shows the empty-data view.
        game.rules.clear()
        page.refreshTo(2)
        assertEquals(View.VISIBLE, binding.tvNoData.visibility)
        binding.ivBack.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun answerRowOpensEnergyLimitedActivityChallengeOrAnswerPage() {
        // With zero lives, the answer row's button opens an energy dialog. Confirming it sets
        // lives to 3.
        game.lives = 0
        val (_, page) = openWallet()
        val list = page.mDatabind.rvList
        list.clickRow(2, R.id.stv_status_btn)
        clickInDialog(R.id.tv_confirm)
        waitUntil { ShadowToast.getTextOfLatestToast() == "免费领能量成功" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(3, game.lives)

        game.bmCgStatus = 1
        page.refreshTo(2)
        list.clickRow(2, R.id.stv_status_btn)
        clickInDialog(R.id.tv_rules)
        // The rules link starts a page with the link as web_url. That start is consumed before the
        // confirm click's start.
        assertEquals(game.rulesLink, nextStarted().getStringExtra("web_url"))
        clickInDialog(R.id.tv_confirm)
        // peek waits without consuming, so nextStartedClass below still sees the challenge start.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(AnswerQYActivity::class.java.name, nextStartedClass())

        game.bmCgStatus = 0
        page.refreshTo(3)
        list.clickRow(2, R.id.stv_status_btn)
        assertEquals(AnswerIdiomNewFragment::class.java.name, nextStarted().getStringExtra(BaseReplaceFragmentActivity.EXTRA_FRAGMENT))
    }

    @Test
    fun withdrawBindsAlipayVerifiesThePhoneWatchesTheVideoAndWithdraws() {
        user.money = 1.0
        // The ad object reports the next video as completed, so the withdraw continues after it.
        AdStandIn.completeNextView = true
        val (_, page) = openWallet()
        page.mDatabind.rvList.clickRow(0, R.id.stv_status_btn)
        waitForWithdrawDialog()
        assertEquals("+0.20元", latestDialogText(R.id.tv_prize))
        assertEquals("到账账户：支付宝", latestDialogText(R.id.tv_account))
        assertEquals(listOf(HomeEventCodes.WITHDRAW_REWARD_VIDEO), AdStandIn.shown)
        // 1.00 minus the 0.20 withdrawn gives the 0.80 that the balance text must show.
        waitUntil { page.mDatabind.tvMoney.text == "0.80" }
    }

    @Test
    fun withdrawChecksBalanceBindsWechatPassesCaptchaAndFallsBackToSms() {
        user.money = 0.3
        val (_, page) = openWallet()
        val list = page.mDatabind.rvList
        list.clickRow(1, R.id.stv_status_btn)
        // Asserted without waiting, so the balance check and its toast happen within the click.
        assertEquals("账户余额不足\n无法提现", ShadowToast.getTextOfLatestToast())

        user.money = 1.0
        page.refreshTo(2)
        // A failing bind must stop before any withdraw or bind request reaches the server, which
        // the request-log check after the toast proves.
        PayAuth.fail = true
        list.clickRow(1, R.id.stv_status_btn)
        waitUntil { ShadowToast.getTextOfLatestToast() == "绑定微信失败" }
        PayAuth.fail = false
        assertTrue(BackendServer.requests.none { it.path == "answer/withdraw" || it.path == "answer/bind_wx" })
        // The captcha fails once. The following click passes and reaches the withdraw dialog.
        Captcha.failNext = true
        list.clickRow(1, R.id.stv_status_btn)
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证未通过，请重试" }
        list.clickRow(1, R.id.stv_status_btn)
        waitForWithdrawDialog()
        assertEquals("到账账户：微信", latestDialogText(R.id.tv_account))

        // With the phone check failing, the row starts the SMS verification activity instead.
        YiDunAuth.failing = true
        list.clickRow(0, R.id.stv_status_btn)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val sms = nextStarted()
        assertEquals(MessageAuthActivity::class.java.name, sms.component!!.className)
        // Built directly from the captured intent rather than through host, so this page is not
        // added to openedPages.
        val smsPage = Robolectric.buildActivity(MessageAuthActivity::class.java, sms).setup().get()
        smsPage.findViewById<TextView>(com.garrilix.walk.R.id.et_phone).text = "13800000000"
        smsPage.findViewById<View>(com.garrilix.walk.R.id.tv_verify).performClick()
        waitUntil { AdStandIn.shown.isNotEmpty() }
        val precheck = BackendServer.requests.last { it.path == "answer/withdraw" }
        // The last withdraw request was a status query of withdraw type 2, and only one withdrawal
        // is recorded.
        assertEquals(listOf("1", "2"), listOf(precheck.param("only_query_status"), precheck.param("withdraw_type")))
        assertEquals(1, user.withdrawals.size) // video not watched
    }
}
