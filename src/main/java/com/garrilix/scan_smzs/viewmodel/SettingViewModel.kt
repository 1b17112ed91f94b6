/*
 * Holds the settings page's server answer and the cache size text. init must come first so that
 * loadSettings can measure the cache. Both loading and clearing recompute the size by walking the
 * internal and external cache directories, and formatSize turns the byte total into text.
 */
package com.garrilix.scan_smzs.viewmodel

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.smzs.SettingBean
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.HttpRequestHelper
import java.io.File
import java.util.Locale
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** The settings page: the list from the server, and the app's cache (its size, clearing it). */
class SettingViewModel : BaseViewModel() {
    private val settings = MutableLiveData<ApiResponse<SettingBean>?>()
    private val cacheSize = MutableLiveData<String>()
    private var appContext: Context? = null

    fun init(context: Context) {
        // Only the application context is kept, so the model holds no activity.
        appContext = context.applicationContext
    }

    fun settingResult(): LiveData<ApiResponse<SettingBean>?> = settings

    /** The cache size, as the cache row shows it. */
    fun updateContent(): LiveData<String> = cacheSize

    fun loadSettings() {
        HttpRequestHelper.getInstance(this).post<SettingBean>("user/settings") {
            settings.value = it
            cacheSize.value = formatSize(cacheBytes(appContext))
        }
    }

    fun clearCache(activity: FragmentActivity) {
        // Deletes each directory's contents but keeps the directories themselves; a directory
        // whose listing is null is skipped.
        cacheDirs(activity).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
        cacheSize.value = formatSize(cacheBytes(activity))
        ToastHelper.showToast("缓存已清除")
    }

    /**
     * A null context yields no directories, so the size then reads 0MB.
     */
    private fun cacheDirs(context: Context?): List<File> = listOfNotNull(context?.cacheDir, context?.externalCacheDir)

    private fun cacheBytes(context: Context?): Long =
        cacheDirs(context).sumOf { dir -> dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() } }

    /**
     * Locale.US keeps a dot as the decimal point. For example, 512000 bytes gives 500.00KB and
     * 3145728 bytes gives 3.00MB.
     */
    private fun formatSize(bytes: Long): String = when {
        bytes <= 0 -> "0MB"
        bytes < 1024 * 1024 -> String.format(Locale.US, "%.2fKB", bytes / 1024.0)
        else -> String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024.0))
    }
}
