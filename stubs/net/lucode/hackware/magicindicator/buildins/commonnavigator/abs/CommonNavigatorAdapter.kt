// Stand-in for MagicIndicator's CommonNavigatorAdapter and title-view interface (not served here).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context

/**
 * Declares only getCount and getTitleView, whereas MagicIndicator's adapter also requires
 * getIndicator.
 */
abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView
}

interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)
    fun onDeselected(index: Int, totalCount: Int)
}
