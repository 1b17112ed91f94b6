/*
 * Formats a count of seconds as countdown text.
 */
package com.garrilix.common.utils

object TimeFormatUtil {
    /** Seconds as mm:ss, or hh:mm:ss from an hour up: 75 gives "01:15". */
    @JvmStatic
    fun formatSeconds(seconds: Long): String {
        // Negative input shows as 00:00; 3725 seconds gives 1 h, 2 min and 5 s, so "01:02:05".
        val s = seconds.coerceAtLeast(0)
        val h = s / 3600
        val m = s % 3600 / 60
        return if (h > 0) String.format("%02d:%02d:%02d", h, m, s % 60) else String.format("%02d:%02d", m, s % 60)
    }
}
