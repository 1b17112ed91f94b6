/*
 * Holds a scan result page's state and sends its record to the server. saveRecord posts the result
 * as JSON, with an optional JPEG of the photo; on the reply it stores the returned id in the model
 * and sets saveResult. deleteRecord posts that id and reports through the same saveResult.
 * imageSource turns the result's imageKey into a path or URL that an image loader can open.
 */
package com.garrilix.smzs.viewmodel

import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.garrilix.common.model.scan.ToolScanResultModel
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import com.zzxy.httplibrary.HttpClient
import java.io.ByteArrayOutputStream
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.JsonUtil

/** A scan result page: its button and result text, and saving or deleting its record. */
class ToolScanResultViewModel : BaseViewModel() {
    /** True when the record was saved (or deleted), false when the server refused. */
    val saveResult = MutableLiveData<Boolean>()
    /**
     * The page sets these two, and the shared result binding observes them to fill the save button
     * and the result text.
     */
    val buttonText = MutableLiveData<String>()
    val resultText = MutableLiveData<String>()

    /** Where the result's image is: a file on this device, or the server's image of a saved record. */
    fun imageSource(result: ToolScanResultModel?): String? {
        // A null result or a null imageKey gives null, so no image is shown.
        val key = result?.imageKey ?: return null
        // A key starting with "/" (a local path) or "http" (a full URL, https included) is used as
        // it is; any other key is joined to HttpClient.baseUrl, so "img/1.jpg" becomes baseUrl +
        // "img/1.jpg".
        return if (key.startsWith("/") || key.startsWith("http")) key else HttpClient.baseUrl + key
    }

    /** Saves the result with its photo as a record of the user; the record's id goes into [result]. */
    fun saveRecord(result: ToolScanResultModel?, bitmap: Bitmap?) {
        val model = result ?: return
        val params = mutableMapOf("type" to "${model.type}", "model" to JsonUtil.toJson(model))
        bitmap?.let {
            // Compresses to JPEG at quality 80 in memory; Base64 NO_WRAP keeps the encoded photo
            // on one line for the form field.
            val jpeg = ByteArrayOutputStream().also { out -> it.compress(Bitmap.CompressFormat.JPEG, 80, out) }.toByteArray()
            params["image"] = Base64.encodeToString(jpeg, Base64.NO_WRAP)
        }
        HttpRequestHelper.getInstance(this).post<Map<String, String>>("scan/record/save", params) { response ->
            response.data?.get("id")?.let { model.id = it }
            saveResult.value = response.status == Status.SUCCESS
        }
    }

    /**
     * Posts the result's id, or an empty string when the result or its id is null; the outcome
     * lands in saveResult, the same field that saving uses.
     */
    fun deleteRecord(result: ToolScanResultModel?) {
        HttpRequestHelper.getInstance(this).post<Any>("scan/record/delete", mapOf("id" to result?.id.orEmpty())) { response ->
            saveResult.value = response.status == Status.SUCCESS
        }
    }
}
