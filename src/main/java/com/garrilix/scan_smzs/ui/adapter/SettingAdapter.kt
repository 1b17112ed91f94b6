/*
 * Binds each settings item to its row, putting its title and content text on it unchanged. A cache
 * size appears on a row only if it is already in that item's content.
 */
package com.garrilix.scan_smzs.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.smzs.SettingBean
import com.garrilix.walk.R

/** The settings rows: title, and the row's content (the cache size, a warning) on the right. */
class SettingAdapter : BaseQuickAdapter<SettingBean.MineItem, BaseViewHolder>(R.layout.item_setting) {
    override fun convert(holder: BaseViewHolder, item: SettingBean.MineItem) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvContent, item.content)
    }
}
