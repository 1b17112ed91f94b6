/*
 * Plays the red-packet rain page end to end against the local backend. It covers the intro count,
 * taps on falling packets, the dialog shown when the rain stops, and the withdraw or
 * acknowledgement that finishes the activity. Tap outcomes are made predictable by swapping the
 * view model's Random for one that always returns a chosen value. The SpHelper flag
 * is_red_sign_in_guide changes which closing dialog the page shows, and route objects set before
 * startRain shape the server's answers.
 */
package com.garrilix.jxjb.redenveloprain

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.garrilix.backend.CommonRoutes
import com.garrilix.backend.RedRainRoutes
import com.garrilix.backend.WithdrawRoutes
import com.garrilix.closePages
import com.garrilix.dialogTexts
import com.garrilix.hostPage
import com.garrilix.jxjb.redenveloprain.fragment.RedEnvelopRainFallingFragment
import com.garrilix.dialogShows
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.smzs.idle
import com.garrilix.startServer
import com.garrilix.tapInDialog
import com.garrilix.waitUntil
import java.util.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.SpHelper

@RunWith(RobolectricTestRunner::class)
class RedEnvelopRainFallingFragmentTest {
    /**
     * A getter, so every read fetches the default user's current route object.
     */
    private val user get() = CommonRoutes.user(CommonRoutes.DEFAULT_UID)

    @Before
    fun setUp() {
        startServer()
    }

    @After
    fun tearDown() = closePages()


    /** Opens the rain page and plays the intro until the rain falls. */
    private fun startRain(): Pair<BaseReplaceFragmentActivity, RedEnvelopRainFallingFragment> {
        val (activity, page) = hostPage(RedEnvelopRainFallingFragment::class.java)
        assertEquals(View.VISIBLE, page.mDatabind.tvNumber.visibility)
        assertEquals(View.GONE, page.mDatabind.groupRain.visibility)
        // Steps the clock 200 ms at a time until the intro number gives way to the rain group.
        waitUntil { idle(200); page.mDatabind.groupRain.visibility == View.VISIBLE }
        assertEquals(View.GONE, page.mDatabind.tvNumber.visibility)
        return activity to page
    }

    /** Taps the first packet on screen; [luck] is what the page's random draws. */
    private fun tapPacket(page: RedEnvelopRainFallingFragment, luck: Int) {
        page.mViewModel.random = object : Random() {
            // Ignores bound, so every draw on the page returns luck.
            override fun nextInt(bound: Int) = luck
        }
        val rain = page.mDatabind.redPacketFallingView
        waitUntil { idle(16); rain.fallingItems.isNotEmpty() }
        val packet = rain.fallingItems.first()
        // Touching 2 px inside the packet's top-left corner lands on it, and a single ACTION_DOWN
        // catches it.
        rain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, packet.x + 2, packet.y + 2, 0))
    }

    private fun shownResult(page: RedEnvelopRainFallingFragment): String {
        val results = page.mDatabind.redPacketClickResultView
        return (results.getChildAt(results.childCount - 1) as TextView).text.toString()
    }

    @Test
    fun tapsCatchGoldUpToTheCapThenTheRainIsWithdrawnAfterBindingAndPhoneCheck() {
        val (activity, page) = startRain()
        assertEquals("10", page.mDatabind.tvCountDown.text.toString())
        // Luck 0 yields +10 gold, while luck 9 yields an empty packet and no gold.
        tapPacket(page, 0)
        assertEquals(10, page.mViewModel.goldCount)
        assertEquals("+10", shownResult(page))
        tapPacket(page, 9)
        assertEquals(10, page.mViewModel.goldCount)
        assertEquals("空", shownResult(page))
        page.mViewModel.goldCount = 95
        tapPacket(page, 0)
        // 95 + 10 is capped at 100.
        assertEquals(100, page.mViewModel.goldCount)

        waitUntil { idle(500); dialogShows("红包已抢完") }
        // The rain's gold is reported to the server's bag by the time the dialog shows.
        assertEquals(100, RedRainRoutes.red(user.uid).bagGold)
        tapInDialog("立即提现")
        tapInDialog("支付宝")
        tapInDialog("立即绑定")
        waitUntil { dialogShows("额外提现奖励") }
        // Binding Alipay and the phone check both happen inside this flow; the withdrawal goes out
        // as 0.30 with pay_type 2.
        assertTrue(user.bindZfb)
        assertTrue(WithdrawRoutes.account(user.uid).phoneVerified)
        assertEquals("0.3元已到账支付宝", dialogTexts()[1])
        assertEquals(listOf("0.30" to "2"), user.withdrawals.map { it["money"] to it["pay_type"] })
        tapInDialog("确定")
        // Closing reports RESULT_OK with is_finish_one_red_rain, which the red rain page reads to
        // refresh its count.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("is_finish_one_red_rain", false))
    }

    @Test
    fun alipayPickedWhileItsBoundFlagIsUnknownWithdrawsToAlipay() {
        user.bindZfb = true
        WithdrawRoutes.account(user.uid).phoneVerified = true
        val (_, page) = startRain()
        // isZf is cleared on the loaded info; the already bound account still routes the Alipay
        // pick straight to a withdrawal.
        page.mViewModel.redFallInfo.value!!.txInfo!!.isZf = null
        waitUntil { idle(500); dialogShows("红包已抢完") }
        tapInDialog("立即提现")
        tapInDialog("支付宝")
        waitUntil { dialogShows("额外提现奖励") }
        assertEquals(listOf("0.30" to "2"), user.withdrawals.map { it["money"] to it["pay_type"] })
    }

    @Test
    fun withTheGuideTheServersGoldPicksTheDialogAndAFailedWithdrawToasts() {
        SpHelper.putBoolean("is_red_sign_in_guide", true)
        user.bindZfb = true
        WithdrawRoutes.account(user.uid).phoneVerified = true
        RedRainRoutes.red(user.uid).bagGold = 100
        val (activity, _) = startRain()
        RedRainRoutes.takeReward(user.uid)
        // With the guide flag set and bag gold at 100, the full-gold dialog appears even though no
        // packet was tapped.
        waitUntil { idle(500); dialogShows("金币已集满") }
        tapInDialog("立即提现")
        // Here the withdraw answer arrives as a toast, and the activity still finishes.
        waitUntil { ShadowToast.getTextOfLatestToast() == "红包已提现" }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFirstRainShortOfGoldWaitsForTheNextOne() {
        SpHelper.putBoolean("is_red_sign_in_guide", true)
        val (activity, _) = startRain()
        // No taps means zero gold, which under the guide brings up the first-round dialog.
        waitUntil { idle(500); dialogShows("首轮获得0金币") }
        tapInDialog("收下")
        // Accepting leads to a pending-withdraw notice before the activity can close.
        assertEquals("红包待提现", dialogTexts().first())
        tapInDialog("知道了")
        assertTrue(activity.isFinishing)
    }
}
