/*
 * Renders each WithdrawNoteRuleBean as an amount tile. The selection lives in the bean's isSelect,
 * so changing that field and rebinding the item updates both the selected state and the highlight.
 */
package com.garrilix.jxjb.withdraw.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.tx.WithdrawNoteRuleBean
import com.garrilix.walk.R

/** The amount tiles: the amount, what it still needs, and the selected tile in red. */
class WithdrawItemAdapter : BaseQuickAdapter<WithdrawNoteRuleBean, BaseViewHolder>(R.layout.item_withdraw_amount) {
    override fun convert(holder: BaseViewHolder, item: WithdrawNoteRuleBean) {
        // A random amount with jhjiesuo true hides its money behind the random-amount text; the
        // when checks run in order, so this case wins over qdjiesuo and needVideo.
        val locked = item.type == "random" && item.jhjiesuo == true
        val tag = when {
            locked -> "待解锁"
            item.type == "random" && item.qdjiesuo == true -> "签到解锁"
            (item.needVideo ?: 0) > 0 -> "看视频"
            else -> ""
        }
        holder.setText(R.id.amountTv, if (locked) "随机金额" else "${item.money}元")
            .setText(R.id.amountTagTv, tag)
        holder.itemView.isSelected = item.isSelect
        holder.itemView.setBackgroundColor(Color.parseColor(if (item.isSelect) "#FFE0DC" else "#F5F5F5"))
    }
}
