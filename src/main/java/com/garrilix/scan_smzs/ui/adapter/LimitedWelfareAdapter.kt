/*
 * Binds each limited-welfare item to its row: the title and the button text are shown exactly as
 * the item carries them, with no formatting or countdown computed here.
 */
package com.garrilix.scan_smzs.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.smzs.TakeWelfareBean
import com.garrilix.walk.R

/** The limited-welfare tasks: title and the task's button (its text, or the cooldown left). */
class LimitedWelfareAdapter : BaseQuickAdapter<TakeWelfareBean.WelfareItem, BaseViewHolder>(R.layout.item_limited_welfare) {
    override fun convert(holder: BaseViewHolder, item: TakeWelfareBean.WelfareItem) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.stv_btn, item.btn_text)
    }
}
