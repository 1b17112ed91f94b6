/*
 * Binds each tool to its row: the top text as name and the bottom text as description (chained,
 * since setText returns the holder), and the icon loaded by ImageLoader with the adapter's
 * context.
 */
package com.garrilix.smzs.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.smzs.R
import unnamed.ImageLoader

/** The tool page's tools: icon, name and line of text. */
class ToolMainScanAdapter : BaseQuickAdapter<ToolScanMainModel.Result.Type.MyList, BaseViewHolder>(R.layout.item_tool_main_scan) {
    override fun convert(holder: BaseViewHolder, item: ToolScanMainModel.Result.Type.MyList) {
        holder.setText(R.id.tvName, item.top_text).setText(R.id.tvDesc, item.bottom_text)
        ImageLoader.load(context, item.pic, holder.getView(R.id.ivIcon))
    }
}
