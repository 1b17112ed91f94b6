/*
 * Hosts the top-level pages in one container and keeps one shown at a time. A bottom RadioGroup
 * drives it: checking a tab maps its view id to an index. showPage then hides the old page,
 * capping it at STARTED, and shows or adds the new one. EventBus events from pages select a tab by
 * page index or by TabBean id, which checks the radio button and so follows the same path. The
 * first tab is checked in onStart.
 */
package com.garrilix.walk

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.garrilix.answer.fragment.AnswerIdiomNewFragment
import com.garrilix.common.bean.walk.HomeViewPageEvent
import com.garrilix.common.event.TabSwitchEvent
import com.garrilix.heart_rate.ui.HeartRateTestFragment
import com.garrilix.jxjb.home.fragment.HomeFragment
import com.garrilix.jxjb.redenveloprain.fragment.RedEnvelopRainFragment
import com.garrilix.scan_smzs.ui.fragment.TakeWelfareFragment
import com.garrilix.smzs.ui.fragment.ToolMainFragment
import com.garrilix.smzs.ui.fragment.ToolUserFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The first screen: the top-level pages, one shown at a time, switched by the bottom bar's tabs
 * and by the pages' HomeViewPageEvent (a page's index) and TabSwitchEvent (a tab's TabBean id).
 */
class MainActivity : AppCompatActivity() {
    /**
     * tabIds, tags and tabBeanIds share one order, and page() follows it too: index i means the
     * same page in all of them.
     */
    private val tabIds = intArrayOf(R.id.tab_home, R.id.tab_tool, R.id.tab_red, R.id.tab_welfare, R.id.tab_user, R.id.tab_answer, R.id.tab_heart)
    private val tags = listOf("home", "tool", "red", "welfare", "user", "answer", "heart")
    /** The tabs' TabBean ids, by index: the welfare tab is 19. */
    private val tabBeanIds = intArrayOf(0, 1, 2, 19, 4, 5, 6)
    private lateinit var tabs: RadioGroup
    /**
     * Stays -1 until the first page is shown; onStart relies on this to check the first tab once.
     */
    private var current = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabs = findViewById(R.id.main_tabs)
        // A checked id missing from tabIds gives -1, which showPage ignores.
        tabs.setOnCheckedChangeListener { _, checkedId -> showPage(tabIds.indexOf(checkedId)) }
        EventBus.getDefault().register(this)
    }

    /** The first page is shown once the host is started, so that its view exists when it hears it is visible. */
    override fun onStart() {
        super.onStart()
        if (current < 0) tabs.check(tabIds[0])
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Reuses the fragment the manager already holds under the tag, so a page is never added twice;
     * otherwise it makes a new one. Any index of 6 or more gives the heart page.
     */
    private fun page(index: Int): Fragment = supportFragmentManager.findFragmentByTag(tags[index]) ?: when (index) {
        0 -> HomeFragment()
        1 -> ToolMainFragment()
        2 -> RedEnvelopRainFragment()
        3 -> TakeWelfareFragment()
        4 -> ToolUserFragment()
        5 -> AnswerIdiomNewFragment()
        else -> HeartRateTestFragment()
    }

    /** Shows and resumes page [index], hides and pauses the one before and tells both of their visibility. */
    private fun showPage(index: Int) {
        // Checking the current tab again does nothing.
        if (index < 0 || index == current) return
        val transaction = supportFragmentManager.beginTransaction()
        if (current >= 0) {
            val previous = page(current)
            // Pages learn they are hidden through userVisibleHint as well as through their
            // lifecycle.
            previous.userVisibleHint = false
            // Capping at STARTED pauses the hidden page but keeps its view.
            transaction.hide(previous).setMaxLifecycle(previous, Lifecycle.State.STARTED)
        }
        val next = page(index)
        // A page already added is shown and allowed back up to RESUMED; a new page is added under
        // its tag, so page() finds it the next time.
        if (next.isAdded) transaction.show(next).setMaxLifecycle(next, Lifecycle.State.RESUMED) else transaction.add(R.id.main_container, next, tags[index])
        // commitNow runs the transaction at once, so the new page's view exists before it is told
        // it is visible.
        transaction.commitNow()
        next.userVisibleHint = true
        current = index
    }

    private fun selectTab(index: Int) {
        // Out-of-range indexes, such as -1 from an unknown TabBean id, are dropped. Checking the
        // button fires the RadioGroup listener, which shows the page.
        if (index in tabIds.indices) findViewById<RadioButton>(tabIds[index]).isChecked = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeViewPageEvent(event: HomeViewPageEvent) = selectTab(event.page)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabSwitchEvent(event: TabSwitchEvent) = selectTab(tabBeanIds.indexOf(event.tab.id))
}
