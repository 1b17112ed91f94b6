/*
 * Shows one scan result as an image with text, and either saves it as a record or deletes an
 * existing one, depending on the intent type passed in the arguments. initView reads the arguments
 * and builds the text for non-AI types; initData relies on those fields to pick the button label,
 * show a banner and load the image. For types 201–203 it draws marks on a copy of the image and
 * shows their count. Save and delete outcomes arrive through mViewModel.saveResult and are handled
 * in onSaveResult. The shared interAdSwitch is cleared in initData and restored from remote config
 * when a page not of intent type 2 is left.
 */
package com.garrilix.smzs.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.garrilix.ad.msdk.presenter.BannerAdPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.app.appViewModel
import com.garrilix.common.model.scan.ToolScanResultModel
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.common.helper.ToastHelper
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.smzs.ui.dialog.SaveRecordDialog
import com.garrilix.smzs.utils.ScanImageLoader
import com.garrilix.smzs.utils.ScanMarkDrawer
import com.garrilix.smzs.viewmodel.ToolCameraViewModel
import com.garrilix.smzs.viewmodel.ToolScanResultViewModel
import com.garrilix.tool.scan.R
import com.garrilix.tool.scan.databinding.ToolFragmentLocationResultBinding
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.garrilix.common.app.AppContextHolder
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import unnamed.AppConfigHolder
import unnamed.StatusBarUtils
import unnamed.setViewHeight

class ToolLocationResultFragment : BaseDbFragment<ToolScanResultViewModel, ToolFragmentLocationResultBinding>() {

    /**
     * When empty, onSaveClick shows the "not supported" toast and neither saves nor deletes.
     */
    private var recordId: String = ""  //结果的唯一值 用于保存
    /**
     * 1 selects save mode; any other value gets the delete label and delete toasts, while
     * onBackClick and onDestroyView test for 2 specifically.
     */
    private var intentType: Int = 1
    private var scanResult: ToolScanResultModel? = null //结果对象
    /**
     * For non-AI types this holds the title, else the description, else every non-empty item text
     * followed by a newline.
     */
    private var resultText: String = ""
    /**
     * Set only after a successful save in save mode, so a second tap shows the "already saved"
     * toast instead of saving again.
     */
    private var recordSaved = false

    /**
     * Passed to saveRecord; for AI types it holds the unmarked source bitmap, not the copy shown
     * on screen.
     */
    private var cacheBitmap: Bitmap? = null

    /**
     * Only a config value of 1 turns the switch on; any other value turns it off.
     */
    private fun refreshSmjlbcfzSwitch() {
        appViewModel.interAdSwitch.value = AppConfigHolder.appConfig.smjlbcfz_cqp_switch == 1
    }

    override fun createObserver() {
        super.createObserver()
        // Bound to viewLifecycleOwner, so results stop arriving once the view is destroyed.
        mViewModel.saveResult.observe(viewLifecycleOwner, Observer { success ->
            onSaveResult(success)
        })
    }

    override fun initData() {
        if (intentType == 1) {
            mViewModel.buttonText.value = resources.getString(R.string.save_record)
        } else {
            mViewModel.buttonText.value = resources.getString(R.string.delete_record)
        }
        val bannerAdPresenter = BannerAdPresenter.getInstance(mActivity)
        bannerAdPresenter.setAdParams(false, "地标识别结果页面", "")
        bannerAdPresenter.showAd(lifecycleActivity, mDatabind.adContainer)
        // A null scanResult gives a null type, which is not in the array, so it takes the non-AI
        // branch.
        val aiTypes = arrayOf(201, 202, 203)
        if (aiTypes.contains(scanResult?.type)) {
            loadAiResultImage()
        } else {
            // Without an imageKey, no image is loaded and the view keeps its layout default.
            if (scanResult?.imageKey.isNullOrEmpty().not()) {
                // remove takes the bitmap out of the shared map, so each key can be used once; a
                // missing key yields null and falls through to the loader.
                val offscreenBitmap = ToolCameraViewModel.bitmaps.remove(scanResult?.imageKey ?: "")
                // A recycled bitmap cannot be drawn, so it is treated like a missing one.
                if (offscreenBitmap != null && !offscreenBitmap.isRecycled) {
                    mDatabind.resultImage.setImageBitmap(offscreenBitmap)
                    cacheBitmap = offscreenBitmap
                } else {
                    ScanImageLoader.load(AppContextHolder.instance, mViewModel.imageSource(scanResult)) { bitmap ->
                        if (bitmap != null) {
                            mDatabind.resultImage.setImageBitmap(bitmap)
                            cacheBitmap = bitmap
                        } else {
                            mDatabind.resultImage.setImageResource(R.mipmap.pic_tool_result_quesheng)
                        }
                    }
                }
            }
        }
        // Cleared after the image is set up; refreshSmjlbcfzSwitch sets it again from
        // the remote config when leaving a save-mode page.
        appViewModel.interAdSwitch.value = false
    }

    /**
     * Same source order as the non-AI path, but each bitmap is copied, marked off the main thread
     * and shown with its mark count.
     */
    private fun loadAiResultImage() {
        if (scanResult?.imageKey.isNullOrEmpty()) return
        val offscreenBitmap = ToolCameraViewModel.bitmaps.remove(scanResult?.imageKey ?: "")
        if (offscreenBitmap != null && !offscreenBitmap.isRecycled) {
            // The return inside leaves loadAiResultImage entirely when scanResult is null.
            runCatching {
                val result = scanResult ?: return
                lifecycleScope.launch(Dispatchers.IO) {
                    // A mutable ARGB_8888 copy lets marks be drawn without changing the source
                    // bitmap that is kept for saving.
                    val displayBitmap = offscreenBitmap.copy(Bitmap.Config.ARGB_8888, true)
                    val count = ScanMarkDrawer.drawMarks(result, displayBitmap)
                    withContext(Dispatchers.Main) {
                        mDatabind.resultImage.setImageBitmap(displayBitmap)
                        // For example, 12 marks on type 201 display as "12颗", and on type 202 or
                        // 203 as "12根".
                        mViewModel.resultText.value = "$count" + when (result.type) {
                            201 -> "颗"
                            202, 203 -> "根"
                            else -> ""
                        }
                        cacheBitmap = offscreenBitmap
                    }
                }
            }
        } else {
            ScanImageLoader.load(AppContextHolder.instance, mViewModel.imageSource(scanResult)) { bitmap ->
                if (bitmap != null) {
                    // If scanResult became null, the loaded bitmap is ignored and nothing is
                    // shown.
                    val result = scanResult ?: return@load
                    lifecycleScope.launch(Dispatchers.IO) {
                        val displayBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                        val count = ScanMarkDrawer.drawMarks(result, displayBitmap)
                        withContext(Dispatchers.Main) {
                            mDatabind.resultImage.setImageBitmap(displayBitmap)
                            mViewModel.resultText.value = "$count" + when (result.type) {
                                201 -> "颗"
                                202, 203 -> "根"
                                else -> ""
                            }
                            cacheBitmap = bitmap
                        }
                    }
                } else {
                    mDatabind.resultImage.setImageResource(R.mipmap.pic_tool_result_quesheng)
                    // With no image, the count comes from distinct item locations. Two items
                    // sharing latitude, longitude, altitude and timestamp build the same key and
                    // count once.
                    val points = HashMap<String, ToolScanResultModel.Location>()
                    scanResult?.items?.forEach {
                        val loc = it?.location
                        if (loc != null) {
                            val key = "${loc.latitude}_${loc.longitude}_${loc.altitude}_${loc.timestamp}"
                            points[key] = loc
                        }
                    }
                    mViewModel.resultText.value = "${points.size}" + when (scanResult?.type) {
                        201 -> "颗"
                        202, 203 -> "根"
                        else -> ""
                    }
                }
            }
        }
    }

    private fun showInterAd(adId: Int) {
        // Avoids showing an ad through an activity that a detached fragment no longer holds.
        if (isFragmentDead) return
        InterFullSinglePresenter.getInstance(mActivity).show(adId, mActivity)
    }

    private fun onSaveResult(success: Boolean) {
        if (success) {
            if (intentType == 1) {
                recordSaved = true
                // The interstitial is shown only after the dialog's callback runs, and only if the
                // remote flag is still 1 at that moment.
                XPopup.Builder(mActivity).asCustom(
                    SaveRecordDialog(mActivity, "记录已保存，可在个人中心查看") {
                        if (AppConfigHolder.appConfig.smjlbcfz_cqp_switch == 1) {
                            showInterAd(10012)
                        }
                    }
                ).show()
            } else {
                ToastHelper.showToast(resources.getString(R.string.delete_record_success))
                // A successful delete closes the page, because the record it shows no longer
                // exists.
                lifecycleActivity?.finish()
            }
        } else {
            if (intentType == 1) {
                ToastHelper.showToast(resources.getString(R.string.save_record_fail))
            } else {
                ToastHelper.showToast(resources.getString(R.string.delete_record_fail))
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.vm = mViewModel
        mDatabind.click = ClickHandler()
        StatusBarUtils.setTransparent(mActivity)
        mDatabind.flTranslucent.setViewHeight(StatusBarUtils.getStatusBarHeight(mActivity))
        arguments?.let {
            // Defaults apply when a key is absent: empty id (save unsupported) and save mode.
            recordId = it.getString("RECORD_ID","")
            scanResult = it.getParcelable("SCAN_RESULT")
            intentType = it.getInt("INTENT_TYPE", 1)
            val aiTypes = arrayOf(201,202,203)
            // AI types get their text later from the mark count, so no text is set here for them.
            if (!aiTypes.contains(scanResult?.type)) {
                if (scanResult?.title.isNullOrEmpty().not()){
                    resultText = scanResult?.title?:""
                }else if (scanResult?.description.isNullOrEmpty().not()){
                    resultText = scanResult?.description?:""
                }else if (scanResult?.items.isNullOrEmpty().not()) {
                    scanResult?.items?.forEach { item ->
                        if (item?.text.isNullOrEmpty().not()) {
                            // Each text ends in a newline, so two items "a" and "b" give "a\nb\n".
                            resultText += item?.text + '\n'
                        }
                    }
                }
                // Set even when empty, which clears any earlier text in the binding.
                mViewModel.resultText.value = resultText
            }
        }
        mDatabind.titleBarInclude.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                lifecycleActivity?.finish()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Any way out of a save-mode page sets the switch again, not only onBackClick.
        if (intentType != 2) refreshSmjlbcfzSwitch()
    }

    inner class ClickHandler {
        fun onSaveClick() {
            // Checked first, so neither saving nor deleting happens for a result without an id.
            if (TextUtils.isEmpty(recordId)) {
                ToastHelper.showToast(resources.getString(R.string.save_record_no_support))
                return
            }
            if (intentType == 1) { //结果保存
                if (recordSaved) {
                    ToastHelper.showToast(resources.getString(R.string.saved_record))
                    return
                }
                //保存功能
                mViewModel.saveRecord(scanResult,cacheBitmap)
            } else {
                // The delete path has no guard against repeats; its success closes the activity.
                mViewModel.deleteRecord(scanResult)
            }
        }

        fun onBackClick() {
            // The current activity finishes first; in intent type 2 a new scan page is then opened
            // with the first type in typeLive, or null if the list is empty.
            lifecycleActivity?.finish()
            if (intentType == 2) {
                // Taps within 800 ms under the "scanFragment" key skip opening another scan page.
                if (!ClickThrottle.check("scanFragment", 800)) return
                BaseReplaceFragmentActivity.start(
                    ToolScanFragment.newInstance(
                        -1,
                        appViewModel.typeLive.value?.list?.getOrNull(0),
                        appViewModel.typeLive.value
                    ), lifecycleActivity
                )
            } else {
                // onDestroyView sets the same value again when the view is torn down.
                refreshSmjlbcfzSwitch()
            }
        }
    }

    companion object {
        /**
         * The keys written here must match those read in initView, or the defaults apply there.
         */
        fun newInstance(recordId: String, result: ToolScanResultModel, intentType: Int): ToolLocationResultFragment {
            val args = Bundle()
            val fragment = ToolLocationResultFragment()
            args.putString("RECORD_ID", recordId)
            args.putParcelable("SCAN_RESULT", result)
            args.putInt("INTENT_TYPE", intentType)
            fragment.arguments = args
            return fragment
        }
    }

}
