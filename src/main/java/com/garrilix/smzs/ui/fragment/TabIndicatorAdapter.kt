/*
 * Builds one title view per tool for the scan page's tab indicator. A tap moves the indicator,
 * hands the tool's scan type to the page's click proxy and to the view model, and then selects the
 * tool.
 */
package com.garrilix.smzs.ui.fragment

import android.content.Context
import android.graphics.Color
import com.garrilix.common.model.scan.ToolScanMainModel
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/** The scan page's tool tabs: a tap selects the tool and its scan type. */
class TabIndicatorAdapter(
    private val items: List<ToolScanMainModel.Result.Type.MyList>,
    private val fragment: ToolScanFragment
) : CommonNavigatorAdapter() {

    override fun getCount(): Int = items.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView = SimplePagerTitleView(context).apply {
        val item = items[index]
        text = item.top_text
        normalColor = Color.parseColor("#99FFFFFF")
        selectedColor = Color.WHITE
        // Starts in the normal color until the indicator marks the tab selected.
        setTextColor(normalColor)
        setOnClickListener {
            fragment.mDatabind.tabLay.onPageSelected(index)
            fragment.ProxyClick().setScanType(item.scanType)
            // selectItem sets the same scan type again from the item.
            fragment.mViewModel.selectScanType(item.scanType)
            fragment.mViewModel.selectItem(item)
        }
    }
}
