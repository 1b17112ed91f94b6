// Stand-in for MagicIndicator's CommonNavigator (not served here): a row of the adapter's title views
// (spread over the width in adjust mode, scrolling otherwise) that marks the selected one.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CommonNavigator(context: Context?) : FrameLayout(context!!), IPagerNavigator {
    var adjustMode = false
    val titleContainer = LinearLayout(context)
    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            build()
        }

    /**
     * Runs only when adapter is assigned, never on the adapter's data-set changes, and draws no
     * indicator, unlike the library.
     */
    private fun build() {
        removeAllViews()
        titleContainer.removeAllViews()
        val source = adapter ?: return
        for (index in 0 until source.getCount()) {
            val title = source.getTitleView(context, index) as View
            val params = if (adjustMode) LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            titleContainer.addView(title, params)
        }
        if (adjustMode) addView(titleContainer) else addView(HorizontalScrollView(context).apply { addView(titleContainer) })
    }

    override fun onPageSelected(position: Int) {
        val count = titleContainer.childCount
        for (index in 0 until count) {
            val title = titleContainer.getChildAt(index) as IPagerTitleView
            if (index == position) title.onSelected(index, count) else title.onDeselected(index, count)
        }
    }

    /**
     * Does nothing, so titles get no onEnter or onLeave calls, unlike the library's
     * CommonNavigator.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
}
