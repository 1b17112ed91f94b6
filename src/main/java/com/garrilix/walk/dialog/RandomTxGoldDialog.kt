package com.garrilix.walk.dialog

import android.app.Activity
import com.garrilix.common.dialog.PlainDialog

/** The random withdraw amount is unlocked. */
class RandomTxGoldDialog(activity: Activity, onClick: () -> Unit) :
    PlainDialog(activity, "恭喜解锁", "随机提现金额已解锁，签到后即可提现", listOf("知道了" to 1), { onClick() })
