/*
 * Shows one scan result as text with its image and lets the user either save it as a record or
 * delete the stored record, depending on the intent type in the arguments. initView unpacks the
 * arguments and builds the shown text. initData then picks the button label, loads the image and
 * opens a text dialog whose callbacks call saveRecord or deleteRecord on the view model. The
 * observer reacts to saveResult with a dialog or toasts. The shared interAdSwitch is cleared when
 * the dialog opens and set again from config when the page is left.
 */
package com.garrilix.smzs.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.app.appViewModel
import com.garrilix.common.bean.smzs.ScanRecordUpdateEvent
import com.garrilix.common.model.scan.ToolScanResultModel
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.common.helper.ToastHelper
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.smzs.ui.dialog.SaveRecordDialog
import com.garrilix.smzs.ui.dialog.TextResultDialog
import com.garrilix.smzs.utils.ScanImageLoader
import com.garrilix.smzs.viewmodel.ToolCameraViewModel
import com.garrilix.smzs.viewmodel.ToolScanResultViewModel
import com.garrilix.tool.scan.R
import com.garrilix.tool.scan.databinding.ToolFragmentTextResultBinding
import com.lxj.xpopup.XPopup
import com.garrilix.common.app.AppContextHolder
import org.greenrobot.eventbus.EventBus
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import unnamed.AppConfigHolder
import unnamed.StatusBarUtils
import unnamed.setViewHeight

class ToolTextResultFragment :
    BaseDbFragment<ToolScanResultViewModel, ToolFragmentTextResultBinding>() {

    companion object {
        fun newInstance(
            recordId: String,
            result: ToolScanResultModel,
            intentType: Int
        ): ToolTextResultFragment {
            // The three argument keys must match the ones initView reads; if a key is missing,
            // initView falls back to its defaults (empty id, intent type 1).
            return ToolTextResultFragment().apply {
                arguments = Bundle().apply {
                    putString("RECORD_ID", recordId)
                    putParcelable("SCAN_RESULT", result)
                    putInt("INTENT_TYPE", intentType)
                }
            }
        }
    }

    private var resultBitmap: Bitmap? = null
    /**
     * Set only after a save succeeds, so that a second tap on the dialog's action shows a toast
     * instead of saving again.
     */
    private var recordSaved: Boolean = false
    private var scanResult: ToolScanResultModel? = null
    private var resultText: String = ""
    private var recordId: String = ""
    /**
     * A value of 1 means save mode; the observer treats any other value as delete mode, and only 2
     * also reopens the scan page in goBack.
     */
    private var intentType: Int = 1

    override fun createObserver() {
        super.createObserver()
        mViewModel.saveResult.observe(viewLifecycleOwner) { success ->
            if (success) {
                // In save mode, success keeps the page open, shows a dialog, and may show an
                // interstitial when that dialog's callback runs and the config switch equals 1.
                if (intentType == 1) {
                    //保存成功
                    recordSaved = true
                    val saveRecordDialog = XPopup.Builder(mActivity)
                        .asCustom(SaveRecordDialog(
                            mActivity, "记录已保存，可在个人中心查看"
                        ) {
                            if (AppConfigHolder.appConfig.smjlbcfz_cqp_switch==1){
                                showInterstitialAd(10012)
                            }
                        }
                        )
                    saveRecordDialog.show()
                } else {
                    //删除成功
                    ToastHelper.showToast(resources.getString(R.string.delete_record_success))
                    // Tells EventBus subscribers that the stored records changed before this page
                    // closes.
                    EventBus.getDefault().post(ScanRecordUpdateEvent(true))
                    lifecycleActivity?.finish()
                }
            } else {
                if (intentType == 1) {
                    //保存失败
                    ToastHelper.showToast(resources.getString(R.string.save_record_fail))
                } else {
                    //删除失败
                    ToastHelper.showToast(resources.getString(R.string.delete_record_fail))
                }
            }
        }
    }

    /**
     * One handler serves two paths: it is bound as the layout's proxyClick and is also passed as
     * the dialog's third callback.
     */
    inner class BackHandler {
        fun goBack() {
            // The activity is finished first; on the intent type 2 path the scan page is still
            // started afterwards from the same activity reference.
            lifecycleActivity?.finish()
            if (intentType == 2) {
                // 返回时打开扫描界面
                if (!ClickThrottle.check("scanFragment", 800)) {
                    return
                }
                // getOrNull gives null when typeLive has no value or its list is empty; that null
                // is passed on as is.
                val firstItem = appViewModel.typeLive.value?.list?.getOrNull(0)
                BaseReplaceFragmentActivity.start(ToolScanFragment.newInstance(
                    -1,
                    firstItem,
                    appViewModel.typeLive.value
                ), lifecycleActivity)
            } else {
                applyCqpSwitch()
            }
        }
    }

    override fun initData() {
        if (intentType == 1) {
            mViewModel.buttonText.value = resources.getString(R.string.save_record)
        } else {
            mViewModel.buttonText.value = resources.getString(R.string.delete_record)
        }
        // Needs scanResult from initView; with no image key the image view is left untouched.
        if (!scanResult?.imageKey.isNullOrEmpty()) {
            //处理图片
            val cached = ToolCameraViewModel.bitmaps.remove(scanResult?.imageKey ?: "")
            if (cached != null) {
                mDatabind.ivResult.setImageBitmap(cached)
                resultBitmap = cached
            } else {
                // The load result comes back in a callback; a null bitmap shows the default
                // picture and leaves resultBitmap null, so a later save passes null.
                ScanImageLoader.load(AppContextHolder.instance, mViewModel.imageSource(scanResult)) { bitmap ->
                    if (bitmap != null) {
                        mDatabind.ivResult.setImageBitmap(bitmap)
                        resultBitmap = bitmap
                    } else {
                        mDatabind.ivResult.setImageResource(R.mipmap.pic_tool_result_quesheng)
                    }
                }
            }
        }
        val textResultDialog = XPopup.Builder(mActivity)
            .asCustom(TextResultDialog(
                mActivity,
                resultText,
                intentType,
                {
                    //保存或删除记录
                    if (recordId.isEmpty()) {
                        // Without a record id, neither save nor delete is attempted.
                        ToastHelper.showToast(resources.getString(R.string.save_record_no_support))
                    } else {
                        if (intentType == 1) {
                            if (recordSaved) {
                                //已存在了
                                ToastHelper.showToast(resources.getString(R.string.saved_record))
                            } else {
                                mViewModel.saveRecord(scanResult, resultBitmap)
                            }
                        } else {
                            //移除
                            mViewModel.deleteRecord(scanResult)
                        }
                    }
                },
                {
                    //关闭页面
                    lifecycleActivity?.finish()
                },
                {
                    BackHandler().goBack()
                }
            )
            )
        // After the dialog is shown, the shared ad switch is cleared; applyCqpSwitch restores it
        // later.
        textResultDialog.show()
        //开关状态设置为false
        appViewModel.interAdSwitch.value = false
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.viewModel = mViewModel
        mDatabind.proxyClick = BackHandler()
        StatusBarUtils.setTransparent(mActivity)
        mDatabind.flTranslucent.setViewHeight(
            StatusBarUtils.getStatusBarHeight(mActivity)
        )
        arguments?.let {
            recordId = it.getString("RECORD_ID", "")
            scanResult = it.getParcelable("SCAN_RESULT")
            intentType = it.getInt("INTENT_TYPE", 1)
            // When the result has no text, the non-empty item texts are joined with a trailing
            // newline each, e.g. items "A", null, "B" give "A\nB\n".
            resultText = if (!scanResult?.text.isNullOrEmpty()) {
                scanResult?.text ?: ""
            } else {
                //记录数据
                val sb = StringBuilder(resultText)
                scanResult?.items?.forEach {
                    if (!it?.text.isNullOrEmpty()) {
                        sb.append(it?.text).append("\n")
                    }
                }
                sb.toString()
            }
            mViewModel.resultText.value = resultText
        }
        mDatabind.includeTitle.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                lifecycleActivity?.finish()
            }
        })
    }

    /**
     * With intent type 2 the switch is not restored here, so it stays false after leaving.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Any way out of a save-mode page sets the switch again, not only onBackClick.
        if (intentType != 2) applyCqpSwitch()
    }
    private fun applyCqpSwitch() {
        // The switch becomes true only when the config value equals 1; any other value gives
        // false.
        appViewModel.interAdSwitch.value = AppConfigHolder.appConfig.smjlbcfz_cqp_switch == 1
    }
    private fun showInterstitialAd(adUnitId: Int) {
        // The throttle check can skip the ad when calls come close together.
        if (!ClickThrottle.check()) return
        InterFullSinglePresenter.getInstance(mActivity).show(adUnitId,mActivity)
    }
}
