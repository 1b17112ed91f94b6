/*
 * Binds each weather item to a grid cell.
 */
package com.garrilix.smzs.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.model.scan.WeatherResultBean
import com.garrilix.tool.scan.R

/** The weather grid: each item's name and value, the selected one highlighted. */
class ToolWeatherResultAdapter : BaseQuickAdapter<WeatherResultBean.WeatherItem, BaseViewHolder>(R.layout.item_tool_weather) {
    override fun convert(holder: BaseViewHolder, item: WeatherResultBean.WeatherItem) {
        // The unit is appended when present: value 25 with unit ℃ shows 25℃, and with a null unit
        // just 25.
        holder.setText(R.id.tvName, item.name).setText(R.id.tvValue, item.value + item.unit.orEmpty())
        // Both branches set a color, so a recycled cell never keeps an earlier highlight.
        holder.itemView.setBackgroundColor(if (item.isSelected) Color.parseColor("#D6E4FF") else Color.WHITE)
    }
}
