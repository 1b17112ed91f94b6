/*
 * Keeps the latest remote config in one volatile field. load() posts once to the config endpoint
 * and swaps in the parsed AppConfig only when data arrives, so a failure keeps the previous or
 * default values.
 */
package unnamed

import com.garrilix.common.network.HttpRequestHelper

/** The remote switches the code reads, from the server's "config"; the defaults hold until it answers. */
object AppConfigHolder {
    /**
     * Volatile, so a reader on any thread sees the new object after the callback replaces it; the
     * object is replaced whole and never edited, since its fields are val.
     */
    @Volatile
    var appConfig = AppConfig()
        private set

    fun load() {
        HttpRequestHelper.getInstance().post<AppConfig>("config") { response ->
            response.data?.let { appConfig = it }
        }
    }
}

/** Remote switches: 1 turns a feature on, 0 off. */
class AppConfig(
    val ad_disabled: Int = 0,
    /** Seconds before a finished challenge jumps on by itself (0: it does not). */
    val auto_jump_time: Int = 0,
    /** An interstitial every this many returns from the scan page. */
    val home_per_chapin: Int = 3,
    val isDialog_bottom_ad_switch: Boolean = false,
    val adCqpSwitch: Int = 0,
    val adXxlSwitch: Int = 0,
    val smjlsydt_switch: Int = 0,
    val qdapp_cqp_switch: Int = 0,
    val mtscjrsy_cqp_switch: Int = 0,
    val smjlbcfz_cqp_switch: Int = 0,
    val smjlyfh_cqp_switch: Int = 0,
    val sbjgfhpsjm_cqp_rate: Int = 0
)
