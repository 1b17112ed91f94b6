/*
 * Shows the result of a dish-recognition scan: a list with a header row and the scanned items, a
 * preview image, a banner ad, and one button that saves the record when intentType is 1 and
 * deletes it for any other value. newInstance packs the record id, the result and the mode into
 * the arguments bundle. initView reads them back into fields, and initData then uses those fields
 * to fill the list, the button text and the preview. The preview bitmap is kept so that saveRecord
 * can send it with the result, and createObserver turns the view model's boolean saveResult into a
 * dialog or a toast according to the mode. While the page is open the global interAdSwitch is
 * false; when a page that is not type 2 is left, the switch is set again from the remote config.
 */
package com.garrilix.smzs.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.garrilix.ad.msdk.presenter.BannerAdPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.app.appViewModel
import com.garrilix.common.model.scan.ToolScanResultModel
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.common.helper.ToastHelper
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.smzs.ui.adapter.ToolScanResultListAdapter
import com.garrilix.smzs.ui.dialog.SaveRecordDialog
import com.garrilix.smzs.utils.ScanImageLoader
import com.garrilix.smzs.viewmodel.ToolCameraViewModel
import com.garrilix.smzs.viewmodel.ToolScanResultViewModel
import com.garrilix.tool.scan.R
import com.garrilix.tool.scan.databinding.ToolFragmentFoodResultBinding
import com.lxj.xpopup.XPopup
import com.garrilix.common.app.AppContextHolder
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import unnamed.AppConfigHolder
import unnamed.StatusBarUtils
import unnamed.setViewHeight

/*
 * 菜品结果页面
 */
class ToolFoodResultFragment : BaseDbFragment<ToolScanResultViewModel, ToolFragmentFoodResultBinding>() {

    /**
     * Created on first use and shared through getResultAdapter, so initView and initData work on
     * the same adapter instance.
     */
    private val mAdapter by lazy { ToolScanResultListAdapter() }

    /**
     * An empty id makes onSaveClick refuse both saving and deleting.
     */
    private var recordId = ""

    private var scanResult: ToolScanResultModel? = null

    /**
     * 1 means save mode, and it is also the default when the argument is missing; any other value
     * means delete mode, and 2 also reopens the scan screen on back.
     */
    private var intentType = 1

    // 预览图，保存记录时一并提交
    private var previewBitmap: Bitmap? = null

    /**
     * These keys must match the ones initView reads; a mismatch would silently fall back to the
     * defaults.
     */
    companion object Factory {
        fun newInstance(
            recordId: String,
            result: ToolScanResultModel,
            intentType: Int
        ): ToolFoodResultFragment {
            return ToolFoodResultFragment().apply {
                arguments = Bundle().apply {
                    putString("RECORD_ID", recordId)
                    putParcelable("SCAN_RESULT", result)
                    putInt("INTENT_TYPE", intentType)
                }
            }
        }
    }

    private fun getResultAdapter(): ToolScanResultListAdapter {
        return mAdapter
    }

    /**
     * Only set after a successful save in mode 1, so any later tap only shows a toast and does not
     * save a second time.
     */
    private var hasSaved = false

    override fun createObserver() {
        super.createObserver()
        // The same boolean means a save result in mode 1 and a delete result otherwise; a
        // successful delete closes the activity.
        mViewModel.saveResult.observe(viewLifecycleOwner) { result ->
            if (result) {
                if (intentType == 1) {
                    hasSaved = true
                    XPopup.Builder(mActivity).asCustom(
                        SaveRecordDialog(
                            mActivity, "记录已保存，可在个人中心查看"
                        ) {
                            // The interstitial at position 10012 is shown only after the user
                            // closes the dialog, and only when the remote switch equals 1.
                            if (AppConfigHolder.appConfig.smjlbcfz_cqp_switch == 1) {
                                showInterstitialAd(10012)
                            }
                        }
                    ).show()
                } else {
                    ToastHelper.showToast(resources.getString(R.string.delete_record_success))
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
    }

    override fun initData() {
        if (intentType == 1) {
            mViewModel.buttonText.value = resources.getString(R.string.save_record)
        } else {
            mViewModel.buttonText.value = resources.getString(R.string.delete_record)
        }
        var bannerAdPresenter = BannerAdPresenter.getInstance(mActivity)
        bannerAdPresenter.setAdParams(false, "菜品识别结果页面", "")
        bannerAdPresenter.showAd(
            lifecycleActivity,
            mDatabind.adContainer,
        )

        // The header row uses the same item type as the data rows, so it is always the first row;
        // with a null scanResult the list holds only this row.
        getResultAdapter().addData(
            ToolScanResultModel.Item(
                "菜品名",
                "可信度",
                "热量"
            )
        )
        val listData = scanResult?.items ?: emptyList<ToolScanResultModel.Item>()
        getResultAdapter().addData(listData)

        scanResult?.imageKey?.let {
            if (it.isNotEmpty()) {
                // remove takes the bitmap out of the shared cache, so it is handed over only once;
                // if it is missing or already recycled, the image is loaded again.
                val cached = ToolCameraViewModel.bitmaps.remove(scanResult?.imageKey ?: "")
                if (cached != null && !cached.isRecycled) {
                    mDatabind.ivPreview.setImageBitmap(cached)
                    previewBitmap = cached
                } else {
                    ScanImageLoader.load(AppContextHolder.instance, mViewModel.imageSource(scanResult)) { bitmap ->
                        if (bitmap != null) {
                            mDatabind.ivPreview.setImageBitmap(bitmap)
                            previewBitmap = bitmap
                        } else {
                            // On a failed load previewBitmap stays null, so a later save is sent
                            // without an image.
                            mDatabind.ivPreview.setImageResource(R.mipmap.pic_tool_result_quesheng)
                        }
                    }
                }
            }
        }

        // Cleared on entry; leaving outside type 2 sets it again from the remote switch.
        appViewModel.interAdSwitch.value = false
    }

    // 按远程开关同步全局状态
    private fun loadSmjlSwitch() {
        // The switch becomes true only when the config value is exactly 1; any other value, 0 or
        // 2, gives false.
        appViewModel.interAdSwitch.value = (AppConfigHolder.appConfig.smjlbcfz_cqp_switch == 1)
    }

    private fun showInterstitialAd(adPosition: Int) {
        // Skips the ad when isFragmentDead is true, because the dialog callback can run late.
        if (isFragmentDead) return
        InterFullSinglePresenter.getInstance(mActivity).show(adPosition, mActivity)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.vm = mViewModel
        mDatabind.click = ClickProxy()

        StatusBarUtils.setTransparent(mActivity)
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(mActivity)
        mDatabind.flTranslucent.setViewHeight(statusBarHeight)

        // Without arguments the fields keep their defaults of "", null and 1, which puts the page
        // in save mode with no record id.
        arguments?.let {
            recordId = it.getString("RECORD_ID", "")
            scanResult = it.getParcelable<ToolScanResultModel>("SCAN_RESULT")
            intentType = it.getInt("INTENT_TYPE", 1)
        }

        mDatabind.titleBar.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                lifecycleActivity?.finish()
            }
        })

        mDatabind.rvList.apply {
            adapter = getResultAdapter()
            layoutManager = LinearLayoutManager(context).apply {
                orientation = RecyclerView.VERTICAL
            }
        }
    }

    inner class ClickProxy {

        /**
         * The empty-id check comes before the mode check, so it blocks saving and deleting alike.
         */
        fun onSaveClick() {
            if (TextUtils.isEmpty(recordId)) {
                ToastHelper.showToast(resources.getString(R.string.save_record_no_support))
            } else {
                if (intentType == 1) {
                    if (hasSaved)
                        ToastHelper.showToast(resources.getString(R.string.saved_record))
                    else
                        mViewModel.saveRecord(scanResult, previewBitmap)
                } else {
                    mViewModel.deleteRecord(scanResult)
                }
            }
        }

        fun onBackClick() {
            lifecycleActivity?.finish()

            // In mode 2 the scan screen is opened again, at most once per 800 ms under the key
            // "scanFragment", using the first type in typeLive, or null when that list is empty or
            // missing.
            if(intentType==2){
                if(ClickThrottle.check("scanFragment",800)){
                    BaseReplaceFragmentActivity.start(
                        ToolScanFragment.newInstance(
                            -1,
                            appViewModel.typeLive.value?.list?.getOrNull(0),
                            appViewModel.typeLive.value
                        ), lifecycleActivity
                    )
                }
            }else {
                // onDestroyView sets the same value again later, and repeating it is harmless
                // because it only writes the config result.
                loadSmjlSwitch()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Any way out of a save-mode page sets the switch again, not only onBackClick.
        if (intentType != 2) loadSmjlSwitch()
    }
}
