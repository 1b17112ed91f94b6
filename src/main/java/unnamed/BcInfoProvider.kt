/*
 * Reads the sticky battery broadcast without keeping a receiver, and packs it as level|plugged.
 */
package unnamed

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.garrilix.common.app.AppContextHolder

/** The battery part ("bc") of the location request: level and plug state, null before any battery report. */
object BcInfoProvider {
    @JvmStatic
    fun getInstance(): BcInfoProvider = this

    fun getBcValue(): String? {
        // A null receiver only returns the last sticky intent. The level is -1 and plugged is 0
        // when the extras are absent; a level of 85 with plugged 2 gives 85|2.
        val battery = AppContextHolder.instance.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return null
        return "${battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)}|${battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)}"
    }
}
