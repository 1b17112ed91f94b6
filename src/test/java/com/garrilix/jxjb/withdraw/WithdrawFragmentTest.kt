/*
 * Checks the withdraw page against the local backend, both as a dialog over a blank host and as
 * the activity reached through its route. The page keeps a static instance, which setUp clears so
 * that getInstance builds a fresh fragment for each test; the default user starts each test with
 * 10.0. Tests read the five amount tiles, the submit image and the dialogs. They then follow the
 * bind, phone, captcha and video steps a withdrawal may need, ending on the server's records. The
 * test class itself subscribes to RefreshHomeEvent during one test to see what the page tells the
 * home screen.
 */
package com.garrilix.jxjb.withdraw

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrilix.ad.msdk.presenter.AdStandIn
import com.garrilix.backend.BackendServer
import com.garrilix.backend.CommonRoutes
import com.garrilix.backend.WithdrawRoutes
import com.garrilix.common.auth.yidun.YiDunHelper
import com.garrilix.common.bean.walk.RefreshHomeEvent
import com.garrilix.common.utils.RouteUtils
import com.garrilix.closePages
import com.garrilix.dialogShows
import com.garrilix.dialogTexts
import com.garrilix.hostPage
import com.garrilix.openScreen
import com.garrilix.jxjb.withdraw.activity.WithdrawActivity
import com.garrilix.jxjb.withdraw.fragment.WithdrawFragment
import com.garrilix.startServer
import com.garrilix.tap
import com.garrilix.tapInDialog
import com.garrilix.texts
import com.garrilix.waitUntil
import com.garrilix.walk.R
import com.garrilix.walk.home.activity.NewWithDrawDataActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WithdrawFragmentTest {
    private val user get() = CommonRoutes.user(CommonRoutes.DEFAULT_UID)
    private val homeRefreshes = mutableListOf<RefreshHomeEvent>()

    @Subscribe
    fun onRefreshHome(event: RefreshHomeEvent) {
        homeRefreshes += event
    }

    @Before
    fun setUp() {
        startServer()
        // Passing null as the target works because instance is a static field.
        WithdrawFragment::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        user.money = 10.0
    }

    @After
    fun tearDown() = closePages()

    /**
     * Loaded means attached with a view, five tiles bound and the extra-reward list received;
     * anything less and tile lookups could find no holder.
     */
    private fun loaded(page: WithdrawFragment) = page.isAdded && page.view != null && page.mDatabind.recycler.adapter!!.itemCount == 5 &&
        page.mViewModel.extraRewardList.value != null

    /** Shows the page as a dialog, with amount [id] picked or, without one, the first. */
    private fun openAsDialog(id: Int?): WithdrawFragment {
        // A blank Fragment page only supplies an activity and its fragment manager.
        val (activity, _) = hostPage(Fragment::class.java)
        val page = WithdrawFragment.getInstance()
        if (id == null) page.showDialog(activity.supportFragmentManager) else page.showWithSelectedId(activity.supportFragmentManager, id)
        waitUntil { loaded(page) }
        return page
    }

    private fun tile(page: WithdrawFragment, index: Int) = page.mDatabind.recycler.findViewHolderForAdapterPosition(index)!!.itemView
    /**
     * Indices of the tiles now marked selected; exactly one is expected.
     */
    private fun selected(page: WithdrawFragment) = (0 until 5).filter { tile(page, it).isSelected }
    /**
     * The resource the submit button's image was made from, which tells the locked, video and
     * plain states apart.
     */
    private fun submitImage(page: WithdrawFragment) = shadowOf(page.mDatabind.submitButton.drawable).createdFromResId

    @Test
    fun dialogShowsBalanceAmountsExtraRowAndThePresetAmountWhoseVideoTaskComesFirst() {
        val page = openAsDialog(3)
        assertEquals("10.00", page.mDatabind.moneyLayout.moneyText.text.toString())
        // Amount id 3 selects the tile at index 2, so ids are not positions.
        assertEquals(listOf(2), selected(page))
        assertEquals("1.0元", tile(page, 2).findViewById<TextView>(R.id.amountTv).text.toString())
        assertEquals("随机金额", tile(page, 4).findViewById<TextView>(R.id.amountTv).text.toString())
        val extra = page.mDatabind.bottomLayout.extraTaskLayout
        assertEquals(View.VISIBLE, extra.extraTaskContainer.visibility)
        assertEquals("看3个视频额外提现0.5元（0/3）", extra.extraTaskText.text.toString())

        tap(page.mDatabind.submitButton)
        // The chosen 1.0 amount needs two videos first, as the second dialog text shows.
        assertEquals("观看2个视频即可提现1.0元到支付宝（已完成0/2）", dialogTexts()[1])
        AdStandIn.completeNextView = true
        tapInDialog("去完成")
        // One finished video is counted on the server, and the task dialog comes back for the next
        // one.
        waitUntil { WithdrawRoutes.account(user.uid).taskVideos == 1 && dialogShows("提现任务") }
    }

    @Test
    fun theRouteOpensThePageWhereATapSelectsOneAmountAndSetsTheButton() {
        user.money = 0.2
        user.bindZfb = true
        RouteUtils.navigate("/b_walk_feed/NewWithDrawActivity")
        // The route only starts an activity; its intent is taken from the application and opened
        // by hand.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = openScreen(WithdrawActivity::class.java, intent)
        val page = activity.supportFragmentManager.findFragmentByTag(WithdrawFragment.TAG) as WithdrawFragment
        waitUntil { loaded(page) }
        assertEquals(listOf(0), selected(page))
        // Tile 0 is picked first and needs no video.
        assertEquals(R.mipmap.withdraw_submit, submitImage(page))

        tap(tile(page, 1))
        assertEquals(listOf(1), selected(page))
        assertEquals(View.VISIBLE, page.mDatabind.videoTag.visibility)
        assertEquals(R.mipmap.withdraw_money_submit_video, submitImage(page))
        tap(tile(page, 4))
        assertEquals(listOf(4), selected(page))
        assertEquals(View.GONE, page.mDatabind.videoTag.visibility)
        assertEquals(R.mipmap.withdraw_locked_submit_video, submitImage(page))

        tap(tile(page, 0))
        user.money = 0.0
        tap(page.mDatabind.submitButton)
        // The balance is dropped after picking, so the shortage is found at submit.
        waitUntil { ShadowToast.getTextOfLatestToast() == "余额不足" }
    }

    @Test
    fun withdrawBindsAlipayVerifiesThePhoneThenSubmitsInTwoPhases() {
        EventBus.getDefault().register(this)
        val page = openAsDialog(2)
        tap(page.mDatabind.submitButton)
        tapInDialog("支付宝")
        tapInDialog("立即绑定")
        waitUntil { dialogShows("提现成功") }
        EventBus.getDefault().unregister(this)
        assertEquals("0.3元已到账支付宝", dialogTexts()[1])
        assertTrue(user.bindZfb)
        // The submit is sent twice, prepay 1 then 2, and only then is 0.3 taken off 10.0.
        assertEquals(listOf("1", "2"), BackendServer.requests.filter { it.path == "withdraw/submit" }.map { it.param("prepay") })
        assertEquals(9.7, user.money, 0.001)
        // Exactly one home refresh is sent, aimed at the main home position.
        assertEquals(RefreshHomeEvent.POSITION_HOME_MAIN, homeRefreshes.single().position)
        tapInDialog("确定")
        assertFalse(page.isAdded)
    }

    @Test
    fun theExtraRewardsVideosUnlockItsWithdrawInBothPhases() {
        user.bindZfb = true
        WithdrawRoutes.account(user.uid).extraVideos = 3
        val page = openAsDialog(null)
        tap(page.mDatabind.bottomLayout.extraTaskLayout.extraTaskContainer)
        AdStandIn.completeNextView = true
        tapInDialog("去观看")
        waitUntil { dialogShows("提现成功") }
        assertEquals("0.5元已到账支付宝", dialogTexts()[1])
        // With three videos already watched, one tap and one completed video finish the extra
        // withdraw, which is recorded with type extra.
        assertEquals(listOf("0.50" to "extra"), user.withdrawals.map { it["money"] to it["type"] })
        // The extra 0.5 does not come out of the 10.0 balance.
        assertEquals(10.0, user.money, 0.001)
    }

    @Test
    fun aBigAmountAsksForTheCaptchaWhichMayFail() {
        user.money = 100.0
        user.bindZfb = true
        WithdrawRoutes.account(user.uid).phoneVerified = true
        val page = openAsDialog(4)
        // YiDunHelper's fail switch makes the captcha fail; the retry after clearing it goes
        // through.
        YiDunHelper.getInstance().fail = true
        tap(page.mDatabind.submitButton)
        tapInDialog("去验证")
        assertEquals("验证失败，请重试", ShadowToast.getTextOfLatestToast())
        YiDunHelper.getInstance().fail = false
        tap(page.mDatabind.submitButton)
        tapInDialog("去验证")
        waitUntil { dialogShows("提现成功") }
        // Amount 4 here draws 50 from 100.
        assertEquals(50.0, user.money, 0.001)
    }

    @Test
    fun closingWithALockedRandomAmountAsksFirstAndItsVideoUnlocksIt() {
        user.withdrawals += mapOf("money" to "0.30", "pay_type" to "2", "time" to "2024-05-01 10:00")
        val page = openAsDialog(null)
        val started = shadowOf(page.requireActivity())
        tap(page.mDatabind.root.findViewById(R.id.ruleTv))
        assertEquals(BackendServer.baseUrl + "page/withdraw_rule", started.nextStartedActivity.getStringExtra("Url"))
        tap(page.mDatabind.root.findViewById(R.id.recordTv))
        val records = openScreen(NewWithDrawDataActivity::class.java, started.nextStartedActivity)
        // The record shows time, amount and the Alipay label on one line.
        waitUntil { "2024-05-01 10:00  0.30元  支付宝" in texts(records.window.decorView) }

        tap(page.mDatabind.root.findViewById(R.id.closeTv))
        assertTrue(dialogShows("确定离开吗"))
        // Leaving with a locked random amount brings up this prompt, and the unlock path goes
        // through a video.
        tapInDialog("去解锁")
        AdStandIn.completeNextView = true
        tapInDialog("去观看")
        waitUntil { dialogShows("恭喜解锁") }
        assertEquals("已解锁提现金额", ShadowToast.getTextOfLatestToast())
        waitUntil { tile(page, 4).findViewById<TextView>(R.id.amountTv).text.toString() == "0.5元" }
        // Unlocking reveals 0.5 on tile 4 and selects it.
        assertEquals(listOf(4), selected(page))
        tapInDialog("知道了")
        tap(page.mDatabind.root.findViewById(R.id.closeTv))
        // Once unlocked, closing asks nothing and removes the page.
        assertFalse(page.isAdded)
    }
}
