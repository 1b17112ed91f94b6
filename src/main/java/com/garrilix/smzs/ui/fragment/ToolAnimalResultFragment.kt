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
import com.garrilix.common.utils.ToastUtils2
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.smzs.ui.adapter.ToolScanResultListAdapter
import com.garrilix.smzs.ui.dialog.SaveRecordDialog
import com.garrilix.smzs.utils.ScanImageLoader
import com.garrilix.smzs.viewmodel.ToolCameraViewModel
import com.garrilix.smzs.viewmodel.ToolScanResultViewModel
import com.garrilix.tool.scan.R
import com.garrilix.tool.scan.databinding.ToolFragmentAnimalResultBinding
import com.lxj.xpopup.XPopup
import me.hgj.jetpackmvvm.base.appContext
import unnamed.RemoteConfig
import unnamed.StatusBarUtils
import unnamed.ViewPaddingUtils

class ToolAnimalResultFragment : BaseDbFragment<ToolScanResultViewModel, ToolFragmentAnimalResultBinding>() {

    companion object {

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

    private var recordId: String = ""

    private var textResult: String = ""

    private var scanResult: ToolScanResultModel? = null

    private var resultBitmap: Bitmap? = null

    private var intentType: Int = 1

    private val listAdapter by lazy {
        ToolScanResultListAdapter()
    }

    private var saved = false

    override fun createObserver() {
        super.createObserver()
        mViewModel.saveResult.observe(viewLifecycleOwner) { success ->
            if (success) {
                if (intentType == 1) {
                    // Marks the record as saved so onSaveClick refuses a second save for the rest
                    // of this page's life.
                    saved = true
                    XPopup.Builder(mActivity)
                        .asCustom(
                            SaveRecordDialog(mActivity, "记录已保存，可在个人中心查看") {
                                //开关为1时进行广告展示，为0时不执行广告代码
                                if (RemoteConfig.config.smjlbcfz_cqp_switch == 1) {
                                    showInterAd(10012)
                                }
                            }
                        )
                        .show()
                } else {
                    // Any intentType other than 1 is delete mode; a successful delete closes the
                    // page.
                    ToastUtils2.showToast(resources.getString(R.string.delete_record_success))
                    getLifecycleActivity()?.finish()
                }
            } else {
                if (intentType == 1) {
                    ToastUtils2.showToast(resources.getString(R.string.save_record_fail))
                } else {
                    ToastUtils2.showToast(resources.getString(R.string.delete_record_fail))
                }
            }
        }
    }

    override fun initData() {
        //从页面参数中获取不同的标题
        if (intentType == 1) {
            mViewModel.titleText.value =
                resources.getString(R.string.save_record)
        } else {
            mViewModel.titleText.value =
                resources.getString(R.string.delete_record)
        }
        //加载广告
        BannerAdPresenter.getInstance(mActivity).let { presenter ->
            presenter.setup(false, "动物识别结果页面", "")
            presenter.attach(getLifecycleActivity(), mDatabind.adContainer)
        }
        // The first row always holds textResult. The scan items follow, and a null scanResult adds
        // no rows after it.
        listAdapter.addData(
            ToolScanResultModel.Item(textResult, "可信度")
        )
        listAdapter.ᚷ(scanResult?.items.orEmpty())
        if (!scanResult?.path.isNullOrEmpty()) {
            // 优先取缓存的识别原图，没有时再加载
            val cached = ToolCameraViewModel.bitmapCache().remove(scanResult?.path ?: "")
            if (cached != null && !cached.isRecycled) {
                mDatabind.resultImage.setImageBitmap(cached)
                resultBitmap = cached
            } else {
                ScanImageLoader.load(appContext, mViewModel.imagePath(scanResult)) {
                    if (it != null) {
                        mDatabind.resultImage.setImageBitmap(it)
                        resultBitmap = it
                    } else {
                        mDatabind.resultImage.setImageResource(R.mipmap.pic_tool_result_quesheng)
                    }
                }
            }
        }
        // The VIP switch stays off while this page is shown. Only the intentType 1 back path
        // restores it from remote config; intentType 2 leaves it off.
        appViewModel.vipSwitch.value = false
    }

    private fun showInterAd(adId: Int) {
        // Rapid repeat triggers are dropped so the interstitial is not requested twice.
        if (isFastClick()) return
        val interFullPresenter = InterFullSinglePresenter.getInstance(mActivity)
        interFullPresenter.show(adId, mActivity)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.viewModel = mViewModel
        mDatabind.click = ClickProxy()
        //沉浸式状态栏
        StatusBarUtils.setImmersive(mActivity)
        ViewPaddingUtils.setTopPadding(
            mDatabind.flTranslucent,
            StatusBarUtils.getStatusBarHeight(mActivity)
        )
        // These keys must match the ones written in newInstance. If arguments are absent, the
        // defaults apply: an empty recordId blocks save and delete, and intentType 1 selects save
        // mode.
        arguments?.let {
            recordId = it.getString("RECORD_ID", "")
            textResult = it.getString("TEXT_RESULT", "")
            scanResult = it.getParcelable("SCAN_RESULT")
            intentType = it.getInt("INTENT_TYPE", 1)
        }
        mDatabind.titleLayout.titleBar.Ẳ(object : OnTitleBarListener {
            override fun ፂ(titleBar: TitleBar) {
                getLifecycleActivity()?.finish()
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
    }

    private fun refreshVipSwitch() {
        appViewModel.vipSwitch.value = RemoteConfig.config.smjlbcfz_cqp_switch == 1
    }

    inner class ClickProxy {

        fun onSaveClick() {
            // Without a record id, neither save nor delete is attempted.
            if (TextUtils.isEmpty(recordId)) {
                ToastUtils2.showToast(resources.getString(R.string.save_record_no_support))
            } else {
                if (intentType == 1) {
                    if (saved) {
                        ToastUtils2.showToast(resources.getString(R.string.saved_record))
                        return
                    }
                    // resultBitmap stays null until the image is cached or loaded, so an early
                    // save passes null.
                    mViewModel.saveRecord(scanResult, resultBitmap)
                } else {
                    mViewModel.deleteRecord(scanResult)
                }
            }
        }

        fun onBackClick() {
            // Finish is requested first, so the activity closes even when the throttle below
            // returns early. Clicks within 800 ms under the same key skip opening the scan page.
            getLifecycleActivity()?.finish()
            if (intentType == 2) {
                // 防抖
                if (!ClickThrottle.isAllowed("scanFragment", 800)) return
                startFragment(
                    ToolScanFragment.newInstance(
                        -1,
                        appViewModel.scanType.value?.list?.getOrNull(0),
                        appViewModel.scanType.value
                    )
                )
            } else {
                refreshVipSwitch()
            }
        }
    }
}
