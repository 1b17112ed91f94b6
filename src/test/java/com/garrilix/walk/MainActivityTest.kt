/*
 * Tests of the main activity's seven tabs, switched by clicks on the radio buttons and by EventBus
 * events, against the local BackendServer. shown() finds the one fragment that is both visible and
 * visible to the user, which tells the tests which page is on screen. Pages are also found by the
 * tags "home", "tool", "red", "welfare" and "user". Other tests follow state across tabs: a login
 * on the welfare page reaching the my page, free-use videos unlocked from two pages, and a full
 * red balance sending the red tab on to the welfare page.
 */
package com.garrilix.walk

import android.view.View
import android.widget.RadioButton
import com.garrilix.ad.msdk.presenter.AdStandIn
import com.garrilix.backend.BackendServer
import com.garrilix.backend.CommonRoutes
import com.garrilix.backend.RedRainRoutes
import com.garrilix.backend.ScanRoutes
import com.garrilix.common.bean.walk.HomeViewPageEvent
import com.garrilix.common.bean.walk.TabBean
import com.garrilix.common.event.ScanSuccessEvent
import com.garrilix.common.event.TabSwitchEvent
import com.garrilix.answer.fragment.AnswerIdiomNewFragment
import com.garrilix.heart_rate.ui.HeartRateTestFragment
import com.garrilix.jxjb.home.fragment.HomeFragment
import com.garrilix.jxjb.redenveloprain.fragment.RedEnvelopRainFragment
import com.garrilix.jxjb.redenveloprain.withdrawAllToANewAlipay
import com.garrilix.scan_smzs.ui.fragment.TakeWelfareFragment
import com.garrilix.smzs.ui.fragment.ToolMainFragment
import com.garrilix.smzs.ui.fragment.ToolUserFragment
import com.garrilix.dialogShows
import com.garrilix.settle
import com.garrilix.tapInDialog
import com.garrilix.smzs.idle
import com.garrilix.smzs.latestPopup
import com.garrilix.startServer
import com.garrilix.waitUntil
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.UserSession

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = startServer()

    /**
     * single() throws if no fragment or more than one matches, so every call also asserts that
     * exactly one page is showing.
     */
    private fun MainActivity.shown() = supportFragmentManager.fragments.single { it.isVisible && it.userVisibleHint }

    @Test
    fun tabsAndPageEventsSwitchTheVisiblePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.shown() is HomeFragment)

        // Each tab id is paired with the page class it must bring up. The list ends on home, so
        // the loop leaves the activity on the page it started with.
        val pages = listOf(R.id.tab_tool to ToolMainFragment::class, R.id.tab_red to RedEnvelopRainFragment::class,
            R.id.tab_welfare to TakeWelfareFragment::class, R.id.tab_user to ToolUserFragment::class,
            R.id.tab_answer to AnswerIdiomNewFragment::class, R.id.tab_heart to HeartRateTestFragment::class, R.id.tab_home to HomeFragment::class)
        for ((tab, page) in pages) {
            activity.findViewById<RadioButton>(tab).performClick()
            waitUntil { page.isInstance(activity.shown()) }
            // Exactly one fragment may be visible after each switch, so pages are hidden and never
            // stacked on top of each other.
            assertEquals(1, activity.supportFragmentManager.fragments.count { it.isVisible })
        }
        val home = activity.shown()
        // Hidden pages must not leave their views visible either.
        assertFalse(activity.supportFragmentManager.fragments.any { it !== home && it.view?.visibility == View.VISIBLE && it.isVisible })

        // The event's page constant must switch to the red rain page and also check the red tab,
        // so the radio group follows switches made by events.
        EventBus.getDefault().post(HomeViewPageEvent(HomeViewPageEvent.HOME_HBY_PAGE))
        waitUntil { activity.shown() is RedEnvelopRainFragment }
        assertTrue(activity.findViewById<RadioButton>(R.id.tab_red).isChecked)
        // A tab switch event carrying tab id 19 must land on the welfare page.
        EventBus.getDefault().post(TabSwitchEvent(null, TabBean().apply { id = 19 }))
        waitUntil { activity.shown() is TakeWelfareFragment }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun eachOfTheSevenTabsShowsItsIconAndLabelOnOneLineInsideTheTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<android.widget.RadioGroup>(R.id.main_tabs)
        assertEquals(1080, tabs.width)
        for (i in 0 until tabs.childCount) {
            val tab = tabs.getChildAt(i) as RadioButton
            // The width a tab needs is its left drawable's width, plus the gap between drawable
            // and text, plus the measured label.
            val body = tab.compoundDrawables[0].intrinsicWidth + tab.compoundDrawablePadding + tab.paint.measureText(tab.text.toString())
            assertEquals(tab.text.toString(), 1, tab.lineCount)
            // That total must fit inside the tab's width minus its left and right padding. The
            // label is used as the assertion message, so a failure names the tab.
            assertTrue(tab.text.toString(), body <= tab.width - tab.paddingLeft - tab.paddingRight)
        }
    }

    @Test
    fun myPageShowsTheUserLoggedInOnTheWelfarePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<RadioButton>(R.id.tab_user).performClick()
        val user = activity.supportFragmentManager.findFragmentByTag("user") as ToolUserFragment
        // The my page first shows the server's default user, 10001.
        waitUntil { user.mDatabind.tvName.text.toString() == "用户10001" }
        activity.findViewById<RadioButton>(R.id.tab_welfare).performClick()
        val welfare = activity.supportFragmentManager.findFragmentByTag("welfare") as TakeWelfareFragment
        welfare.mDatabind.tvNickname.performClick()
        // The login button in the welfare page's popup logs in as another user, and the welfare
        // nickname changes to that user's.
        latestPopup().findViewById<View>(R.id.tvWechatLogin).performClick()
        waitUntil { welfare.mDatabind.tvNickname.text.startsWith("用户2") }
        activity.findViewById<RadioButton>(R.id.tab_user).performClick()
        // Back on the my page, the name must follow the session's new user id, so the page has to
        // refresh when it is shown again and not keep the first user.
        waitUntil { user.mDatabind.tvName.text.toString() == "用户" + UserSession.getInstance().getUserId() }
    }

    @Test
    fun eachFreeUseVideoIsGrantedOnceByItsOwnPageAndTheOfferCountsDown() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.supportFragmentManager.findFragmentByTag("home") as HomeFragment
        // freeInfo must have loaded before any button is tapped, and settle() then lets the rest
        // of startup finish.
        waitUntil { home.mViewModel.freeInfo.value != null }
        settle()
        // Each watch taps the given button and marks the next ad view as completed. It then
        // presses the unlock button in the popup that opened, and settles.
        fun watchFreeUseVideo(open: View) {
            idle()
            open.performClick()
            AdStandIn.completeNextView = true
            latestPopup().findViewById<View>(R.id.btnAdUnlock).performClick()
            settle()
        }
        watchFreeUseVideo(home.mDatabind.freeUseButton)
        // Each watched video sends exactly one unlock request to the server.
        assertEquals(1, BackendServer.requests.count { it.path == "free/unlock" })
        activity.findViewById<RadioButton>(R.id.tab_tool).performClick()
        val tool = activity.supportFragmentManager.findFragmentByTag("tool") as ToolMainFragment
        waitUntil { tool.mViewModel.homeFreeInfoLive.value != null }
        watchFreeUseVideo(tool.mDatabind.btnRefresh)
        assertEquals(2, BackendServer.requests.count { it.path == "free/unlock" })
        // The free count is 3 plus UNLOCK_USES for each of the two unlocks.
        assertEquals(3 + 2 * ScanRoutes.UNLOCK_USES, ScanRoutes.free().freeNum)

        // Moving the server's countdown start back by 5000 ms makes it 5 seconds older. A scan
        // success event must then make home reload freeInfo with at most 600 − 5 = 595 seconds. A
        // null value counts as 600, so the wait keeps going until data arrives.
        ScanRoutes.free().countedUntil -= 5000
        EventBus.getDefault().post(ScanSuccessEvent(101))
        waitUntil { (home.mViewModel.freeInfo.value?.seconds ?: 600) <= 595 }
    }

    @Test
    fun theFullRedIsWithdrawnOnTheRedTabBeforeThePeriodEndsOnTheWelfarePage() {
        // The server's red balance for the default uid is set to 100.0 before the activity starts.
        val red = RedRainRoutes.red(CommonRoutes.DEFAULT_UID).apply { this.red = 100.0 }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<RadioButton>(R.id.tab_red).performClick()
        val page = activity.supportFragmentManager.findFragmentByTag("red") as RedEnvelopRainFragment
        waitUntil { page.mDatabind.tvRemain.text.isNotEmpty() }
        settle()
        assertTrue(activity.shown() is RedEnvelopRainFragment)
        // Entering the red tab with a full balance does not show that dialog yet.
        assertFalse(dialogShows("恭喜集满100元"))

        // The page's withdraw-all helper drives the withdrawal, and the server balance must drop
        // to exactly 0.
        page.withdrawAllToANewAlipay()
        assertEquals(0.0, red.red, 0.0)

        // Leaving the red tab and entering it again makes it reload, and this time the dialog
        // appears. Confirming the dialog moves the activity to the welfare page.
        activity.findViewById<RadioButton>(R.id.tab_home).performClick()
        activity.findViewById<RadioButton>(R.id.tab_red).performClick()
        waitUntil { dialogShows("恭喜集满100元") }
        tapInDialog("知道了")
        waitUntil { activity.shown() is TakeWelfareFragment }
        // The number of red/info requests before the third entry lets the wait below see that the
        // red page loads again.
        val loads = BackendServer.requests.count { it.path == "red/info" }
        activity.findViewById<RadioButton>(R.id.tab_red).performClick()
        // This time the red page still loads its info but the activity stays on welfare, with the
        // welfare tab checked and no dialog. The dialog therefore shows only once.
        waitUntil { BackendServer.requests.count { it.path == "red/info" } > loads && activity.shown() is TakeWelfareFragment }
        settle()
        assertTrue(activity.shown() is TakeWelfareFragment && activity.findViewById<RadioButton>(R.id.tab_welfare).isChecked)
        assertFalse(dialogShows("恭喜集满100元"))
    }
}
