/*
 * Shows the result of an animal recognition scan: a confidence row built from the passed title,
 * then the scan's items, with the image taken from an in-memory cache or loaded from the view
 * model's image source. The intent type argument picks the mode: 1 saves the record, and any other
 * value deletes it. The view model's saveResult LiveData reports both outcomes, and the observer
 * turns each one into a dialog, a toast or closing the activity. While the page is shown, the
 * shared interstitial switch is held off, and leaving any page whose type is not 2 restores it
 * from remote config.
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
import com.garrilix.tool.scan.databinding.ToolFragmentAnimalResultBinding
import com.lxj.xpopup.XPopup
import com.garrilix.common.app.AppContextHolder
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import unnamed.AppConfigHolder
import unnamed.StatusBarUtils
import unnamed.setViewHeight

class ToolAnimalResultFragment : BaseDbFragment<ToolScanResultViewModel, ToolFragmentAnimalResultBinding>() {

    companion object {

        /**
         * The four keys written here must match the ones initView reads back, or the fields keep
         * their defaults.
         */
        fun newInstance(
            recordId: String,
            title: String,
            result: ToolScanResultModel,
            intentType: Int
        ): ToolAnimalResultFragment {
            val fragment = ToolAnimalResultFragment()
            val args = Bundle()
            args.putString("RECORD_ID", recordId)
            args.putString("TEXT_RESULT", title)
            args.putParcelable("SCAN_RESULT", result)
            args.putInt("INTENT_TYPE", intentType)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Empty means the record can be neither saved nor deleted, and onSaveClick only shows a toast.
     */
    private var recordId: String = ""

    private var textResult: String = ""

    /**
     * When null, the list holds only the confidence row and no image is loaded.
     */
    private var scanResult: ToolScanResultModel? = null

    /**
     * Set from the cache or the loader and passed to saveRecord, so it is still null if the user
     * saves before loading finishes or after loading failed.
     */
    private var resultBitmap: Bitmap? = null

    /**
     * Only 1 gives save mode, but only 2 reopens the scan page on back, so a value such as 3 shows
     * the delete button yet restores the switch like save mode.
     */
    private var intentType: Int = 1

    private val listAdapter by lazy {
        ToolScanResultListAdapter()
    }

    /**
     * Set only after a successful save in mode 1, so later save clicks show a toast instead of
     * saving twice.
     */
    private var saved = false

    override fun createObserver() {
        super.createObserver()
        // The same flag means saved in mode 1 and deleted otherwise, so each branch checks
        // intentType to pick its message.
        mViewModel.saveResult.observe(viewLifecycleOwner) { success ->
            if (success) {
                if (intentType == 1) {
                    saved = true
                    // Dismissing the dialog's action shows interstitial 10012 only when the remote
                    // switch is 1, and showInterAd may still skip it when throttled.
                    XPopup.Builder(mActivity)
                        .asCustom(
                            SaveRecordDialog(mActivity, "记录已保存，可在个人中心查看") {
                                //开关为1时进行广告展示，为0时不执行广告代码
                                if (AppConfigHolder.appConfig.smjlbcfz_cqp_switch == 1) {
                                    showInterAd(10012)
                                }
                            }
                        )
                        .show()
                } else {
                    // After a delete the record no longer exists, so the page closes instead of
                    // staying on stale data.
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
        //从页面参数中获取不同的标题
        if (intentType == 1) {
            mViewModel.buttonText.value =
                resources.getString(R.string.save_record)
        } else {
            mViewModel.buttonText.value =
                resources.getString(R.string.delete_record)
        }
        //加载广告
        BannerAdPresenter.getInstance(mActivity).let { presenter ->
            presenter.setAdParams(false, "动物识别结果页面", "")
            presenter.showAd(lifecycleActivity, mDatabind.adContainer)
        }
        // The title becomes the first row, above the scan's own items.
        listAdapter.addData(
            ToolScanResultModel.Item(textResult, "可信度")
        )
        listAdapter.addData(scanResult?.items.orEmpty())
        // A null scanResult makes the safe call give null, which isNullOrEmpty treats as empty, so
        // no image is loaded.
        if (!scanResult?.imageKey.isNullOrEmpty()) {
            // 优先取缓存的识别原图，没有时再加载
            val cached = ToolCameraViewModel.bitmaps.remove(scanResult?.imageKey ?: "")
            if (cached != null && !cached.isRecycled) {
                mDatabind.resultImage.setImageBitmap(cached)
                resultBitmap = cached
            } else {
                ScanImageLoader.load(AppContextHolder.instance, mViewModel.imageSource(scanResult)) {
                    if (it != null) {
                        mDatabind.resultImage.setImageBitmap(it)
                        resultBitmap = it
                    } else {
                        // A failed load shows the placeholder and leaves resultBitmap null.
                        mDatabind.resultImage.setImageResource(R.mipmap.pic_tool_result_quesheng)
                    }
                }
            }
        }
        // The interstitial switch stays off while this page is shown. Only the intentType 1 back path
        // restores it from remote config; intentType 2 leaves it off.
        appViewModel.interAdSwitch.value = false
    }

    private fun showInterAd(adId: Int) {
        // A throttled call returns without showing the ad.
        if (!ClickThrottle.check()) return
        val interFullPresenter = InterFullSinglePresenter.getInstance(mActivity)
        interFullPresenter.show(adId, mActivity)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.viewModel = mViewModel
        mDatabind.click = ClickProxy()
        //沉浸式状态栏
        StatusBarUtils.setTransparent(mActivity)
        // The status bar is made transparent, so this spacer takes its height to keep content
        // below it.
        mDatabind.flTranslucent.setViewHeight(
            StatusBarUtils.getStatusBarHeight(mActivity)
        )
        arguments?.let {
            recordId = it.getString("RECORD_ID", "")
            textResult = it.getString("TEXT_RESULT", "")
            scanResult = it.getParcelable("SCAN_RESULT")
            intentType = it.getInt("INTENT_TYPE", 1)
        }
        mDatabind.titleLayout.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                lifecycleActivity?.finish()
            }
        })
        mDatabind.recyclerView.apply {
            adapter = listAdapter
            layoutManager = LinearLayoutManager(context).apply {
                orientation = RecyclerView.VERTICAL
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Any way out of a save-mode page sets the switch again, not only onBackClick.
        if (intentType != 2) refreshInterAdSwitch()
    }

    private fun refreshInterAdSwitch() {
        appViewModel.interAdSwitch.value = AppConfigHolder.appConfig.smjlbcfz_cqp_switch == 1
    }

    inner class ClickProxy {

        fun onSaveClick() {
            if (TextUtils.isEmpty(recordId)) {
                ToastHelper.showToast(resources.getString(R.string.save_record_no_support))
            } else {
                if (intentType == 1) {
                    if (saved) {
                        ToastHelper.showToast(resources.getString(R.string.saved_record))
                        return
                    }
                    mViewModel.saveRecord(scanResult, resultBitmap)
                } else {
                    mViewModel.deleteRecord(scanResult)
                }
            }
        }

        fun onBackClick() {
            // The activity is finished first, so in mode 2 a throttled click still closes the page
            // without opening a new scan page.
            lifecycleActivity?.finish()
            if (intentType == 2) {
                // 防抖
                if (!ClickThrottle.check("scanFragment", 800)) return
                // The scan page opens with -1 and the first type in typeLive's list, which is null
                // when the list is empty or typeLive has no value.
                BaseReplaceFragmentActivity.start(
                    ToolScanFragment.newInstance(
                        -1,
                        appViewModel.typeLive.value?.list?.getOrNull(0),
                        appViewModel.typeLive.value
                    ), lifecycleActivity
                )
            } else {
                refreshInterAdSwitch()
            }
        }
    }
}
