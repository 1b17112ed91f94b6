/*
 * Maps a page's gate number to its preference key and compares the string stored there with
 * today's date. An unknown gate or an unset key yields false, since neither matches a formatted
 * date.
 */
package com.garrilix.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.SpHelper

/** Once-a-day gates: a page stores today's date under its key when it shows a once-a-day thing. */
object DateUtil {
    /** The gate ids the pages pass, and the key each page stores its date under. */
    private val keys = mapOf(
        60 to "KEY_ENTER_RED_HOME",
        62 to "KEY_WELFARE_SIGN_IN_DIALOG",
        64 to "KEY_MINE_PAGE",
        66 to "KEY_HOME_PAGE"
    )

    /**
     * A fixed locale and the pattern yyyy-MM-dd keep the stored and current strings comparable by
     * plain equality.
     */
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    /** True when the gate's date is today: its once-a-day thing was shown already. */
    fun isMarkedToday(gate: Int): Boolean =
        keys[gate]?.let { SpHelper.getString(it, "") } == getCurrentDate()
}
