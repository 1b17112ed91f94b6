/*
 * Formats scan results as &wf=ap;level|ap;level, in scan order or strongest first; the indoor
 * variant adds &indoor=1.
 */
package unnamed

/**
 * A wifi scan (access point address to signal level in dBm, in scan order) with the satellite
 * figures taken at the same moment. Each format is null when the scan found nothing.
 */
class WifiScanInfo(
    val accessPoints: Map<String, Int>,
    val satelliteNum: Int = 0,
    val gsnrValue: Int = 0,
    val isGsnrUnknown: Boolean = false
) {
    fun toParams(): String? = format(accessPoints.entries)

    fun toIndoorParams(): String? = toParams()?.plus("&indoor=1")

    /** For a request the strongest access point comes first. */
    fun toRequestParams(): String? = format(accessPoints.entries.sortedByDescending { it.value })

    private fun format(entries: Collection<Map.Entry<String, Int>>): String? =
        entries.takeIf { it.isNotEmpty() }?.joinToString("|", prefix = "&wf=") { "${it.key};${it.value}" }
}
