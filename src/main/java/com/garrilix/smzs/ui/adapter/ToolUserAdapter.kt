/*
 * Binds each menu item of the user page to its row. Only the title is shown, and no taps are
 * handled here.
 */
package com.garrilix.smzs.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.smzs.ToolUserBean
import com.garrilix.smzs.R

/** The "my" page's menu rows. */
class ToolUserAdapter : BaseQuickAdapter<ToolUserBean.Item, BaseViewHolder>(R.layout.item_tool_user) {
    override fun convert(holder: BaseViewHolder, item: ToolUserBean.Item) {
        holder.setText(R.id.tvTitle, item.title)
    }
}
