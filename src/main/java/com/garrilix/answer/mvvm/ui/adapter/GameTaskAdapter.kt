/*
 * Fills each task row from its bean. Statuses 0 and 1 have their own button text, and every other
 * status, unknown ones included, reads as claimed.
 */
package com.garrilix.answer.mvvm.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.answer.R
import com.garrilix.common.bean.qcjb.GameTaskBean

/** A task row: title, reward and the button of its status (do it, claim, claimed). */
class GameTaskAdapter : BaseQuickAdapter<GameTaskBean.Result.TaskItemBean, BaseViewHolder>(R.layout.item_game_task) {
    override fun convert(holder: BaseViewHolder, item: GameTaskBean.Result.TaskItemBean) {
        holder.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_red, "+${item.red}元")
            .setText(R.id.stv_btn, when (item.status) {
                0 -> "去完成"
                1 -> "领取"
                else -> "已领取"
            })
    }
}
