package com.garrilix.common.dialog

import android.app.Activity

/** Leads to a reward video: "watch" calls [onAdClick]. */
class ADTransitionDialog(activity: Activity, onAdClick: () -> Unit) :
    PlainDialog(activity, "观看视频", "看完视频即可解锁", listOf("去观看" to 1, "取消" to 0), { if (it == 1) onAdClick() })
