/*
 * Binds each task's title, description and button text to its row.
 */
package com.garrilix.jxjb.redenveloprain.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.jxjb.redenveloprain.bean.TaskItem
import com.garrilix.walk.R

/** The tasks that earn rain chances; the guided one shows its hint. */
class RedTaskItemAdapter : BaseQuickAdapter<TaskItem, BaseViewHolder>(R.layout.item_red_task) {
    /**
     * setGone with true hides the guide entirely, so a row whose showGuide is false takes no space
     * for it.
     */
    override fun convert(holder: BaseViewHolder, item: TaskItem) {
        holder.setText(R.id.item_title_tv, item.title)
            .setText(R.id.item_desc_tv, item.desc)
            .setText(R.id.item_action_tv, item.btn_text)
            .setGone(R.id.item_guide_tv, !item.showGuide)
    }
}
