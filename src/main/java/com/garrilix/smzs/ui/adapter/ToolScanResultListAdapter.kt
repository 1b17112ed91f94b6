/*
 * Binds each recognised item to a result row.
 */
package com.garrilix.smzs.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.model.scan.ToolScanResultModel
import com.garrilix.tool.scan.R

/** Rows of a result list: name, confidence and, when there are any, calories. */
class ToolScanResultListAdapter : BaseQuickAdapter<ToolScanResultModel.Item, BaseViewHolder>(R.layout.item_tool_scan_result) {
    override fun convert(holder: BaseViewHolder, item: ToolScanResultModel.Item) {
        // The name falls back to the item's text when it is null. The calorie view is hidden when
        // calorie is null and shown otherwise, so a recycled row never keeps an earlier state.
        holder.setText(R.id.tvName, item.name ?: item.text)
            .setText(R.id.tvConfidence, item.confidence)
            .setText(R.id.tvCalorie, item.calorie)
            .setGone(R.id.tvCalorie, item.calorie == null)
    }
}
