package com.garrilix.common.event

/** Codes of ad positions and events shared between pages. */
object HomeEventCodes {
    const val FREE_UNLOCK = 1001
    const val TYPE3_UNLOCK = 1002
    const val CODE_UNLOCK_SUCCESS = 1003
    /** The free-use dialog's reward video: watched to the end, it is the free unlock. */
    const val FREE_USE_REWARD = FREE_UNLOCK
    const val SCAN_UNLOCK = 1005
    const val SCAN = 1006
    const val WITHDRAW_REWARD_VIDEO = 1014
    const val USER_WALLET = 2001
    const val BIND_WX_POSITION = 2002
    const val RED_RAIN_WITHDRAW = 2003
}
