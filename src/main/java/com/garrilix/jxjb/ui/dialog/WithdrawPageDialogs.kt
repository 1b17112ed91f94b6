/*
 * Gathers the withdraw page's dialogs. Most are PlainDialog subclasses built from fixed text and
 * the caller's values; the gold notice is a DialogFragment around a platform AlertDialog.
 * WithdrawTaskDialog can only be made through its Build, which collects the pay type and callback
 * before build supplies the rest.
 */
package com.garrilix.jxjb.ui.dialog

import android.app.AlertDialog
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.garrilix.common.dialog.PlainDialog

/** A withdraw that cannot go on: [funcType] 2 bad data, 5 account restricted; [tipMsg] when given. */
class WithdrawTipDialog(activity: Activity, funcType: Int, tipMsg: String, callback: () -> Unit) :
    PlainDialog(activity, "提示", tipMsg.ifEmpty { if (funcType == 5) "账户异常，暂时无法提现" else "数据异常" }, listOf("知道了" to 1), { callback() })

/** An amount that needs videos first: [dayVideo] of [needVideo] watched today; "go" calls the callback. */
class WithdrawTaskDialog private constructor(activity: Activity, money: String, type: Int, dayVideo: Int, needVideo: Int, callback: () -> Unit) :
    PlainDialog(activity, "提现任务", "观看${needVideo}个视频即可提现${money}元到${if (type == 0) "支付宝" else "微信"}（已完成$dayVideo/$needVideo）",
        listOf("去完成" to 1), { callback() }) {

    // Defaults are type 0, which gives the Alipay wording, and a callback that does nothing, so a
    // Build with nothing set still builds.
    class Build {
        private var type = 0
        private var callback: () -> Unit = {}

        fun setType(value: Int) {
            type = value
        }

        fun setCallback(value: () -> Unit) {
            callback = value
        }

        /**
         * money, dayVideo and needVideo go straight into the message; for example, dayVideo 3 and
         * needVideo 5 show as 已完成3/5.
         */
        fun build(activity: Activity, money: String, dayVideo: Int, needVideo: Int) =
            WithdrawTaskDialog(activity, money, type, dayVideo, needVideo, callback)
    }
}

/** Closing with a locked random amount: 0 leaves, 1 goes to unlock it. */
class WithdrawCloseExtraDialog(activity: Activity, onClickItem: (Int) -> Unit) :
    PlainDialog(activity, "确定离开吗", "还有待解锁的随机提现金额", listOf("残忍离开" to 0, "去解锁" to 1), onClickItem)

/** A big amount needs the security check; "verify" calls [onConfirm]. */
class WithdrawBigVerifyDialog(activity: Activity, onConfirm: () -> Unit) :
    PlainDialog(activity, "安全验证", "大额提现需先完成安全验证", listOf("去验证" to 1), { onConfirm() })

/** The reward video paid gold. */
class WithdrawGoldDialogFragment : DialogFragment() {
    // The positive button has no listener, so tapping it only closes the dialog.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle("恭喜获得金币").setMessage("金币已到账，攒够即可提现").setPositiveButton("好的", null).create()

    companion object {
        @JvmStatic
        fun newInstance() = WithdrawGoldDialogFragment()
    }
}
