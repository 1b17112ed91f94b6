/*
 * Wraps one private preference file, app_prefs, fetched from the app context on every access;
 * writes use apply, so they return before reaching disk.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.garrilix.common.app.AppContextHolder

/** The app's one preference store. */
object SpHelper {
    private val prefs: SharedPreferences
        get() = AppContextHolder.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    /**
     * Declared nullable because SharedPreferences.getString is a nullable platform call.
     */
    fun getString(key: String, def: String): String? = prefs.getString(key, def)
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    /**
     * Reading a key with the wrong type throws ClassCastException, so each key must keep one type.
     */
    fun getFloat(key: String, def: Float): Float = prefs.getFloat(key, def)
    fun putFloat(key: String, value: Float) = prefs.edit().putFloat(key, value).apply()
}
