/*
 * Tests the answer page's task list popup and the challenge end dialog against BackendServer.
 * Server-side tasks are edited through AnswerRoutes.player() between loads. Tests assert on the
 * adapter's titles, the request log, toasts and the user's money. Pages open through host or
 * openChallenge, both of which add to openedPages, so tearDown's closePages closes them.
 */
package com.garrilix.answer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garrilix.answer.fragment.AnswerIdiomNewFragment
import com.garrilix.answer.mvvm.ui.adapter.GameTaskAdapter
import com.garrilix.answer.mvvm.ui.activity.AnswerQYActivity
import com.garrilix.answer.mvvm.ui.dialog.FinalPassFailDialog
import com.garrilix.answer.mvvm.ui.fragment.UserWalletFragment
import com.garrilix.backend.AnswerRoutes
import com.garrilix.backend.BackendServer
import com.garrilix.backend.CommonRoutes
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.settle
import com.garrilix.startServer
import com.garrilix.waitUntil
import com.lxj.xpopup.XPopup
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfigHolder

@RunWith(RobolectricTestRunner::class)
class GameTaskDialogTest {
    /**
     * A getter, so each access asks AnswerRoutes again instead of holding one object for the whole
     * test.
     */
    private val game get() = AnswerRoutes.player()

    @Before
    fun setUp() = startServer()

    @After
    fun tearDown() = closePages()

    /** Opens the answer page's task list; gives the popup (kept between shows). */
    private fun openTaskList(page: BaseReplaceFragmentActivity = host<AnswerIdiomNewFragment>().first): View {
        page.findViewById<View>(R.id.tv_task_list).performClick()
        // Reads whatever dialog is latest, so the click above must have shown the popup for the
        // result to be the task list.
        return ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    }

    private val View.rows get() = findViewById<RecyclerView>(R.id.recycler_view)

    private val View.titles get() = (rows.adapter as GameTaskAdapter).data.map { it.title }

    /**
     * Counts every logged tasks request, so a test can show that a tab switch used cached rows.
     */
    private fun taskLoads() = BackendServer.requests.count { it.path == "answer/tasks" }

    private fun openChallenge() =
        Robolectric.buildActivity(AnswerQYActivity::class.java, Intent(app, AnswerQYActivity::class.java)).setup().also { openedPages += it }.get()

    /**
     * Advances shadow time and runs the timers due within it, without real waiting.
     */
    private fun idleSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun listsBothTabsWithTheCacheAndClaimsRewards() {
        val page = host<AnswerIdiomNewFragment>().first
        val dialog = openTaskList(page)
        waitUntil { dialog.titles.size == 3 }
        dialog.rows.clickRow(1, R.id.stv_btn) // "答对10题", reward to claim
        waitUntil { ShadowToast.getTextOfLatestToast() == "恭喜您领了0.10元" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0.1, CommonRoutes.user(CommonRoutes.DEFAULT_UID).money, 1e-9)

        // Removing the first task on the server makes a real reload show two rows, which proves
        // the reopened popup loads again.
        game.tasks.removeAt(0)
        openTaskList(page)
        waitUntil { dialog.titles == listOf("答对10题", "完成一次提现") }
        dialog.findViewById<View>(R.id.tv_tab_two).performClick()
        waitUntil { dialog.titles == listOf("连续答题3天", "闯关成功") }
        // Snapshot taken before returning to tab one. Those rows must come from the cache, so the
        // count must not grow.
        val loads = taskLoads()
        dialog.findViewById<View>(R.id.tv_tab_one).performClick()
        assertEquals(listOf("答对10题", "完成一次提现"), dialog.titles)
        assertEquals(loads, taskLoads())
    }

    @Test
    fun aClaimAnsweredAfterSwitchingTabLeavesTheOtherTabsRows() {
        val dialog = openTaskList()
        settle() // the first show loads the list twice
        dialog.findViewById<View>(R.id.tv_tab_two).performClick()
        waitUntil { dialog.titles == listOf("连续答题3天", "闯关成功") }
        dialog.findViewById<View>(R.id.tv_tab_one).performClick()
        // The claim is sent on tab one, and tab two is selected before its answer. The final
        // assertion shows the answer did not overwrite tab two's rows.
        dialog.rows.clickRow(1, R.id.stv_btn) // "答对10题", answered after the switch
        dialog.findViewById<View>(R.id.tv_tab_two).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "恭喜您领了0.10元" }
        assertEquals(listOf("连续答题3天", "闯关成功"), dialog.titles)
    }

    @Test
    fun retriesAfterAnErrorRefreshesOnPullAndItsWithdrawTaskOpensTheWallet() {
        // A 503 on the tasks path fails the first load, which shows the retry view tv_state.
        BackendServer.httpErrors["answer/tasks"] = 503
        val dialog = openTaskList()
        val retry = dialog.findViewById<View>(R.id.tv_state)
        waitUntil { retry.visibility == View.VISIBLE }
        BackendServer.httpErrors.clear()
        retry.performClick()
        waitUntil { dialog.titles.size == 3 }
        assertEquals(View.GONE, retry.visibility)

        game.tasks.removeAt(0)
        // pull calls the refresh listener directly, without simulating a swipe gesture.
        dialog.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).pull()
        waitUntil { dialog.titles.size == 2 }
        dialog.rows.clickRow(1, R.id.stv_btn) // "完成一次提现", to do
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The withdraw task dismisses the popup and starts the host with the wallet fragment.
        assertEquals(UserWalletFragment::class.java.name, nextStarted().getStringExtra(BaseReplaceFragmentActivity.EXTRA_FRAGMENT))
    }

    /**
     * Changes the server config and reloads it, then waits, because the load answers
     * asynchronously.
     */
    private fun autoJumpAfter(seconds: Int) {
        CommonRoutes.config["auto_jump_time"] = seconds
        AppConfigHolder.load()
        waitUntil { AppConfigHolder.appConfig.auto_jump_time == seconds }
    }

    @Test
    fun finishedChallengeCountsDownFromTheConfigAndCloses() {
        autoJumpAfter(3)
        game.challengeOver = true
        val activity = openChallenge()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(latestDialogText(R.id.countdown_text).endsWith("S后自动跳转"))
        // With a 3 second countdown, the dialog still shows after 2 seconds and is gone after the
        // third. Closing it also finishes the challenge activity.
        idleSeconds(2)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        idleSeconds(1)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun skipEndsTheCountdownAtOnceAndClosesOnce() {
        autoJumpAfter(5)
        val activity = openChallenge()
        var closes = 0
        // Shows FinalPassFailDialog directly, counting calls of its close callback in closes.
        val popup = XPopup.Builder(activity).asCustom(FinalPassFailDialog(activity) { closes++ }).show()
        assertEquals("${AppConfigHolder.appConfig.auto_jump_time}S后自动跳转", latestDialogText(R.id.countdown_text))
        popup.popupImplView.findViewById<View>(R.id.tv_skip).performClick()
        assertEquals(1, closes)
        assertTrue(popup.isDismiss)
        // Six seconds exceed the 5 second countdown. closes staying at 1 shows the skipped
        // countdown never closes again.
        idleSeconds(6)
        assertEquals(1, closes)
    }
}
