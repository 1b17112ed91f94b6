/*
 * Binds each encyclopedia section to its row: the title as text, and the picture loaded by
 * ImageLoader into the row's image view using the adapter's context.
 */
package com.garrilix.smzs.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.smzs.R
import unnamed.ImageLoader

/** The tool page's encyclopedia entries: picture and title. */
class ToolMainBaikeAdapter : BaseQuickAdapter<ToolScanMainModel.Result.Section, BaseViewHolder>(R.layout.item_tool_main_baike) {
    override fun convert(holder: BaseViewHolder, item: ToolScanMainModel.Result.Section) {
        holder.setText(R.id.tvTitle, item.title)
        ImageLoader.load(context, item.pic, holder.getView(R.id.ivPic))
    }
}
