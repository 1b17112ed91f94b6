/*
 * Wraps PlainDialog twice for withdrawals. MakePaymentDialog joins up to three message lines and
 * drops the empty ones. For example, an empty subTitle, money 5, payType 1 and showTip false leave
 * only 5元已到账微信, because any payType other than 0 reads as WeChat. Build collects the options
 * before creating the dialog.
 */
package com.garrilix.answer.mvvm.ui.dialog

import android.app.Activity
import com.garrilix.common.dialog.PlainDialog

/**
 * The money reached the user's [payType] account (0 Alipay, 1 WeChat); its button calls [onConfirm].
 * [title] (default "提现成功"), [subTitle] and, when [showTip], [tip] are shown above the amount.
 */
class MakePaymentDialog(
    activity: Activity,
    money: String,
    payType: Int,
    title: String,
    subTitle: String,
    showTip: Boolean,
    tip: String = "",
    onConfirm: () -> Unit
) : PlainDialog(
    activity,
    title.ifEmpty { "提现成功" },
    listOf(subTitle, "${money}元已到账${if (payType == 0) "支付宝" else "微信"}", if (showTip) tip else "").filter { it.isNotEmpty() }.joinToString("\n"),
    listOf("确定" to 1),
    { onConfirm() }
) {
    // Defaults: payType 0, no tip, an empty title that becomes 提现成功, and a confirm that does
    // nothing.
    class Build {
        private var showTip = false
        private var tip = ""
        private var payType = 0
        private var subTitle = ""
        private var title = ""
        private var onConfirm: () -> Unit = {}

        fun setTip(show: Boolean, text: String) {
            showTip = show
            tip = text
        }

        fun setPayType(type: Int) {
            payType = type
        }

        fun setSubTitle(text: String) {
            subTitle = text
        }

        fun setTitle(text: String) {
            title = text
        }

        fun setOnConfirmListener(listener: () -> Unit) {
            onConfirm = listener
        }

        fun build(activity: Activity, money: String) = MakePaymentDialog(activity, money, payType, title, subTitle, showTip, tip, onConfirm)
    }
}

/** Picks where [money] yuan goes: WeChat reports 1, Alipay 2; cancel closes without a report. */
class WithdrawSelectPayTypeDialog(activity: Activity, money: Double, onItemClick: (Int) -> Unit) :
    PlainDialog(activity, "选择提现方式", "提现${money}元到", listOf("微信" to 1, "支付宝" to 2, "取消" to 0), onItemClick) {

    override fun onButton(result: Int) {
        // Cancel (0) only dismisses, so onItemClick never receives 0; 1 and 2 go to the base
        // handling.
        if (result == 0) dismiss() else super.onButton(result)
    }
}
