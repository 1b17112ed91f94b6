/*
 * Fragment that shows a scan result, with its item list, image and one save-or-delete button.
 * initView reads the record id, result and intentType from the arguments built by newInstance and
 * binds the view model and a ResultActions instance. initData then sets the button label, loads a
 * banner, fills the adapter and shows the image from the shared bitmap cache or through
 * ScanImageLoader. Button clicks call saveRecord or deleteRecord, and createObserver turns
 * saveResult into a dialog, toast or finish. Mode 1 saves and other modes delete. interAdSwitch is
 * cleared on entry and set from config when a save-mode page is left.
 */
package com.garrilix.smzs.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.garrilix.tool.scan.databinding.ToolFragmentAllScanResultBinding
import com.lxj.xpopup.XPopup
import com.garrilix.common.app.AppContextHolder
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import unnamed.AppConfigHolder
import unnamed.StatusBarUtils
import unnamed.setViewHeight

/**
 * 万物识别结果展示页面
 *
 * @property intentType 页面来源类型（1=识别结束进入，其他=历史记录进入）
 */
class ToolAllScanResultFragment : BaseDbFragment<ToolScanResultViewModel, ToolFragmentAllScanResultBinding>() {
    /**
     * Stays empty when no id is passed, and then onSaveClick refuses both save and delete with a
     * toast.
     */
    private var recordId = ""
    private var scanResult: ToolScanResultModel? = null
    /**
     * Becomes true only after a successful save in mode 1, so a second tap shows the already-saved
     * toast instead of saving again.
     */
    private var recordSaved = false
    /**
     * Passed to saveRecord and still null until the image is shown, so a save made before loading
     * finishes passes null.
     */
    private var scanBitmap: Bitmap? = null
    private val mAdapter: ToolScanResultListAdapter by lazy { ToolScanResultListAdapter() }
    /**
     * 1 means the page was opened after recognition (save mode) and other values mean it was
     * opened from history (delete mode), but onBackClick checks for 2 specifically.
     */
    private var intentType: Int = 1

    companion object {
        fun newInstance(
            recordId: String, result: ToolScanResultModel, intentType: Int,
        ): ToolAllScanResultFragment {
            return ToolAllScanResultFragment().apply {
                arguments = Bundle().apply {
                    // These keys must match the ones initView reads back.
                    putString("RECORD_ID", recordId)
                    putParcelable("SCAN_RESULT", result)
                    putInt("INTENT_TYPE", intentType)
                }
            }
        }
    }

    /**
     * Bound as the click handler in initView, and it is inner so that it can read the fragment's
     * current fields.
     */
    inner class ResultActions {
        /**
         * 处理保存记录按钮点击事件
         */
        fun onSaveClick() {
            if (TextUtils.isEmpty(recordId)) {
                ToastHelper.showToast(resources.getString(R.string.save_record_no_support))
                return
            }

            // In mode 1 the outcome comes back through saveResult, which createObserver handles.
            if (intentType == 1) {
                //识别结束进入,保存记录
                if (recordSaved) {
                    ToastHelper.showToast(resources.getString(R.string.saved_record))
                } else {
                    mViewModel.saveRecord(scanResult, scanBitmap)
                }
            } else {
                //历史记录进入，删除记录
                mViewModel.deleteRecord(scanResult)
            }
        }

        /**
         * 处理返回按钮点击事件
         */
        fun onBackClick() {
            // The activity is finished first. In mode 2 the ClickThrottle check, with key
            // "scanFragment" and 800, decides whether a new ToolScanFragment page starts.
            lifecycleActivity?.finish()

            if (intentType == 2) {
                // 防抖处理
                if (ClickThrottle.check("scanFragment", 800)) {
                    // getOrNull(0) yields null when typeLive has no value or its list is empty,
                    // and that null is passed on as the first item.
                    val firstItem = appViewModel.typeLive.value?.list?.getOrNull(0)

                    BaseReplaceFragmentActivity.start(
                        ToolScanFragment.newInstance(
                            -1, firstItem, appViewModel.typeLive.value
                        ), lifecycleActivity
                    )
                }
            } else {
                // 更新广告开关状态
                updateSwitchState()
            }
        }
    }

    /**
     * 更新广告开关状态
     * - 根据配置更新开关状态
     */
    private fun updateSwitchState() {
        // Only a config value of exactly 1 gives true, so 0 or 2 gives false.
        appViewModel.interAdSwitch.value = AppConfigHolder.appConfig.smjlbcfz_cqp_switch == 1
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Any way out of a save-mode page sets the switch again, not only onBackClick.
        if (intentType != 2) updateSwitchState()
    }

    /**
     * 显示插屏广告
     *
     * @param reqCode 广告请求码
     */
    private fun showInterstitialAd(reqCode: Int) {
        // The SaveRecordDialog callback can run later, so this stops the ad once isFragmentDead
        // reports the fragment gone.
        if (isFragmentDead) return

        val presenter = InterFullSinglePresenter.getInstance(mActivity)
        presenter.show(reqCode, mActivity)
    }

    /**
     * 获取结果列表适配器
     */
    private fun getResultAdapter(): ToolScanResultListAdapter {
        return mAdapter
    }


    override fun createObserver() {
        super.createObserver()
        // The same Boolean means save success in mode 1 and delete success in any other mode.
        mViewModel.saveResult.observe(viewLifecycleOwner, Observer { saveSuccess ->
            if (saveSuccess) {
                if (intentType == 1) {
                    // Set before the dialog opens, so later save taps hit the already-saved toast.
                    recordSaved = true
                    // 插屏广告策略：配置需开启(smjlbcfz_cqp_switch = 1)
                    val dialog =
                        XPopup.Builder(mActivity).asCustom(
                            SaveRecordDialog(
                                mActivity, "记录已保存，可在个人中心查看"
                            ) {
                                //开关控制
                                if (AppConfigHolder.appConfig.smjlbcfz_cqp_switch == 1) {
                                    showInterstitialAd(10012)
                                }
                            })
                    dialog.show()
                } else {
                    ToastHelper.showToast(resources.getString(R.string.delete_record_success))
                    // A successful delete leaves the page because the record it shows is gone.
                    lifecycleActivity?.finish()
                }
            } else {
                if (intentType == 1) {
                    ToastHelper.showToast(resources.getString(R.string.save_record_fail))
                } else {
                    ToastHelper.showToast(resources.getString(R.string.delete_record_fail))
                }
            }
        })
    }

    /**
     * 初始化数据观察
     * - 设置按钮文本
     * - 加载广告
     * - 加载结果数据到适配器
     * - 显示扫描图片
     */
    override fun initData() {
        //设置按钮文案
        if (intentType == 1) {
            // buttonText reaches the button label through the binding, which gets the view model
            // in initView.
            mViewModel.buttonText.value = resources.getString(R.string.save_record)
        } else {
            mViewModel.buttonText.value = resources.getString(R.string.delete_record)
        }

        // 加载底部广告
        val presenter = BannerAdPresenter.getInstance(mActivity)
        presenter.setAdParams(false, "万物识别结果页面", "")
        presenter.showAd(lifecycleActivity, mDatabind.flAd)

        // 设置识别结果列表
        with(getResultAdapter()) {
            // When scanResult or its items is null, an empty list is added and the list shows
            // nothing.
            val list = scanResult?.items ?: emptyList()
            addData(list)
        }

        // 显示扫描图片
        if (!scanResult?.imageKey.isNullOrEmpty()) {
            // remove takes the bitmap out of the shared cache, so only one page receives it. A
            // missing or recycled bitmap falls through to loading from mViewModel.imageSource.
            val cachedBitmap = ToolCameraViewModel.bitmaps.remove(scanResult?.imageKey ?: "")
            if (cachedBitmap != null && !cachedBitmap.isRecycled) {
                mDatabind.ivScanImage.setImageBitmap(cachedBitmap)
                scanBitmap = cachedBitmap
            } else {
                // When the loader returns null, a placeholder image is shown and scanBitmap stays
                // null.
                ScanImageLoader.load(
                    AppContextHolder.instance, mViewModel.imageSource(scanResult)
                ) { bitmap ->
                    if (bitmap != null) {
                        mDatabind.ivScanImage.setImageBitmap(bitmap)
                        scanBitmap = bitmap
                    } else {
                        mDatabind.ivScanImage.setImageResource(R.mipmap.pic_tool_result_quesheng)
                    }
                }
            }
        }

        // 重置广告开关状态
        appViewModel.interAdSwitch.value = false
    }

    /**
     * 初始化视图
     */
    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.setVm(mViewModel)
        mDatabind.setClick(ResultActions())

        // 状态栏占位适配
        StatusBarUtils.setTransparent(mActivity)
        // The status bar is made transparent, so this view is sized to its height to keep content
        // below it.
        mDatabind.flTranslucent.setViewHeight(
            StatusBarUtils.getStatusBarHeight(mActivity)
        )

        // 初始化参数
        arguments?.run {
            // Missing keys give "" and 1, so an empty bundle opens save mode with no id, and
            // saving is then refused.
            recordId = getString("RECORD_ID", "")
            scanResult = getParcelable("SCAN_RESULT")
            //识别结束进入，历史记录进入
            intentType = getInt("INTENT_TYPE", 1)
        }

        // 初始化标题栏
        mDatabind.includeTitle.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                // Unlike ResultActions.onBackClick, this button never starts ToolScanFragment.
                lifecycleActivity?.finish()
            }
        })

        // 初始化RecyclerView
        mDatabind.rvResult.run {
            // This is the same lazily created adapter that initData fills.
            adapter = getResultAdapter()
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }
    }
}
