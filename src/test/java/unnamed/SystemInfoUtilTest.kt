/*
 * Tests SystemInfoUtil's static helpers under Robolectric. Android state is set through shadows,
 * Settings and a sticky broadcast, and the tests check the query-string parts and values the
 * helpers return. One test builds location strings from CellInfo, WifiScanInfo and a Location, and
 * reads lastResultType, which each build sets. lastLocationType is also static, so tearDown resets
 * it to 0 to keep tests from affecting each other.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.provider.Settings
import android.telephony.TelephonyManager
import com.baidu.location.BDLocation
import com.garrilix.common.app.AppContextHolder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class SystemInfoUtilTest {
    private val app = AppContextHolder.instance
    private val resolver = app.contentResolver

    @After
    fun tearDown() {
        SystemInfoUtil.lastLocationType = 0
    }

    @Test
    fun parametersComeFromTheAndroidState() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Only coarse location is granted, so only the first of the four fields is 1.
        assertEquals("&per=1|0|0|0", SystemInfoUtil.getPermissionParams(app))

        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // An active, connected Wi-Fi network maps to 1, and having no active network maps to -1.
        assertEquals("&netc=1", SystemInfoUtil.getNetworkTypeParam(app))
        connectivity.setActiveNetworkInfo(null)
        assertEquals("&netc=-1", SystemInfoUtil.getNetworkTypeParam(app))

        // Location mode 3 is high accuracy in Settings.Secure and gives permission status 1. Mode
        // 0, off, gives -1, and isLocationEnabled is then false.
        Settings.Secure.putInt(resolver, "location_mode", 3)
        assertEquals(3, SystemInfoUtil.getLocationMode(app))
        assertEquals(1, SystemInfoUtil.getLocationPermissionStatus(app))
        Settings.Secure.putInt(resolver, "location_mode", 0)
        assertEquals(-1, SystemInfoUtil.getLocationPermissionStatus(app))
        assertFalse(SystemInfoUtil.isLocationEnabled(app))

        // Airplane mode reads 0 until the global setting is written as 1.
        assertEquals(0, SystemInfoUtil.getAirplaneMode(app))
        Settings.Global.putInt(resolver, "airplane_mode_on", 1)
        assertEquals(1, SystemInfoUtil.getAirplaneMode(app))
    }

    @Test
    fun encodingParsingTimeAndDistance() {
        // With false the digest comes back as lowercase hex; here it is the standard MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SystemInfoUtil.md5Hex("abc".toByteArray(), false))
        // Bytes 0x0A and -1 (0xFF) become uppercase hex, with the separator after every byte
        // including the last.
        assertEquals("0A:FF:", SystemInfoUtil.bytesToHex(byteArrayOf(0x0A, -1), ":", true))
        val text = "location ".repeat(50).toByteArray()
        // Repeated text comes back unchanged through gzip and gunzip. A null input to gunzip gives
        // an empty array and does not throw.
        assertArrayEquals(text, SystemInfoUtil.gunzip(SystemInfoUtil.gzip(text)))
        assertEquals(0, SystemInfoUtil.gunzip(null).size)

        // The integer between the start marker and the next terminator is parsed. An empty span,
        // or a missing terminator, both give Int.MIN_VALUE.
        assertEquals(12, SystemInfoUtil.parseIntBetween("x&a=12;b", "a=", ";"))
        assertEquals(Int.MIN_VALUE, SystemInfoUtil.parseIntBetween("a=;", "a=", ";"))
        assertEquals(Int.MIN_VALUE, SystemInfoUtil.parseIntBetween("a=12", "a=", ";"))

        val now = System.currentTimeMillis() / 1000
        // The current time string parses back to epoch seconds within one second of now. Text that
        // is not a time parses to 0.
        assertTrue(SystemInfoUtil.parseTimestamp(SystemInfoUtil.getCurrentTimeString()) - now in -1..1)
        assertEquals(0, SystemInfoUtil.parseTimestamp("yesterday"))

        // One degree of longitude along the equator is about 111195 m, and the check accepts a
        // result within 500 m of that.
        assertEquals(111195.0, SystemInfoUtil.calculateDistance(0.0, 0.0, 0.0, 1.0), 500.0)

        // The signed string is the lowercase hex SHA-256 of the input with a semicolon in front of
        // it.
        val sha256 = MessageDigest.getInstance("SHA-256").digest(";abc".toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(sha256, SystemInfoUtil.getSignedString("abc"))
    }

    @Test
    fun directoriesLieUnderTheFilesDirAndOfflineCodesAreRecognised() {
        val files = app.filesDir
        // getFilesDirPath is the app's filesDir. After these calls, baidu/tempdata, lldt and the
        // temp data path must all exist as directories under it.
        assertEquals(files.path, SystemInfoUtil.getFilesDirPath())
        assertTrue(File(files, "baidu/tempdata").isDirectory)
        assertEquals(File(files, "lldt").absolutePath, SystemInfoUtil.getLldtDir())
        assertTrue(File(SystemInfoUtil.getLldtDir()).isDirectory)
        assertTrue(File(SystemInfoUtil.getTempDataPath()).isDirectory)

        // Of the sampled BDLocation codes, only 62 and 161 count as offline.
        assertEquals(listOf(true, true, false, false, false),
            listOf(62, 161, 100, 200, 61).map { SystemInfoUtil.isOfflineLocation(BDLocation(it)) })
    }

    /**
     * A GPS fix at fixed coordinates 39.9, 116.4 and time 1700000000000 ms, with the speed given,
     * so the expected strings can spell out ll, s and ll_time.
     */
    private fun location(speed: Float) = Location("gps").apply {
        latitude = 39.9
        longitude = 116.4
        this.speed = speed
        time = 1_700_000_000_000
    }

    @Test
    fun locationStringAssemblesItsPartsAndSetsTheResultType() {
        // A sticky battery broadcast with level 80 and plugged 2 becomes the part bc=80|2.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_PLUGGED, 2))
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        // SIM_STATE_READY is 5 and the operator is 46000, which together fill the sim field.
        telephony.setSimOperator("46000")
        val cell = CellInfo(460, 0, 4100, 8000, listOf(7, 9))
        val wifi = WifiScanInfo(linkedMapOf("aa:bb" to -60, "cc:dd" to -40), satelliteNum = 12)

        // The parts come in the order cl, wf, ll (longitude first, six decimals), s, d, ac, sim,
        // then the caller's extra "&x=1", bc, gps and the neighbour list clnb. Here the Wi-Fi
        // entries keep their insertion order, and the build gives result type 1.
        assertEquals("&cl=460|0|4100|8000&wf=aa:bb;-60|cc:dd;-40&ll=116.400000|39.900000&s=3.0&d=0.0&ac=0" +
            "&sim=5|46000|1&x=1&bc=80|2&gps=1&clnb=7|9",
            SystemInfoUtil.buildLocationParams(cell, wifi, location(3f), "&x=1", 0))
        assertEquals(1, SystemInfoUtil.lastResultType)

        SystemInfoUtil.lastLocationType = 3
        val typed = WifiScanInfo(linkedMapOf("aa:bb" to -60, "cc:dd" to -40), satelliteNum = 80, gsnrValue = 7)
        // With location type 3 set and no cell, there is no cl part. Wi-Fi is ordered strongest
        // first, at -40 before -60, and ll_t and ll_time (in seconds) are added. This build gives
        // result type 2.
        assertEquals("&wf=cc:dd;-40|aa:bb;-60&ll=116.400000|39.900000&s=8.0&d=0.0&ac=0&ll_t=3&ll_time=1700000000" +
            "&sim=5|46000|0&bc=80|2&gps=1",
            SystemInfoUtil.buildLocationString(null, typed, location(8f), null, 1, true))
        assertEquals(2, SystemInfoUtil.lastResultType)

        // With a cell, Wi-Fi and speed 20, the result type becomes 3.
        SystemInfoUtil.buildLocationString(cell, wifi, location(20f), null, 0, true)
        assertEquals(3, SystemInfoUtil.lastResultType)

        // 500 six-digit neighbour ids cause the clnb part to be dropped, while the result type is
        // still 3.
        val crowded = CellInfo(460, 0, 4100, 8000, List(500) { 100000 + it })
        val capped = SystemInfoUtil.buildLocationString(crowded, null, location(3f), null, 0, true)
        assertFalse(capped.contains("&clnb="))
        assertEquals(3, SystemInfoUtil.lastResultType)
    }
}
