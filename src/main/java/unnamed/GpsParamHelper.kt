/*
 * Builds location query fragments from a Location and from the GPS provider state; the US locale
 * keeps dots as decimal separators whatever the device language.
 */
package unnamed

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.garrilix.common.app.AppContextHolder
import java.util.Locale

/** Formats a GPS fix for the location request, and whether the GPS provider is on. */
object GpsParamHelper {
    @JvmStatic
    fun getInstance(): GpsParamHelper = this

    @JvmStatic
    fun formatLocation(location: Location): String = String.format(
        Locale.US, "&ll=%.6f|%.6f&s=%.1f&d=%.1f&ac=%.0f",
        location.longitude, location.latitude, location.speed, location.bearing, location.accuracy
    )

    /** The plain format with the last location type and the fix time in seconds. */
    @JvmStatic
    fun formatLocationForType(location: Location): String =
        formatLocation(location) + "&ll_t=${SystemInfoUtil.lastLocationType}&ll_time=${location.time / 1000}"

    /**
     * A missing location service and a disabled GPS provider both give &gps=0.
     */
    fun getStatusParams(): String {
        val manager = AppContextHolder.instance.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        return "&gps=" + if (manager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) 1 else 0
    }
}
