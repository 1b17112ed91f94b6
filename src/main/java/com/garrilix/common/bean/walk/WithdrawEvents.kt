/*
 * Holds the withdraw answer and a refresh request. RefreshHomeEvent.position is compared with
 * POSITION_HOME_MAIN (0) to reach the main page.
 */
package com.garrilix.common.bean.walk

/** The server's answer to a withdraw: "1" after the check phase, "2" once the money has moved. */
class WithdrawResult {
    var prepay: String? = null
}

/** Asks the home page at [position] to load its data again ([refresh]). */
class RefreshHomeEvent(val refresh: Boolean, val position: Int) {
    companion object {
        const val POSITION_HOME_MAIN = 0
    }
}
