/*
 * Gathers device and environment facts for a location service and turns them into helper results
 * and '&key=value' request fragments. Permission, network, location-mode and airplane-mode probes
 * read Android system services and settings, and return integer codes or snippets such as '&per='
 * and '&netc=' that callers append to a query. buildLocationString joins cell, Wi-Fi, position,
 * SIM and status fragments into one parameter string. As a side effect it sets the static
 * lastResultType from the position's speed and the Wi-Fi object's satellite and gsnr values. Other
 * helpers handle storage directories, GZIP, MD5 and hex, reflection, system properties and an SSL
 * socket factory, with all state held in public static fields shared by every caller.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.Jni;
import com.baidu.location.f;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SystemInfoUtil {

    public static int shortTimeoutMs = 10000;

    public static float distanceScale = 10f;

    public static float confidenceThreshold = 0.9f;

    public static double[] coordinates;

    public static double invalidCoordinate = -0.1f;

    /**
     * Default gsnr bound for type 2 in buildLocationString: a gsnr value strictly above 6
     * qualifies.
     */
    public static int gsnrMin = 6;

    public static int satelliteLimit = 20;

    /**
     * Upper satellite count for type 2 in buildLocationString; counts below 70 qualify.
     */
    public static int satelliteLimitHigh = 70;

    public static int gpsTimeoutMs = 30000;

    public static int retryLimit = 7;

    public static boolean networkEnabled = true;

    public static boolean debugMode = false;

    public static float weightFactor = 0.75f;

    /**
     * Upper satellite count for type 1 in buildLocationString; counts below 60 qualify.
     */
    public static int satelliteCountMin = 60;

    public static boolean cacheEnabled = true;

    public static float maxAccuracy = 200.0f;

    /**
     * buildLocationString 的判定结果：1、2 或 3
     */
    public static int lastResultType = 3;

    public static boolean networkReady = false;

    /**
     * Joined with ';' before each payload in getSignedString, and read at call time, so a later
     * assignment takes effect on the next call.
     */
    public static String appKey = "";

    public static int requestTimeoutMs = 30000;

    public static int retryIntervalSec = 30;

    public static boolean gpsRequested = false;

    public static int bufferSize = 16;

    public static int indoorSatelliteMin = 40;

    public static long bufferSeconds = 15;

    /**
     * Speed bound for type 1 in buildLocationString, compared with Location.getSpeed, which is in
     * meters per second.
     */
    public static float lowSpeedThreshold = 6.0f;

    public static String serverUrl;

    public static int batchSize = 1000;

    public static long locationIntervalMs = 300000;

    public static int maxAttempts = 3;

    public static boolean isFirstLaunch = false;

    public static double lastLatitude = 0.0;

    /**
     * Starts at 0; buildLocationString reads it both to choose the position format and to classify
     * the result.
     */
    public static int lastLocationType;

    public static int scanState = 0;

    public static int maxSamples = 10;

    public static boolean isSecured = false;

    public static int counter = 0;

    public static boolean isConnected = false;

    public static boolean hasFix = false;

    public static int maxRetries = 4;

    public static float speedFactor = 2.3f;

    public static int modeState = 1;

    public static boolean initialized = false;

    public static int scanIntervalMs = 1000;

    public static int lastLocationCode = 0;

    public static int priorityLevel = 1;

    public static float averageSpeed = 0.0f;

    public static boolean classCheckPassed = false;

    /**
     * 系统设备厂商信息
     */
    private static String deviceManufacturer = android.os.Build.MANUFACTURER;

    public static int tlsBufferSize = 16;

    public static String offMarker = "no";

    public static float priorityWeight = 1.1f;

    public static int errorCode = 0;

    public static int stepSize = 1;

    public static boolean sentinelFlag = false;

    public static float minWeight = 0.1f;

    public static int qualityThreshold = 20;

    public static int bestAccuracy = Integer.MAX_VALUE;

    public static double lastLongitude = 0.0;

    public static int updateCount = 0;

    public static boolean changed = false;

    public static byte[] cachedBytes;

    public static int lastState = 0;

    public static boolean enabled = true;

    public static int levelCount = 1;

    public static float gpsWeight = 3.8f;

    public static int unknownValue = -1;

    public static float lowAccuracyLimit = 50.0f;

    public static long maxAgeMillis = 900000;

    public static float accuracyFactor = 2.2f;

    public static double lastAltitude = 0.0;

    public static int sequenceNumber;

    public static int maxRetainedCount = 120;

    public static int gpsSwitch = 0;

    public static int sampleCount = 10;

    public static float minDistance = 10f;

    public static float smoothingFactor = 0.5f;

    public static int satelliteThreshold = 70;

    public static int minSatellites = 3;

    public static int bearingCode = 2;

    public static float scaleFactor = 2.0f;

    public static int maxLocations = 100;

    public static double lastBearing = 0.0;

    /**
     * Speed bound for type 2 in buildLocationString; it is public and mutable, so classification
     * follows whatever value it holds at call time.
     */
    public static float speedThreshold = 10.0f;

    /**
     * 获取权限参数字符串
     *
     * @param context 应用上下文
     * @return 拼接后的权限状态字符串
     */
    public static String getPermissionParams(Context context) {
        // Each probe yields 1 or 0 from hasPermission, and a check that throws reads as 1. Example
        // on API 29+ with coarse and fine granted, phone state denied and background granted:
        // '&per=1|1|0|1'.
        int coarseLocationValue = hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        int fineLocationValue = hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        int phoneStateValue = hasPermission(context, "android.permission.READ_PHONE_STATE");
        // The background-location slot is only added from API 29, so callers see three fields
        // below API 29 and four from API 29 on.
        if (Build.VERSION.SDK_INT >= 29) { // Android 10 (API 29)
            int backgroundLocationValue = hasPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION");
            // 权限状态：1-已授予，0-未授予，|分隔
            return "&per=" + coarseLocationValue + "|" + fineLocationValue + "|" + phoneStateValue + "|" + backgroundLocationValue;
        } else { // Android 9 及以下
            return "&per=" + coarseLocationValue + "|" + fineLocationValue + "|" + phoneStateValue;
        }
    }

    /**
     * 计算字节数组的MD5哈希
     *
     * @param inputBytes 输入字节数组
     * @param capitalize 是否大写
     * @return MD5哈希值
     */
    public static String md5Hex(byte[] inputBytes, boolean capitalize) {
        try {
            // The digest is 16 bytes, so the result is 32 hex characters with no separator; a
            // missing MD5 provider surfaces as RuntimeException, so callers need no checked
            // handling.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(inputBytes);
            return bytesToHex(digest.digest(), "", capitalize);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取网络连接类型参数
     *
     * @param context 应用上下文
     * @return 拼接后的网络类型字符串，无可用网络时为-1
     */
    public static String getNetworkTypeParam(Context context) {
        // Stays -1 when context is null, when there is no active network, when it is not
        // available, or when any call throws; otherwise it is the ConnectivityManager type
        // constant, e.g. '&netc=1' for TYPE_WIFI.
        int networkType = -1;
        if (context != null) {
            try {
                ConnectivityManager connectivityManagerInstance = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfoInstance = connectivityManagerInstance.getActiveNetworkInfo();
                if (activeNetworkInfoInstance != null && activeNetworkInfoInstance.isAvailable()) {
                    networkType = activeNetworkInfoInstance.getType();
                }
            } catch (Throwable ignored) {
            }
        }
        return "&netc=" + networkType;
    }

    /**
     * 比较两个double值是否相等
     *
     * @param firstValue  第一个值
     * @param secondValue 第二个值
     * @return 是否相等
     */
    public static boolean doublesEqual(double firstValue, double secondValue) {
        // Absolute tolerance of about 1.19e-7, not relative: 0.1 + 0.2 vs 0.3 differs by about
        // 5.6e-17 and counts as equal, while 1000.0 vs 1000.0000002 differs by 2e-7 and does not.
        return Math.abs(firstValue - secondValue) <= 1.192092896e-07;
    }

    /**
     * 获取外部存储目录路径，并确保其下的/baidu/tempdata目录存在
     *
     * @return 外部存储目录路径
     */
    public static String getExternalCacheDir() {
        // Resolution order: on API 28 and below, the external storage root if mounted; otherwise,
        // only on API 29+, the app-specific Movies directory of the context from
        // f.getServiceContext(). Below API 29 with unmounted storage the result stays null.
        String cacheDir = null;
        try {
            if (Build.VERSION.SDK_INT <= 28) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    cacheDir = Environment.getExternalStorageDirectory().getPath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only reached when the first branch left cacheDir null; getExternalFilesDir can return
        // null, in which case getAbsolutePath throws and the catch resets cacheDir.
        if (cacheDir == null && Build.VERSION.SDK_INT > 28 && f.getServiceContext() != null) {
            try {
                cacheDir = f.getServiceContext().getExternalFilesDir(
                        Environment.DIRECTORY_MOVIES).getAbsolutePath();
            } catch (Exception ignored) {
                cacheDir = null;
            }
        }

        // Creating the tempdata subdirectory is a side effect; a false result from mkdirs is
        // ignored, but any exception drops the whole result to null.
        try {
            if (cacheDir != null) {
                String tempDataDir = cacheDir + "/baidu/tempdata";
                File tempDataFile = new File(tempDataDir);
                if (!tempDataFile.exists()) {
                    tempDataFile.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cacheDir = null;
        }
        return cacheDir;
    }

    /**
     * GZIP解压缩字节数组
     *
     * @param inputBytes 输入字节数组
     * @return 解压后的字节数组
     */
    public static byte[] gunzip(byte[] inputBytes) {
        // Null or empty input short-circuits to an empty array without touching GZIP.
        if (inputBytes != null && inputBytes.length != 0) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(inputBytes);
            GZIPInputStream gzipInputStream = null;
            try {
                gzipInputStream = new GZIPInputStream(inputStream);
                byte[] buffer = new byte[2048];
                int byteNum;
                while ((byteNum = gzipInputStream.read(buffer)) >= 0) {
                    outputStream.write(buffer, 0, byteNum);
                }
            } catch (IOException e) {
                // On a corrupt or truncated stream the exception is only logged, so the bytes
                // decoded so far are returned as if complete; input without a GZIP header fails in
                // the constructor and yields an empty array.
                e.printStackTrace();
            } finally {
                if (gzipInputStream != null) {
                    try {
                        gzipInputStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }

            }
            return outputStream.toByteArray();
        } else {
            return new byte[0];
        }
    }

    /**
     * 获取设备IPv6地址
     *
     * @return IPv6地址字符串
     */
    public static String getIpv6Address() {
        // Returns the first address that is IPv6, not loopback and not starting with 'fe80:', in
        // interface enumeration order; otherwise an empty string. Any error, including a null
        // enumeration, is swallowed and also yields the empty string.
        String ipAddress = "";
        try {
            InetAddress address;
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterfaceInstance = networkInterfaceEnumeration.nextElement();
                Enumeration<InetAddress> inetAddressEnumeration = networkInterfaceInstance.getInetAddresses();
                while (inetAddressEnumeration.hasMoreElements()) {
                    address = inetAddressEnumeration.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet6Address
                            && address.getHostAddress() != null && !address.
                            getHostAddress().startsWith("fe80:")) {
                        ipAddress = address.getHostAddress();
                        return ipAddress;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return ipAddress;
    }

    /**
     * 获取内部存储目录路径
     *
     * @return 内部存储目录路径
     */
    public static String getInternalTempDir() {
        // Builds the tempdata path under the files directory, creates it if absent and returns
        // that path; any exception becomes a null return.
        try {
            File file = new File(f.getServiceContext().getFilesDir() +
                    File.separator + "/baidu/tempdata");
            if (!file.exists()) {
                file.mkdirs();
            }
            return f.getServiceContext().getFilesDir().getPath() + File.separator + "/baidu/tempdata";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取文件目录路径
     *
     * @return 文件目录路径
     */
    public static String getFilesDirPath() {
        // Same directory creation as getInternalTempDir, but returns only the files directory
        // itself, so callers get the parent of tempdata.
        try {
            File file = new File(f.getServiceContext().getFilesDir() +
                    File.separator + "/baidu/tempdata");
            if (!file.exists()) {
                file.mkdirs();
            }
            return f.getServiceContext().getFilesDir().getPath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 计算两个经纬度坐标之间的距离
     *
     * @param firstLatitude   第一个点的纬度
     * @param firstLongitude  第一个点的经度
     * @param secondLatitude  第二个点的纬度
     * @param secondLongitude 第二个点的经度
     * @return 距离（米）
     */

    public static double calculateDistance(double firstLatitude, double firstLongitude, double secondLatitude, double secondLongitude) {
        // Location.distanceBetween writes the distance in meters into results[0]; further slots
        // would receive bearings, so one slot is enough. The float is widened to double.
        float[] results = new float[1];
        Location.distanceBetween(firstLatitude, firstLongitude, secondLatitude, secondLongitude, results);
        return results[0];
    }

    /**
     * 获取位置权限状态
     *
     * @param context 应用上下文
     * @return 1表示定位模式开启且有权限，-2表示定位模式开启但无权限，
     * -1表示定位模式关闭但有权限，其余为0
     */
    public static int getLocationPermissionStatus(Context context) {
        // Each is 1 or 0, and 1 also when the check throws; OR-ing means either grant counts as
        // permission.
        int permFine = hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        int permCoarse = hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        // 任一定位权限已授予即视为有权限
        int permission = permFine | permCoarse;
        // Cases, with m the location mode: m != 0 and permission 1 gives 1; m != 0 and permission
        // 0 gives -2; m == 0 and permission 1 gives -1; m == 0 and permission 0 gives 0. The codes
        // -1 and -2 from getLocationMode count as nonzero, so they take the mode-on branches.
        return getLocationMode(context) == 0 || permission != 1
                ? getLocationMode(context) != 0 && permission != 1 ? -2
                : getLocationMode(context) < 1 && permission == 1 ? -1 : 0
                : 1;
    }

    /**
     * 获取系统定位模式
     *
     * @param context 应用上下文
     * @return location_mode设置值，API 19以下返回-2，读取失败返回-1
     */
    public static int getLocationMode(Context context) {
        int locationMode;
        // Below API 19 the setting is not read at all; -2 marks that case and -1 marks a missing
        // or unreadable setting.
        if (Build.VERSION.SDK_INT < 19) {
            locationMode = -2; // API < 19 无法获取
        } else {
            try {
                locationMode = Settings.Secure.getInt(
                        context.getContentResolver(), "location_mode",
                        -1);
            } catch (Exception e) {
                locationMode = -1;
            }
        }
        return locationMode;
    }

    /**
     * 判断定位功能是否开启
     *
     * @param context 应用上下文
     * @return 定位功能是否开启
     */

    public static boolean isLocationEnabled(Context context) {
        // A null context is treated as enabled rather than failing.
        if (context == null) {
            return true;
        }

        boolean isLocationEnabled;
        try {
            // Only the coarse permission is consulted here, not the fine one.
            isLocationEnabled = (1 == hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION"));
        } catch (Exception e) {
            e.printStackTrace();
            isLocationEnabled = true;
        }

        // location_mode is checked only when permission was granted and on API 23+. Mode 0 turns
        // the result false, a missing setting defaults to 1 and keeps it true, and a read failure
        // leaves the permission result.
        if (isLocationEnabled && Build.VERSION.SDK_INT >= 23) {
            try {
                isLocationEnabled = Settings.Secure.getInt(context.getContentResolver(), "location_mode", 1) != 0;
            } catch (Exception ignored) {
            }
        }

        return isLocationEnabled;
    }

    /**
     * 解析两个分隔符之间的整数值
     *
     * @param input       输入字符串
     * @param startMarker 起始标记
     * @param endMarker   结束标记
     * @return 解析得到的整数值，若解析失败返回MIN_VALUE
     */
    public static int parseIntBetween(String input, String startMarker, String endMarker) {
        // Every failure path returns Integer.MIN_VALUE, so that value cannot be told apart from a
        // parse error. Example: input 'lat=12;lon=5' with start 'lat=' and end ';' finds '12' and
        // returns 12; with end ',' no end marker exists and MIN_VALUE is returned.
        if (input != null && !input.equals("")) {
            int startIndex = input.indexOf(startMarker);
            if (startIndex == -1) {
                return Integer.MIN_VALUE;
            } else {
                startIndex += startMarker.length();
                // Only the first start marker is used, and the end marker is searched only after
                // it, so an earlier end marker is ignored.
                int endIndex = input.indexOf(endMarker, startIndex);
                if (endIndex == -1) {
                    return Integer.MIN_VALUE;
                } else {
                    // Surrounding spaces make parseInt fail: '-7' parses but ' 7' does not.
                    String numberStr = input.substring(startIndex, endIndex);
                    if (numberStr != null && !numberStr.equals("")) {
                        try {
                            return Integer.parseInt(numberStr);
                        } catch (NumberFormatException ignored) {
                            return Integer.MIN_VALUE;
                        }
                    } else {
                        return Integer.MIN_VALUE;
                    }
                }
            }
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * 检查是否拥有指定权限
     *
     * @param context    应用上下文
     * @param permission 需要检查的权限
     * @return 拥有该权限（或检查失败）时为1，否则为0
     */
    public static int hasPermission(Context context, String permission) {
        // Checks against this process's own pid and uid. A throw, for example from a null context,
        // is counted as granted, so callers see an unknown state as 1.
        boolean hasPermission;
        try {
            // 检查进程授权状态：0表示已授权，-1表示未授权
            hasPermission = context.checkPermission(permission, android.os.Process.myPid(),
                    android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            hasPermission = true;
        }

        if (!hasPermission) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 始终返回false
     *
     * @return false
     */
    public static boolean isSimulated() {
        return false;
    }

    /**
     * 构建包含定位信息的参数字符串
     *
     * @param cellInfo         蜂窝基站信息
     * @param wifiInfo         WiFi信息
     * @param fusedLocation    位置
     * @param parameterString  原始参数字符串
     * @param options          选项参数
     * @return 拼接后的参数字符串
     */
    public static String buildLocationParams(CellInfo cellInfo, WifiScanInfo wifiInfo,
                                             Location fusedLocation, String parameterString,
                                             int options) {
        // Fixes indoorFlag to false, so with options 0 the Wi-Fi part uses toParams rather than
        // toIndoorParams; the call also updates lastResultType.
        return buildLocationString(cellInfo, wifiInfo, fusedLocation, parameterString, options, false);
    }

    /**
     * 检查是否安装了指定包名的应用
     *
     * @param context 应用上下文
     * @param packageName 包名
     * @return 是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null context throws here, outside the try. Only NameNotFoundException maps to false;
        // any other failure propagates.
        PackageManager packageManager = context.getPackageManager();
        boolean exists = true;

        try {
            // GET_ACTIVITIES 标志用于获取Activity组件信息
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            exists = false;
        }
        return exists;
    }

    /**
     * 获取当前时间字符串，格式：yyyy-MM-dd HH:mm:ss
     * @return 当前时间字符串
     */
    public static String getCurrentTimeString() {
        // All fields come from one Calendar snapshot in the default time zone, so they describe
        // the same instant; Calendar.MONTH is zero-based, hence the +1, and %02d pads month 3 to
        // '03'.
        Calendar calendarInstance= Calendar.getInstance();
        int dayOfMonth=calendarInstance.get(Calendar.DAY_OF_MONTH);
        int yearValue=calendarInstance.get(Calendar.YEAR);
        int monthValue=calendarInstance.get(Calendar.MONTH)+1;
        int hour24=calendarInstance.get(Calendar.HOUR_OF_DAY);
        int minute=calendarInstance.get(Calendar.MINUTE);
        int second=calendarInstance.get(Calendar.SECOND);
        // A fixed locale keeps the digits from following the device locale; the layout matches the
        // pattern parseTimestamp reads.
        return String.format(Locale.CHINA,"%d-%02d-%02d %02d:%02d:%02d", yearValue, monthValue, dayOfMonth, hour24, minute, second);
    }

    /**
     * 获取内部存储下的lldt目录路径
     * @return lldt目录路径
     */
    public static String getLldtDir() {
        // Creates lldt directly under the files directory, not under tempdata, and returns its
        // absolute path; any exception gives null.
        try {
            File file = new File(f.getServiceContext().getFilesDir()
                    + File.separator + "lldt");
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取对象指定字段的值
     * @param object 对象实例
     * @param fieldName 字段名
     * @return 字段值
     * @throws Exception 若字段不存在或反射失败
     */
    public static Object getFieldValue(Object object, String fieldName) throws Exception {
        // getDeclaredField only sees fields declared by the object's runtime class, so a field
        // inherited from a superclass throws NoSuchFieldException; setAccessible allows private
        // fields. A null object throws NullPointerException.
        Field field = object.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * 将appKey与输入以";"拼接后交由JNI方法处理
     * @param input 输入字符串
     * @return 处理后的字符串
     */
    public static String getSignedString(String input) {
        // appKey is read at call time, so it has to be assigned before a call for that call to
        // include it.
        return Jni.encode(appKey + ";" + input);
    }

    /**
     * 调用对象方法并返回整数结果
     * @param object 对象实例
     * @param methodName 方法名
     * @return 方法返回值
     * @throws Exception 若方法不存在或调用失败
     */
    public static int invokeIntMethod(Object object, String methodName) throws Exception {
        // Only no-argument methods declared on the runtime class itself are found. The result is
        // cast to Integer and unboxed, so another return type throws ClassCastException and a null
        // result throws NullPointerException.
        Method method = object.getClass().getDeclaredMethod(methodName);
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }
        return (Integer) method.invoke(object);
    }

    /**
     * 比较两个float值是否相等
     * @param first 第一个值
     * @param second 第二个值
     * @return 是否相等
     */
    public static boolean floatsEqual(float first, float second) {
        // Same tolerance as doublesEqual, applied in float arithmetic; 1.0f and 1.0000001f differ
        // by about 1.19e-7 and compare equal.
        return Math.abs(first - second) <= 1.1920929E-7F;
    }

    /**
     * GZIP压缩字节数组
     * @param input 输入字节数组
     * @return 压缩后的字节数组
     */
    public static byte[] gzip(byte[] input)    {
        // close writes the GZIP trailer before toByteArray, so the output is a complete stream; if
        // write or close throws, the bytes written so far are returned.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream;
        try {
            gzipOutputStream=new GZIPOutputStream(outputStream);
            gzipOutputStream.write(input);
            gzipOutputStream.close();
        }
        catch (IOException ioexception)        {
            ioexception.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    /**
     * 将字节数组转换为十六进制字符串，可指定分隔符和大小写
     */
    public static String bytesToHex(byte[] bytes, String separator, boolean uppercase) {
        // Each byte is masked to 0..255 and zero-padded to two digits, and the separator follows
        // every byte, including the last. Example: {0x0A, (byte) 0xFF} with ':' and uppercase
        // gives '0A:FF:'; with '' and lowercase, '0aff'.
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(0xFF & b);          // 转无符号
            if (uppercase) hex = hex.toUpperCase();              // 先转大写（如需要）
            if (hex.length() == 1) sb.append("0");               // 保证两位
            sb.append(hex).append(separator);                    // 拼接分隔符
        }
        return sb.toString();
    }
    /**
     * 检查类是否存在
     * @param className 类的全限定名
     * @return 类是否存在
     */
    public static boolean isClassPresent(String className){
        // Catching Throwable also covers linkage errors. Class.forName with one argument
        // initializes the class, so its static initializers run as part of the check.
        boolean present=false;
        try{
            Class<?> goalClass=Class.forName(className);
            present=(goalClass!=null);
        }
        catch (Throwable consumed){
        }
        return present;
    }

    /**
     * 创建按系统信任库校验服务器证书的SSLSocketFactory
     * @return 支持TLS的SSLSocketFactory
     * @throws Exception 若创建过程失败
     */
    public static SSLSocketFactory createTrustedSocketFactory() throws Exception {
        // init with a null KeyStore loads the platform's default trusted certificates; the first
        // trust manager is taken as the X509 one.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        // The wrapper passes server chains to the system manager first and then rejects any chain
        // holding a certificate outside its validity period. Client checks do nothing, and no
        // accepted issuers are advertised.
        TrustManager[] trustManagers = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                        // 先按系统信任库校验证书链
                        systemTrustManager.checkServerTrusted(chain, authType);
                        for (java.security.cert.X509Certificate cert : chain) {
                            cert.checkValidity();
                        }
                    }

                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return new java.security.cert.X509Certificate[0];
                    }
                }
        };

        // The 'TLS' protocol name lets the provider choose the versions it supports, and a fresh
        // SecureRandom seeds the context.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, new SecureRandom());
        return sslContext.getSocketFactory();
    }

    /**
     * 解析时间字符串为时间戳（秒）
     * @param dateTimeStr 格式：yyyy-MM-dd HH:mm:ss
     * @return 时间戳（秒），解析失败返回0
     */
    public static long parseTimestamp(String dateTimeStr) {
        try {
            // The pattern uses the default locale and time zone, so the same text maps to
            // different epochs in different zones. Integer division drops milliseconds, so 1500 ms
            // becomes 1. Null or malformed text throws inside the try and yields 0.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse(dateTimeStr);
            return date.getTime() / 1000; // 转换为秒级时间戳
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * 读取系统属性
     * @param propertyName 属性名
     * @return 属性值
     */
    public static String getSystemProperty(String propertyName) {
        String inputLine= null;
        BufferedReader propertyReader=null;
        try{
            // Runs the getprop command with the name appended and reads only the first output
            // line; the process is destroyed after reading.
            Process propertyProcess=Runtime.getRuntime().exec("getprop "+propertyName);
            propertyReader=new BufferedReader(
                    new InputStreamReader(propertyProcess.getInputStream()), 1024);
            inputLine=propertyReader.readLine();
            propertyReader.close();
            propertyProcess.destroy();
        }
        catch(Exception exception){
            if(propertyReader!=null){
                try{
                    propertyReader.close();
                }
                catch (IOException ioexception){
                }
            }
            return null;
        }
        finally{
            if(propertyReader!=null){
                try{
                    propertyReader.close();
                }
                catch(IOException ioexception){
                }
            }
        }
        // An empty or missing first line becomes null, the same value returned on failure.
        return !TextUtils.isEmpty(inputLine) ? inputLine : null;
    }

    /**
     * 读取系统属性ro.mediatek.platform
     * @return 属性值
     */
    public static String getMediaTekPlatform(){
        // Returns null when the property is unset or the lookup fails, through getSystemProperty.
        return getSystemProperty("ro.mediatek."+"platform");
    }

    /**
     * 判断华为设备上位置附加信息SourceType是否含0x80标志
     * @param location 源位置
     * @return 是否含该标志
     */
    public static boolean isHuaweiCellLocation(Location location){
        // deviceManufacturer is captured once from Build.MANUFACTURER when the class loads. The
        // match is case-insensitive and limited to one manufacturer, and Bundle.getInt returns 0
        // for a missing key, so an absent SourceType yields false. Example: SourceType 0x81 has
        // bit 0x80 set and returns true; 0x7F returns false.
        if(location==null) return false;
        if(deviceManufacturer==null) return false;
        try{
            if(!"huawei".equalsIgnoreCase(deviceManufacturer)) return false;

            Bundle extras=location.getExtras();
            if(extras==null) return false;
            int sourceType=extras.getInt("SourceType");
            return ((sourceType&0x80)==0x80);
        }
        catch(Exception ignored){
            return false;
        }
    }

    /**
     * 判断定位结果码是否为62或介于100与200之间
     * @param location 来源的 BDLocation
     * @return 判断结果
     */
    public static boolean isOfflineLocation(BDLocation location){
        // A null location throws NullPointerException here. The range is exclusive: 100 and 200
        // return false, 101 and 199 return true, and 62 is the one other code accepted.
        int code=location.getLocType();
        return ((code>100)&&(code<200)) || (code==62);
    }
    /**
     * 判断是否已连接网络
     * @param context 应用上下文
     * @return 网络是否已连接
     */
    public static boolean isNetworkConnected(Context context){
        // Scans every network from getAllNetworkInfo and returns true on the first in CONNECTED
        // state, unlike getNetworkTypeParam, which looks only at the active network; a failing
        // call leaves the array null and returns false.
        ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null){
            NetworkInfo[] all=null;
            try{
                all = cm.getAllNetworkInfo();
            }catch (Exception ignored){

            }
            if(all!=null){
                for(int i=0;i<all.length;i++){
                    if(all[i].getState()==NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取临时数据目录路径
     * @return 临时数据目录路径
     */
    public static String getTempDataPath(){
        // Appends the same suffix that getExternalCacheDir creates; null propagates when no
        // storage root was found.
        String tempDataPath=getExternalCacheDir();
        if(tempDataPath==null){
            return null;
        }
        return tempDataPath+"/baidu/tempdata";
    }
    /**
     * 获取上传地址
     * @return 上传地址
     */
    public static String getUploadUrl() {
        // Returns one fixed HTTPS endpoint built from two literals.
        return "https"+"://daup.map.baidu.com/cltr/rcvr";
    }
    /**
     * 构建包含定位信息的参数字符串
     * @param cellInfo 蜂窝基站信息
     * @param wifiInfo WiFi信息
     * @param fusedLocation 位置
     * @param parameterString 原始参数字符串
     * @param options 选项参数
     * @return 包含定位信息的参数字符串
     */
    public static String buildLocationString(CellInfo cellInfo
            , WifiScanInfo wifiInfo, Location fusedLocation, String
                                                     parameterString, int options,boolean indoorFlag){
        // Fragments are appended in a fixed order: cell, Wi-Fi, position, SIM, caller string,
        // '&bc=', status, then extra cell info; each is skipped when null.
        StringBuffer params=new StringBuffer(2048);
        if(cellInfo!=null){
            String paramPart=CellInfoManager.getInstance().formatCellInfo(cellInfo);
            if(paramPart!=null) params.append(paramPart);
        }
        if(wifiInfo!=null){
            String wifiParam=null;
            // options 0 selects toParams, or toIndoorParams when indoorFlag is set; any other
            // options value uses toRequestParams and ignores indoorFlag.
            if(options==0){
                if(indoorFlag){
                    wifiParam=wifiInfo.toIndoorParams();
                }else{
                    wifiParam=wifiInfo.toParams();
                }
            }else{
                wifiParam=wifiInfo.toRequestParams();
            }
            if(wifiParam!=null) params.append(wifiParam);
        }
        if(fusedLocation!=null){
            String gpsParam=null;
            // formatLocation is used when options is 0 or lastLocationType is 0; only nonzero
            // options together with nonzero lastLocationType selects formatLocationForType.
            if(lastLocationType==0||options==0){
                gpsParam=GpsParamHelper.formatLocation(fusedLocation);
            }else{
                gpsParam=GpsParamHelper.formatLocationForType(fusedLocation);
            }
            if(gpsParam!=null) params.append(gpsParam);
        }
        boolean isCard1Ready;
        // The SIM fragment is requested on every call, with true for options 0 and false
        // otherwise.
        isCard1Ready=(options==0);
        String simCardParam=SimCardManager.getInstance().getSimParams(isCard1Ready);
        if(simCardParam!=null) params.append(simCardParam);

        if(parameterString!=null) params.append(parameterString);
        String travelParam=BcInfoProvider.getInstance().getBcValue();
        if(!TextUtils.isEmpty(travelParam)){
            params.append("&bc=").append(travelParam);
        }
        params.append(GpsParamHelper.getInstance().getStatusParams());
        // formatExtraInfo is called even when cellInfo is null. Its output is appended only if the
        // total stays under 2000 characters: with 1900 already present, a 150-character fragment
        // is dropped and a 99-character one is kept.
        String topInfoParam=CellInfoManager.getInstance().formatExtraInfo(cellInfo);
        if((topInfoParam!=null)&&((params.length()+topInfoParam.length())<2000)){
            params.append(topInfoParam);
        }
        // The string is fixed before classification, so the block below only sets lastResultType
        // and never changes the return value.
        String finalStr=params.toString();

        try{
            // Classification needs both a position and Wi-Fi data; without either it falls to type
            // 3.
            if (fusedLocation!=null&&wifiInfo!=null) {
                float speed=fusedLocation.getSpeed();
                int indoorPressureType=lastLocationType;
                int satelliteNum=wifiInfo.getSatelliteNum();
                int gsnrValue=wifiInfo.getGsnrValue();
                boolean gsnrUnknown=wifiInfo.isGsnrUnknown();

                // Type 1 with default fields: speed under 6.0, lastLocationType 0 or 1, and
                // satelliteNum under 60 or an unknown gsnr. Example: speed 3, type 1 and
                // satelliteNum 40 give 1.
                if(speed<lowSpeedThreshold&&(indoorPressureType==1||indoorPressureType==0)
                        && (satelliteNum<satelliteCountMin||gsnrUnknown)){
                    lastResultType=1;
                    return finalStr;
                }else if(speed<speedThreshold&&(indoorPressureType==1||indoorPressureType==0||indoorPressureType==3)
                        && (satelliteNum<satelliteLimitHigh||gsnrValue>gsnrMin)){
                    // Type 2 with default fields: the type 1 test failed, speed is under 10.0,
                    // lastLocationType is 0, 1 or 3, and satelliteNum is under 70 or gsnr is above
                    // 6. Example: speed 8, type 3 and satelliteNum 65 give 2; at speed 12 the
                    // result is 3.
                    lastResultType=2;
                    return finalStr;
                }
            }
            lastResultType=3;


        }catch (Exception e){
            // Any exception from the getters also yields type 3, and the assembled string is still
            // returned.
            lastResultType=3;
        }

        return finalStr;
    }
    /**
     * 获取飞行模式状态
     * @param context 应用上下文
     * @return 0为关闭，1为开启，2为无法获取
     */
    public static int getAirplaneMode(Context context){
        // Below API 18 the setting is not read and 2 is returned; from API 18 a missing setting
        // defaults to 0, and a read failure keeps 2.
        int mode=2; // 2 表示无法获取
        try{
            if(Build.VERSION.SDK_INT>17){
                mode=Settings.Global.getInt(context.getContentResolver(),"airplane_mode_on",0);
            }
        }catch (Exception ignored){
        }
        return mode;
    }

}
