/*
 * Collects the shared int codes. Several are aliases: FREE_USE_REWARD equals CODE_FREE_UNLOCK
 * (1004), FREE_USE_RESTORE equals FREE_UNLOCK (1001), and SCAN_UNLOCK equals TYPE3_UNLOCK (1002).
 * A handler that matches one name also matches its twin.
 */
package com.garrilix.common.event

/** Codes of ad positions and events shared between pages. */
object HomeEventCodes {
    const val FREE_UNLOCK = 1001
    const val TYPE3_UNLOCK = 1002
    const val CODE_UNLOCK_SUCCESS = 1003
    const val CODE_FREE_UNLOCK = 1004
    /** The home page's free-use reward video: watched to the end, HomeViewModel asks for the free unlock. */
    const val FREE_USE_REWARD = CODE_FREE_UNLOCK
    /** The scan-tool page's free-use reward video: watched to the end, ToolMainViewModel asks for it. */
    const val FREE_USE_RESTORE = FREE_UNLOCK
    const val SCAN_UNLOCK = TYPE3_UNLOCK
    const val SCAN = 1006
    const val WITHDRAW_REWARD_VIDEO = 1014
    const val USER_WALLET = 2001
    const val BIND_WX_POSITION = 2002
    const val RED_RAIN_WITHDRAW = 2003
}
