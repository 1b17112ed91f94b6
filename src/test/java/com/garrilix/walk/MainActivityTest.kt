package com.garrilix.walk

import android.view.View
import android.widget.RadioButton
import com.garrilix.common.bean.walk.HomeViewPageEvent
import com.garrilix.common.bean.walk.TabBean
import com.garrilix.common.event.TabSwitchEvent
import com.garrilix.jxjb.home.fragment.HomeFragment
import com.garrilix.jxjb.redenveloprain.fragment.RedEnvelopRainFragment
import com.garrilix.scan_smzs.ui.fragment.TakeWelfareFragment
import com.garrilix.smzs.ui.fragment.ToolMainFragment
import com.garrilix.smzs.ui.fragment.ToolUserFragment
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

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = startServer()

    @Test
    fun tabsAndPageEventsSwitchTheVisiblePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun shown() = activity.supportFragmentManager.fragments.single { it.isVisible && it.userVisibleHint }
        assertTrue(shown() is HomeFragment)

        val pages = listOf(R.id.tab_tool to ToolMainFragment::class, R.id.tab_red to RedEnvelopRainFragment::class,
            R.id.tab_welfare to TakeWelfareFragment::class, R.id.tab_user to ToolUserFragment::class, R.id.tab_home to HomeFragment::class)
        for ((tab, page) in pages) {
            activity.findViewById<RadioButton>(tab).performClick()
            waitUntil { page.isInstance(shown()) }
            assertEquals(1, activity.supportFragmentManager.fragments.count { it.isVisible })
        }
        val home = shown()
        assertFalse(activity.supportFragmentManager.fragments.any { it !== home && it.view?.visibility == View.VISIBLE && it.isVisible })

        EventBus.getDefault().post(HomeViewPageEvent(HomeViewPageEvent.HOME_HBY_PAGE))
        waitUntil { shown() is RedEnvelopRainFragment }
        assertTrue(activity.findViewById<RadioButton>(R.id.tab_red).isChecked)
        EventBus.getDefault().post(TabSwitchEvent(null, TabBean().apply { id = 3 }))
        waitUntil { shown() is TakeWelfareFragment }
    }
}
