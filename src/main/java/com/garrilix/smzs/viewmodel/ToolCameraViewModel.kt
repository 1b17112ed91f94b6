/*
 * Holds the scan page's state: the tool list, the selected tool and scan type, the camera or crop
 * switch, the ad step and the recognition. recordScan's ad ends in takePictureEvent. recognize
 * then stores the photo in bitmaps, sends it with the scan type, and publishes the answer, tagged
 * with that type, in recognitionResult.
 */
package com.garrilix.smzs.viewmodel

import android.app.Activity
import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.ad.msdk.presenter.SingleAdPresenter
import com.garrilix.common.app.appViewModel
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.common.model.scan.ToolScanResultModel
import com.garrilix.common.network.HttpRequestHelper
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.AdStateListener

/** The scan page's state: the tool tabs, the camera/crop switch, and the recognition of a cropped photo. */
class ToolCameraViewModel : BaseViewModel() {

    /** A recognition's answer: the scan type asked for and its result (null when it failed). */
    class Recognition(val type: Int, val model: ToolScanResultModel?)

    /** True while a photo is in the crop view and the camera is closed; false back to the camera. */
    val cameraState = MutableLiveData<Boolean?>()
    /** True: go on and recognise the cropped photo (after the scan's ad). */
    val takePictureEvent = MutableLiveData<Boolean?>()
    /** True when a scan must first go through its ad. */
    val scanRequested = MutableLiveData(false)
    val recognitionResult = MutableLiveData<Recognition?>()
    val loadingState = MutableLiveData<Boolean>()
    val loadingText = MutableLiveData<String>()
    val recognizingFlag = MutableLiveData<Boolean>()

    var selectedItem: ToolScanMainModel.Result.Type.MyList? = null
        private set
    private var itemList: List<ToolScanMainModel.Result.Type.MyList> = emptyList()
    private var scanType = 0
    private val cropEnabledLive = MutableLiveData(true)
    /**
     * True only when the value is exactly true; it starts true.
     */
    val cropEnabled: Boolean get() = cropEnabledLive.value == true

    fun selectItem(item: ToolScanMainModel.Result.Type.MyList?) {
        selectedItem = item
        // A null item clears the selection but keeps the previous scan type.
        item?.let { scanType = it.scanType }
    }

    fun setItems(items: List<ToolScanMainModel.Result.Type.MyList>) {
        itemList = items
    }

    /** With no tools handed over, the tools of the tool page. */
    fun loadItems() {
        // Only fills an empty list, so tools handed over through setItems take precedence.
        if (itemList.isEmpty()) itemList = appViewModel.typeLive.value?.list.orEmpty()
    }

    fun setCropEnabled(enabled: Boolean) {
        cropEnabledLive.value = enabled
    }

    fun selectScanType(type: Int) {
        scanType = type
    }

    fun resetRecognition() {
        loadingState.value = false
        recognizingFlag.value = false
    }

    fun showAd(activity: Activity, adId: Int) {
        InterFullSinglePresenter.getInstance(activity).show(adId, activity)
    }

    /** Plays the scan's reward video for tool [itemId]; its end lets the scan go on. */
    fun recordScan(activity: Activity, code: Int, itemId: Int) {
        SingleAdPresenter.getInstance(activity).apply {
            loadAd(code, "$itemId", "")
            // The listener is set before show, so this ad's close reaches it.
            adListener = object : AdStateListener {
                override fun onAdShow() {}
                override fun onAdClose() {
                    scanRequested.value = false
                    takePictureEvent.value = true
                }
                // A failed ad is treated as closed, so the scan goes on without it.
                override fun onAdFailed() = onAdClose()
            }
        }.show(5000, activity)
    }

    /**
     * Sends the cropped photo to the recognition of the selected scan type; keeps it under
     * [imageKey] for the result page. May be called off the main thread.
     */
    fun recognize(bitmap: Bitmap, imageKey: String) {
        // Stored before sending, so the result page can find the photo by its key. recognize only
        // ever adds entries.
        bitmaps[imageKey] = bitmap
        // Encoded as JPEG at quality 80, then as Base64 with NO_WRAP so the value has no line
        // breaks.
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        val params = mapOf("scanType" to "$scanType", "imageKey" to imageKey, "image" to Base64.encodeToString(jpeg, Base64.NO_WRAP))
        // Captured now, so the result reports the type that was asked for even if the tab changes
        // while the request runs.
        val type = scanType
        HttpRequestHelper.getInstance(this).post<ToolScanResultModel>("scan/recognize", params) { response ->
            loadingState.value = false
            recognitionResult.value = Recognition(type, response.data)
        }
    }

    companion object {
        /** Photos handed from the scan page to its result page, by image key; a page takes its photo out. */
        @JvmStatic
        val bitmaps: MutableMap<String, Bitmap> = ConcurrentHashMap()
    }
}
