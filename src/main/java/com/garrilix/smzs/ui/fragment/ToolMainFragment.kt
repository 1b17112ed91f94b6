/*
 * Drives the scan tool home screen: a two-column grid of scan features, a three-column
 * encyclopedia grid, a free-use countdown group and several ad hooks, all fed by ToolMainViewModel
 * LiveData. initData and setUserVisibleHint trigger requests, and createObserver binds each result
 * to views, dialogs or adapters. A feature tap goes through handleItemSelected or
 * handleItemWithoutType, which store currentItem and either show the unlock dialog or open a page.
 * After an unlock, refreshLive reopens the stored item using pendingType. Every opened scan,
 * thermometry or measure page reports back through resultLauncher, where a persisted counter
 * decides when an interstitial appears.
 */
package com.garrilix.smzs.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.garrilix.ad.msdk.presenter.BannerAdPresenter
import com.garrilix.common.app.AppContextHolder
import com.garrilix.common.app.appViewModel
import com.garrilix.common.event.HomeEventCodes
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.common.utils.DateUtil
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.webview.WebActivity
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.jxjb.ui.dialog.HomeFreeUseDialog
import com.garrilix.jxjb.ui.dialog.HomeFreeUseTipDialog
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.linear
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.smzs.databinding.ToolFragmentMainBinding
import com.garrilix.smzs.dw.ToolThermometryFragment
import com.garrilix.smzs.ui.adapter.ToolMainBaikeAdapter
import com.garrilix.smzs.ui.adapter.ToolMainScanAdapter
import com.garrilix.smzs.ui.dialog.ScanUnlockDialog
import com.garrilix.smzs.viewmodel.ToolMainViewModel
import com.lxj.xpopup.XPopup
import unnamed.AppConfigHolder
import unnamed.HandlerUtils
import unnamed.ImageLoader
import unnamed.JsonUtil
import unnamed.SpHelper
import unnamed.StatusBarUtils

class ToolMainFragment : BaseDbFragment<ToolMainViewModel, ToolFragmentMainBinding>() {

    //解锁弹窗前暂存的类型
    private var pendingType: ToolScanMainModel.Result.Type? = null
    /**
     * Shared by the scan, thermometry and measure-distance pages, so returning from any of them
     * feeds the same back counter.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Used only by ClickHandler.openWebLink; its callback handles returns from that web page.
     */
    private lateinit var moreResultLauncher: ActivityResultLauncher<Intent>

    private val mainScanAdapter: ToolMainScanAdapter by lazy { ToolMainScanAdapter() }
    private val baikeScanAdapter: ToolMainBaikeAdapter by lazy { ToolMainBaikeAdapter() }
    /**
     * Counts onResume calls on this instance; the banner ad is only considered from the second
     * resume on.
     */
    private var resumeCount = 0
    /**
     * Makes the automatic startup ad, or the automatic free-use dialog, happen once per fragment
     * instance, on the first homeFreeInfoLive emission that reaches a decision.
     */
    private var isFirstLoad = true

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.viewModel = mViewModel
        mDatabind.click = ClickHandler()
        StatusBarUtils.setTransparent(mActivity)
        initRecyclerViews()

        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            HandlerUtils.postDelayed({
                    // The callback runs 200 ms later, so the fragment may already be gone; this
                    // check stops requireActivity from being reached on a dead fragment.
                    if (isFragmentDead) return@postDelayed
                    //回退广告次数
                    val homePerChapin = AppConfigHolder.appConfig.home_per_chapin
                    // The counter persists across launches, for example with home_per_chapin 3 the
                    // returns give 1, 2, 3, and on the third it resets to 0 and an interstitial
                    // shows; with a value of 0 or less the counter keeps growing and no ad shows.
                    val tool_back_from_scan_count =SpHelper.getInt("tool_back_from_scan_count", 0)+1
                    SpHelper.putInt("tool_back_from_scan_count",tool_back_from_scan_count)
                    if (homePerChapin>0&&tool_back_from_scan_count>=homePerChapin) {
                        SpHelper.putInt("tool_back_from_scan_count",0)
                        mViewModel.showInterstitialAd(requireActivity(),10024)
                    }
            }, 200)
        }
        moreResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            //从更多页面返回

            //受限时不展示广告
            if (AppContextHolder.isAdDisabled()) return@registerForActivityResult

            // Only reached when ads are not disabled; any nonzero adCqpSwitch shows the
            // interstitial.
            if (AppConfigHolder.appConfig.adCqpSwitch != 0) {
                mViewModel.showInterstitialAd(requireActivity(),10029)
            }
        }
        //自主免费使用机会
        mDatabind.btnRefresh.setOnClickListener {
            // The group is hidden before the dialog opens; choosing index 0 in the dialog makes it
            // visible again.
            mDatabind.group.visibility = View.GONE
            showHomeFreeUseDialog()
        }
        mDatabind.zfbIv.setOnClickListener {
            // Reads the latest scan result at click time, so a tap before any result arrives, or
            // with an empty activistUrl, does nothing.
            val value = mViewModel.scanResultLive.value
            if (value== null || TextUtils.isEmpty(value.activistUrl)){
                return@setOnClickListener
            }
            val intent= Intent(context,WebViewActivity::class.java)
            val bundle=Bundle()
            Log.e("ToolMainLog","zfb_icon_activist_url"+":"+value.activistUrl)
            bundle.putString("Url", value.activistUrl)
            bundle.putString("Title", "")
            bundle.putBoolean("isShow", false)
            bundle.putString("Task","H5")
            intent.putExtras(bundle)
            context?.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        StatusBarUtils.setLightMode(mActivity)
        //当第二次进入也就是返回到app切回下可以显示广告
        resumeCount++
        if (resumeCount >= 2 &&AppConfigHolder.appConfig.smjlsydt_switch==1) {
            // Together with the outer check this needs resumeCount of at least 2 and
            // smjlsydt_switch 1, for example first display gives 1 and is skipped, coming back
            // gives 2 and loads the banner; INVISIBLE keeps the main picture's space in the
            // layout.
            if (!AppContextHolder.isAdDisabled()&&AppConfigHolder.appConfig.adXxlSwitch==1) {
                mDatabind.ivMainPic.visibility=View.INVISIBLE
                mDatabind.adContainer.visibility = View.VISIBLE
                BannerAdPresenter.getInstance(mActivity).apply {
                    setAdParams(false,"识图页面","")
                }.showAd(lifecycleActivity,mDatabind.adContainer)
            }
        }
        // Tells the shared app-level model that this screen is active again.
        appViewModel.toolMainPausedEvent.value = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the page becomes visible both requests run again, in addition to the first
        // load done by initData.
        if (isVisibleToUser) {
            mViewModel.requestHomeFreeInfo()
            mViewModel.requestMainData()
        }
    }

    override fun initData() {
        mViewModel.requestMainData()
        mViewModel.requestHomeFreeInfo()
    }

    override fun createObserver() {
        super.createObserver()
        // This event can only show the main picture; hiding it happens in onResume when the banner
        // takes its place.
        appViewModel.mainPicVisibleEvent.observeInFragment(this) { show ->
            if (show) {
                mDatabind.ivMainPic.visibility=View.VISIBLE
            }
        }
        //处理免费使用次数的弹窗提示
        mViewModel.freeNumLive.observe(this) { freeNum ->
            showHomeFreeTipDialog(freeNum)
        }
        //处理免费使用信息和倒计时
        mViewModel.homeFreeInfoLive.observe(this) {
            val freeNum = it?.freeNum!!
            if (freeNum > 0) {
                // A null isShow counts as shown here, while only type 1 hides the group.
                mDatabind.group.visibility = if (it.type != 1 && it.isShow != false) View.VISIBLE else View.GONE
                //开始倒计时
                mViewModel.startCountdown(it.freeNum!!)
                // The else branch is reached only when type is 1 and isShow is true, for example
                // type 1 with isShow true opens the free-use dialog and skips the startup ad,
                // while type 2 shows the startup ad once.
                if (it.type != 1 || it.isShow != true) {
                    if (isFirstLoad) {
                        isFirstLoad = false
                        showStartupAd()
                    }
                }else{
                    isFirstLoad = false
                    showHomeFreeUseDialog()
                }
            } else {
                // Zero or negative free uses hide the group but the startup ad still gets its one
                // chance.
                mDatabind.group.visibility = View.GONE
                if (isFirstLoad) {
                    isFirstLoad = false
                    showStartupAd()
                }
            }
        }
        mViewModel.countdownTextLive.observe(this){
            // "-1" marks the end of the countdown; freeNum is zeroed in place so a later
            // showHomeFreeUseDialog falls back to 0 when countdownLive has no value.
            if (it=="-1"){
                mDatabind.group.visibility = View.GONE
                mViewModel.homeFreeInfoLive.value?.freeNum = 0
            }else{
                mDatabind.tvCount.text = it
            }
        }
        //等待请求结果
        mViewModel.scanResultLive.observe(this){
            // The icon is shown only when there is an activist URL, and its image comes from
            // iconUrl, not from that URL.
            mDatabind.zfbIv.visibility = if (TextUtils.isEmpty(it.activistUrl)) View.GONE else View.VISIBLE
            if (!TextUtils.isEmpty(it.activistUrl)) {
                ImageLoader.load(context, it.iconUrl, mDatabind.zfbIv)
            }
        }
        //识图功能列表
        mViewModel.listLive.observe(viewLifecycleOwner) {
            // An empty list is ignored, so the adapter keeps whatever it showed before.
            if(it.isEmpty()) return@observe
            val size = it.size
            (0 until size).forEach { i ->
                if (it[i].id== 108){
                    it[i].style = 1
                    it[i].spanSize = 2
                }else if (it[i].id== 402 || it[i].id== 501){
                    it[i].style = 2
                    it[i].spanSize = 2
                }
            }
            mainScanAdapter.setList(it)
        }
        //识图的百科
        mViewModel.sectionsLive.observe(viewLifecycleOwner) {
            baikeScanAdapter.setList(it)
        }
        //获取请求的那个图片
        mViewModel.subtitleLive.observe(viewLifecycleOwner) {
            ImageLoader.load(mActivity, it, mDatabind.ivMainPic)
        }
        //刷新后打开对应页面
        mViewModel.refreshLive.observe(this){
            val item = mViewModel.currentItem
            if(item?.id== 402){
                openMeasureDistance()
            }else{
                openScanPage(pendingType)
            }
        }
    }

    private fun openScanPage(type: ToolScanMainModel.Result.Type?) {
        // The same throttle key is used by openMeasureDistance, so a second open of either page
        // within 800 ms is dropped.
        if (!ClickThrottle.check("scanFragment", 800)) return
        // Id 501 gets the thermometry page; every other id gets the scan page with its id, item
        // and the passed type.
        if (mViewModel.currentItem?.id == 501) {
            val fragment = ToolThermometryFragment.newInstance(mViewModel.currentItem)
            BaseReplaceFragmentActivity.startForResult(
                fragment,
                lifecycleActivity,
                resultLauncher
            )
        } else {
            val fragment = ToolScanFragment.newInstance(mViewModel.currentItem?.id!!, mViewModel.currentItem, type)
            BaseReplaceFragmentActivity.startForResult(
                fragment,
                lifecycleActivity,
                resultLauncher
            )
        }
    }
    private fun openMeasureDistance(){
        if (!ClickThrottle.check("scanFragment", 800)) return
        // The measure page receives the whole current item as JSON under "measure_data".
        val measureData = JsonUtil.toJson(mViewModel.currentItem)
        val args=Bundle()
        args.putString("measure_data", measureData)
        val fragment = ToolMeasureDistanceFragment().apply { arguments = args }
        BaseReplaceFragmentActivity.startForResult(fragment, lifecycleActivity, resultLauncher)
    }

    ///  免费使用的次数
    private fun showHomeFreeUseDialog() {
        // 防再次点击
        if(!ClickThrottle.check()) return
        lifecycleActivity?.let {
            // Prefers the remaining countdown value; before any countdown value exists it falls
            // back to freeNum widened to Long.
            val longValue = mViewModel.countdownLive.value ?: (mViewModel.homeFreeInfoLive.value?.freeNum!! * 1L)
            XPopup.Builder(it)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(
                    HomeFreeUseDialog(it,longValue) { index ->
                        if (isFragmentDead) return@HomeFreeUseDialog
                        if (index==0){//使用免费次数
                            mDatabind.group.visibility = View.VISIBLE
                            mViewModel.showInterstitialAd(requireActivity(),10023)
                        }else if (index==1){//看视频恢复使用机会
                            mViewModel.showVideoAd(requireActivity(),HomeEventCodes.FREE_USE_RESTORE,1)
                        }else if (index==2){//重新获取使用机会
                            mDatabind.group.visibility = View.GONE
                            // Zeroing freeNum in place ends free use the same way a finished
                            // countdown does.
                            mViewModel.homeFreeInfoLive.value?.freeNum = 0
                            mViewModel.showInterstitialAd(requireActivity(),10023)
                        }
                    }
                ).show()
        }
    }

    /// 免费使用次数提示弹窗
    private fun showHomeFreeTipDialog(free:Int) {
        // 防再次点击
        if(!ClickThrottle.check()) return
        lifecycleActivity?.let {
            XPopup.Builder(it)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(
                    HomeFreeUseTipDialog(it,free) { index ->
                        if (isFragmentDead) return@HomeFreeUseTipDialog
                        if (index==0){//获取更多机会
                            mViewModel.showInterstitialAd(requireActivity(),10027)
                        }else{//直接使用
                            // "Direct use" opens the first feature in the list through
                            // handleItemSelected with its default pending type.
                            val value = mViewModel.listLive.value
                            val size = value?.size!!
                            if (size>0){
                                handleItemSelected(value!![0])
                            }
                        }
                    }
                ).show()
        }
    }

    //// 解锁弹窗
    private fun showUnlockDialog(id: Int) {
        // 防再次点击
        if(!ClickThrottle.check()) return
        lifecycleActivity?.let {
            XPopup.Builder(it)
                .dismissOnBackPressed(false)
                .asCustom(
                    ScanUnlockDialog(it,id) { result ->
                        if (isFragmentDead) return@ScanUnlockDialog
                        // Result 1 starts the rewarded video with the item's unlockType; any other
                        // result counts as a close.
                        if (result == 1) {
                            mViewModel.showVideoAd(requireActivity(),HomeEventCodes.SCAN_UNLOCK,mViewModel.currentItem?.unlockType!!)
                        } else {//关闭弹窗
                            val count = mViewModel.currentItem?.perChapin
                            Log.e("ToolMainLog","perChapin"+":"+count)

                            // Same persisted pattern as the back counter but keyed per close and
                            // limited by the item's perChapin, for example perChapin 2 shows the
                            // ad on every second close and resets to 0.
                            val tool_close_count = SpHelper.getInt("tool_close_count", 0) + 1
                            Log.e("ToolMainLog","count"+":"+tool_close_count)
                            SpHelper.putInt("tool_close_count", tool_close_count)
                            //次数到了触发广告
                            if (count!!>0&&tool_close_count>=count){
                                SpHelper.putInt("tool_close_count",0)
                                mViewModel.showInterstitialAd(requireActivity(),10031)
                            }
                        }
                    }
                ).show()
        }
    }

    /**
     * 根据开关展示启动插屏广告
     */
    private fun showStartupAd() {
        if(AppContextHolder.isAdDisabled()) return
        // The launch switch wins; the daily switch is checked only when it is off, and fires when
        // the day is not marked or no home-page date has been stored yet.
        if (AppConfigHolder.appConfig.qdapp_cqp_switch == 1){
            mViewModel.showInterstitialAd(requireActivity(),10025)
        } else if (AppConfigHolder.appConfig.mtscjrsy_cqp_switch == 1 && (!DateUtil.isMarkedToday(66) || TextUtils.isEmpty(SpHelper.getString("KEY_HOME_PAGE", "")))) {
            if(isFragmentDead) return
            mViewModel.showInterstitialAd(requireActivity(),10026)
            //记录今日打开时间
            SpHelper.putString("KEY_HOME_PAGE", DateUtil.getCurrentDate())
        }
    }

    ///处理带有类型的item点击
    fun handleItemSelected(itemData: ToolScanMainModel.Result.Type.MyList, currentPending: ToolScanMainModel.Result.Type? = mViewModel.typeLive.value) {
        // The default type is read from typeLive at call time, not when the list was built.
        mViewModel.currentItem = itemData

        val shouldShowAd = mViewModel.shouldShowAdUnlock(itemData)
        if (itemData.needsAd!= 0 && shouldShowAd) {
            // pendingType is stored only on the unlock path, so refreshLive can reopen the scan
            // page with the same type after the video.
            pendingType = currentPending
            showUnlockDialog(itemData.id)
        } else {
            openScanPage(currentPending)
        }
    }
    ///处理不带有类型的item点击
    fun handleItemWithoutType(itemData: ToolScanMainModel.Result.Type.MyList) {
        // Nothing is stored in pendingType here; after an unlock refreshLive routes by currentItem
        // id instead.
        mViewModel.currentItem = itemData

        val shouldShowAd = mViewModel.shouldShowAdUnlock(itemData)
        if (itemData.needsAd!= 0 && shouldShowAd) {
            showUnlockDialog(itemData.id)
        } else {
            this.openMeasureDistance()
        }
    }

    //初始化识图跟百科的recycler view
    private fun initRecyclerViews() {
        mDatabind.rvScan.linear(
            GridLayoutManager(context, 2),
            mainScanAdapter,
            false
        )
        // Reads the spanSize values written in the listLive observer, so the grid layout depends
        // on that observer having run first.
        mainScanAdapter.setGridSpanSizeLookup { _, _, position ->
            mainScanAdapter.data[position].spanSize
        }
        mainScanAdapter.setOnItemClickListener { _, _, position ->
            val item = mainScanAdapter.data[position]
            mViewModel.currentItem = item
            // Only 402 takes the measure-distance path; 501 and all other ids share
            // handleItemSelected, and openScanPage later picks the thermometry page for 501.
            when (item.id) {
                402 -> {
                    handleItemWithoutType(item)
                }
                501 -> handleItemSelected(item)  // 特殊处理温度
                else -> handleItemSelected(item)
            }
        }

        // 百科
        mDatabind.rvWiki.linear(
            GridLayoutManager(context, 3),
            baikeScanAdapter,
            false
        )
        baikeScanAdapter.setOnItemClickListener { _, _, position ->
            val url = mViewModel.sectionsLive.value?.getOrNull(position)?.url
            if (url.isNullOrEmpty()){
                return@setOnItemClickListener
            } else {
                val intent = Intent(baikeScanAdapter.context, WebViewActivity::class.java)
                intent.putExtras(bundleOf(
                    "Url" to url,
                    "Title" to "识图百科"
                ))
                startActivity(intent)
            }
        }
    }

    // 布局中的点击事件处理
    inner class ClickHandler {
        fun openWebLink() {
            // titleLive holds the link that is opened, with the web page's title bar hidden.
            val title = mViewModel.titleLive.value
            if (TextUtils.isEmpty(title)){
                ToastHelper.showToast("暂无链接")
            }else {
                //跳转H5
                val intent = Intent(context, WebActivity::class.java)
                val bundle = bundleOf(
                    "web_url" to title,
                    "web_hide_titlebar" to true
                )
                intent.putExtras(bundle)
                // Launched through moreResultLauncher, so coming back may show the interstitial
                // set up in initView.
                moreResultLauncher.launch(intent)
            }
        }

        /**
         * Opens WebViewActivity with buttonTextLive's value and a fixed customer-service title,
         * without a result callback.
         */
        fun openCustomerService() {
            //主界面客服
            WebViewActivity.start(
                mActivity,
                mViewModel.buttonTextLive.value,
                "在线客服",true
            )
        }
    }
}
