/*
 * The home screen loads home items, free-use info and seven-day sign-in data through
 * HomeViewModel, then reacts to them in the observers set up in createObserver. The free-use
 * group, the sign-in button and the pay-web button share screen space, and updateSignInViews
 * settles which of them shows after each change. Tapping a grid item opens the tool scan screen
 * through a launcher registered during init, and each return from that screen is counted in
 * SpHelper and may show an interstitial. Positive free-use seconds start a countdown and can open
 * the free-use dialog, whose callback codes 0, 1 and 2 drive the group's visibility. initView runs
 * its body through EventReporter.track, using a join point kept in the companion object.
 */
package com.garrilix.jxjb.home.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import java.lang.reflect.Modifier
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import com.garrilix.common.FreeUnlockResult
import com.garrilix.common.SignInHelper
import com.garrilix.common.bean.HomeItemBean
import com.garrilix.common.bean.xyjb.NewerSevenSignInBean
import com.garrilix.common.event.HomeEventCodes
import com.garrilix.common.event.SignInFinishEvent
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.jxjb.home.adapter.HomeTypeAdapter
import com.garrilix.jxjb.home.viewmodel.HomeViewModel
import com.garrilix.jxjb.ui.dialog.HomeFreeUseDialog
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.mvvm.ext.linear
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.smzs.ui.fragment.ToolScanFragment
import com.garrilix.walk.R
import com.garrilix.walk.databinding.FragmentHomeBinding
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus
import unnamed.AppConfigHolder
import unnamed.AppLog
import unnamed.SpHelper
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import unnamed.EventReporter
import unnamed.EventTrack
import unnamed.HandlerUtils

class HomeFragment : BaseVmDbFragment<HomeViewModel, FragmentHomeBinding>() {

    /**
     * Registered in initViewBody; openToolScan dereferences it with !!, so init must have run
     * before any item is opened.
     */
    private var scanResultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Replaced by initAdapter on every homeItems emission; onDefaultItemSelected and
     * getTypeAdapter read whichever instance is current.
     */
    private var typeAdapter: HomeTypeAdapter? = null
    // 签到管理工具类
    private val signInHelper: SignInHelper by lazy { SignInHelper.getInstance() }

    @EventTrack(desc = "old-new", key = "homage-show", name = "homepage")
    override fun initView(savedInstanceState: Bundle?) {
        // The woven form of the tracked init: the tracking advice runs, then proceeds into the
        // init's own body (doInitView) through HomeFragmentInvoker.
        val joinPoint = Factory.makeJP(INIT_VIEW_PART, this, this, savedInstanceState)
        // The array holds the fragment, the bundle and the join point in the same order as
        // doInitView's parameters.
        @Suppress("UNCHECKED_CAST")
        val invokerArgs = arrayOf(this, savedInstanceState, joinPoint) as Array<Any>
        EventReporter.track(HomeFragmentInvoker(invokerArgs).linkClosureAndJoinPoint())
    }

    private fun initViewBody(savedInstanceState: Bundle?) {
        signInHelper.attach(this)
        // Results of both requests come back through the LiveData observers bound in
        // createObserver, not through return values.
        mViewModel.requestHomeInfo()
        mViewModel.requestHomeFreeInfo()
        // 设置免费使用按钮点击事件
        mDatabind.freeUseButton.setOnClickListener { onFreeUseButtonClick(it) }
        // 设置签到按钮点击事件
        mDatabind.signInButton.setOnClickListener { onSignInButtonClick(it) }
        
        // 设置跳转浏览器按钮点击事件
        mDatabind.payWebButton.setOnClickListener { onPayWebClick(it) }

        // AndroidX only allows registration before the fragment reaches STARTED, so the launcher
        // is created in the init path rather than when an item is clicked.
        scanResultLauncher = registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            onScanResult(result)
        }
    }

    /** 处理免费使用按钮点击事件 */
    private fun onFreeUseButtonClick(view: View) {
        // 弹出首页免费使用弹框
        showHomeFreeUseDialog()
    }

    /** 显示首页免费使用弹框 */
    private fun showHomeFreeUseDialog() {
        // onSignInStateChanged also calls this method, so an automatic open is throttled as well.
        if (!ClickThrottle.check()) return
        // 优先使用 LiveData 中的实时倒计时秒数，如果没有则使用接口返回的初始秒数
        val totalSeconds: Long = mViewModel.remainingSeconds.value
            ?: mViewModel.freeInfo.value?.seconds!! * 1L
        // With no activity the method returns before the group is hidden, so the visible state
        // stays unchanged.
        val currentActivity = lifecycleActivity ?: return
        // The group stays hidden while the dialog is open; only code 0 shows it again, and code 2
        // leaves it hidden.
        mDatabind.freeGroup.visibility = View.GONE
        val xPopup = XPopup.Builder(currentActivity)
            .dismissOnBackPressed(false) // 按返回键不可消失
            .dismissOnTouchOutside(false) // 点击外部不可消失
        val popupView = HomeFreeUseDialog(
            currentActivity,
            totalSeconds
        ) { operation ->
            when (operation) {

                0 -> {
                    // This restores the group hidden when the dialog opened. For type 1, seconds
                    // are zeroed, so later dialogs fall back to the live countdown or 0.
                    mDatabind.freeGroup.visibility = View.VISIBLE
                    if (mViewModel.freeInfo.value?.type == 1) {
                        mViewModel.freeInfo.value?.seconds = 0

                          mViewModel.showInterstitialAd(requireActivity(), 10023)

                    }
                }

                // Code 1 only requests a reward ad tagged FREE_USE_REWARD and does not change any
                // visibility.
                1 -> {
                    mViewModel.showAd(
                        requireActivity(),
                        HomeEventCodes.FREE_USE_REWARD,
                        1
                    )

                }

                // Code 2 refreshes the buttons after hiding the group, because a hidden group is
                // what allows the sign-in or pay-web button to appear.
                2 -> {
                    mDatabind.freeGroup.visibility = View.GONE
                    // 清空缓存，避免再次显示
                    mViewModel.freeInfo.value?.seconds = 0
                    // 清空缓存后，需要刷新签到UI状态
                    updateSignInViews()
                }
            }
        }

        xPopup.asCustom(popupView).show()
    }

    /** 处理签到按钮点击事件 */
    private fun onSignInButtonClick(view: View) {
        if (!ClickThrottle.check()) return
        // A null signData makes both comparisons false, so no sign-in dialog opens until sign data
        // has loaded.
        val signData = mViewModel.signData.value
        // 仅在未签到完成时弹出签到弹窗
        if (signData?.signed_finish == false && signData?.today_finish == false) {
            signInHelper.showSignDialog(
                lifecycleActivity,
                this,
                signData,
                true
            ) { operation ->
                AppLog.d(
                    "签到调用4040",
                    ""
                )
                // Operation 1 is handled as a finished sign-in: the pay-web button follows
                // isShowPayWeb like the finished branch of updateSignInViews, but without checking
                // the free-use group, and other subscribers learn of it through SignInFinishEvent.
                if (operation == 1) {
                    val currentFreeInfo = mViewModel.freeInfo.value
                    mDatabind.signInButton.visibility = View.GONE
                    mDatabind.payWebButton.visibility = if (currentFreeInfo?.isShowPayWeb == true) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    EventBus.getDefault().post(SignInFinishEvent())
                }
            }
        }
    }

    /**
     * Each observer is bound to the fragment as lifecycle owner, and each LiveData drives exactly
     * one handler below.
     */
    override fun createObserver() {
        //全局类型返回值
        mViewModel.homeItems.observe(this) { types ->
            onTypesLoaded(types)
        }
        // 观察免费使用信息
        mViewModel.freeInfo.observe(this) { freeInfo ->
            onSignInStateChanged(freeInfo)
        }
        // 观察签到七天数据
        mViewModel.signData.observe(this) { signData ->
            onSevenSignInUpdated(signData)
        }
        // 观察倒计时文字
        mViewModel.timerText.observe(this) { text ->
            onTipTextChanged(text)
        }
        //默认选中功能下标
        mViewModel.adPositionLive.observe(this) { data ->
            onDefaultItemSelected(data)
        }
    }

    /** 首页类型列表数据加载成功回调 */
    private fun onTypesLoaded(types: List<HomeItemBean>?) {
        // initAdapter reads the list again from homeItems.value and builds a new adapter each time
        // the list is emitted.
        mDatabind.recycler.visibility = View.VISIBLE
        initAdapter()
    }

    /** 免费使用信息变化回调 */
    private fun onSignInStateChanged(freeInfo: FreeUnlockResult?) {
        // Each free-info emission also reloads the sign list, whose result reaches
        // updateSignInViews through onSevenSignInUpdated.
        mViewModel.requestSignList()

        val seconds = freeInfo?.seconds!!
        if (seconds > 0) {

            // Example: seconds 120 with type 2 and flag true shows the group and starts the
            // countdown; type 1 with flag true hides the group but opens the dialog; flag false
            // hides the group and opens no dialog.
            mDatabind.freeGroup.visibility = if (freeInfo.type == 1 || freeInfo.flag == false) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // The countdown feeds timerText, which onTipTextChanged either displays or treats as
            // the end signal.
            mViewModel.startCountDown(seconds)
            // 倒计时（seconds>0时）自动弹出免费使用弹框
            val freeType = freeInfo.type
            if (freeType != null && freeType == 1 && freeInfo.flag == true) {
                showHomeFreeUseDialog()
            }
        } else {
            // Zero or negative seconds hide the group, and no countdown starts.
            mDatabind.freeGroup.visibility = View.GONE
        }
    }

    /** 倒计时文字变化回调 */
    private fun onTipTextChanged(text: String) {
        // text="-1" 时隐藏免费使用组
        if (text == "-1") {
            mDatabind.freeGroup.visibility = View.GONE
            // 关闭免费组后，清空缓存，避免再次显示
            mViewModel.freeInfo.value?.seconds = 0
            // 需要刷新签到按钮显示
            updateSignInViews()
        } else {
            // Any text other than the end value is shown as given.
            mDatabind.tipText.text = text
        }
    }

    /** 七天签到列表数据更新回调 */
    private fun onSevenSignInUpdated(signData: NewerSevenSignInBean?) {
        // updateSignInViews reads both LiveData values itself, so a sign-data emission and a
        // free-info change recompute the same state.
        updateSignInViews()
    }

    /**
     * 更新签到相关UI显示
     * - 免费使用组显示时：隐藏"去签到"和"去web"
     * - signed_finish=false 且 today_finish=false（未签到完成）→ 根据freeInfo.isShowSignIn显示"去签到"，隐藏"去web"
     * - 其他情况 → 隐藏"去签到"，根据freeInfo.isShowPayWeb显示"去web"
     */
    private fun updateSignInViews() {
        // Priority order is free-use group first, then sign-in, then pay-web. The result depends
        // on freeGroup's current visibility, so callers set that visibility before calling.
        val freeInfo = mViewModel.freeInfo.value
        val signData = mViewModel.signData.value

        val freeType = freeInfo?.type
        // 免费使用组已显示或 type 为 1 时，不显示签到按钮
        val shouldShowFreeUseGroup =
            freeInfo?.flag == true && (mDatabind.freeGroup.visibility == View.VISIBLE || freeType == 1)
        // Example: flag true, type 2, group GONE falls through; if both sign flags are false and
        // isShowSignIn is true, only the sign-in button shows.
        if (shouldShowFreeUseGroup) {

            // 免费使用组显示时，签到按钮和web支付按钮都不显示
            mDatabind.signInButton.visibility = View.GONE
            mDatabind.payWebButton.visibility = View.GONE
            return
        }
        // A null signData fails this test, so the else branch applies and only pay-web can show.
        if (signData?.signed_finish == false && signData?.today_finish == false) {
            // 未签到完成：显示"去签到"按钮，"去web"按钮不显示
            val shouldShowSignIn = freeInfo?.isShowSignIn == true
            mDatabind.signInButton.visibility = if (shouldShowSignIn) View.VISIBLE else View.GONE
            mDatabind.payWebButton.visibility = View.GONE
        } else {
            // 已签到完成或无签到：隐藏"去签到"按钮，根据freeInfo.isShowPayWeb控制"去web"按钮
            mDatabind.signInButton.visibility = View.GONE
            val shouldShowPayWeb = freeInfo?.isShowPayWeb == true
            mDatabind.payWebButton.visibility = if (shouldShowPayWeb) View.VISIBLE else View.GONE
        }
    }

    private fun openToolScan(typeBean: HomeItemBean) {
        if (!ClickThrottle.check(
                "scanFragment",
                800
            )
        ) {
            return
        }
        // An ai_type of 0 opens nothing; a null ai_type still opens the scan screen, with -1 as
        // its type.
        if (typeBean.ai_type != null && typeBean.ai_type == 0) {
            return
        } else {
            // The scan screen gets the last list entry whose scanType matches ai_type (null if
            // there is no match or no scanResult) plus the whole scanResult, and its return
            // reaches onScanResult through the launcher.
            BaseReplaceFragmentActivity.startForResult(
                ToolScanFragment.newInstance(
                    typeBean.ai_type ?: -1,
                    mViewModel.scanResult?.let { result ->
                        result.list
                            ?.lastOrNull { myListBean -> myListBean.scanType == typeBean.ai_type }
                    },
                    mViewModel.scanResult
                ),
                lifecycleActivity,
                scanResultLauncher!!
            )
        }
    }

    /**
     * 处理扫描界面返回后的广告展示
     * 从扫描页面返回时，根据首页广告次数规则显示广告
     */
    private fun onScanResult(result: ActivityResult?) {
        // 延迟200ms执行广告显示
        HandlerUtils.postDelayed(object : Runnable {
            // The return counter is increased and saved before the disabled check, so it keeps
            // counting even while home_per_chapin is 0 or less. An interstitial shows once the
            // count reaches home_per_chapin, and then the count resets. For example, with a value
            // of 3, the ad shows on the 3rd and 6th return.
            override fun run() {
                // 获取广告次数规则
                val homePerChapin = AppConfigHolder.appConfig.home_per_chapin
                // 获取当前从扫描页面返回的次数
                val currentScanBackCount = SpHelper.getInt("back_from_scan_count", 0) + 1
                // 保存更新后的次数
                SpHelper.putInt("back_from_scan_count", currentScanBackCount)
                // 如果 homePerChapin < 1，则全部禁用，不显示广告
                if (homePerChapin <= 0) {
                    // A zero or negative setting disables the ad, but the saved count has already
                    // been increased.
                    return
                }
                // 检查是否达到广告次数规则
                if (currentScanBackCount >= homePerChapin) {
                    // 重置次数
                    SpHelper.putInt("back_from_scan_count", 0)
                    // 获取 Activity
                    val activity = lifecycleActivity ?: return
                    // The counter is reset before the activity check, so a return with no activity
                    // still uses up that cycle.
                    mViewModel.showInterstitialAd(activity, 10024)
                }
            }
        }, 200L)
    }

    /** 初始化列表adapter */
    private fun initAdapter() {
        // The span lookup captures this same list, so span sizes follow the list the adapter was
        // built with.
        val data = mViewModel.homeItems.value
        typeAdapter = HomeTypeAdapter(data)
        // 设置GridLayoutManager，itemType 为 1 的占一列，其余占满一行
        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Example: itemTypes [1, 1, 2] put the first two items side by side and give the
                // third a full row; a null list makes every position span 2.
                return if (data?.get(position)?.itemType == 1) 1 else 2
            }
        }
        
        // The position is stored before opening, so onDefaultItemSelected can later reopen the
        // same index.
        typeAdapter?.setOnItemClickListener(@EventTrack { _, _, position ->
            mViewModel.adPosition = position
            openToolScan(typeAdapter?.data!![position])
        })
        mDatabind.recycler.linear(layoutManager, typeAdapter!!, false)
    }

    override fun layoutId(): Int {
        return R.layout.fragment_home
    }

    override fun onDestroyView() {
        // The helper is released after the base view teardown, matching attach in init.
        super.onDestroyView()
        // 释放 signInHelper 持有的资源
        signInHelper.release()
    }

    override fun onResume() {
        super.onResume()
        // 当 Fragment 可见时，刷新数据
        if (!isTabHidden()) {
            // Each refresh emits freeInfo again, which restarts the countdown and, for type 1 with
            // flag true, opens the dialog again.
            mViewModel.requestHomeFreeInfo()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Pager-style visibility changes trigger the same refresh as onResume, under the same
        // hidden-tab check.
        if (isVisibleToUser && !isTabHidden()) {
            mViewModel.requestHomeFreeInfo()
        }
    }

    private fun onDefaultItemSelected(data: Boolean?) {
        // Opens the item at the last stored adPosition, so the adapter must be built and hold that
        // index; the Boolean value itself is not read.
        openToolScan(typeAdapter?.data!![mViewModel.adPosition])

    }

    private fun onPayWebClick(view : View){
        if (!ClickThrottle.check()) return
        // 从 freeInfo.text 获取链接
        val currentFreeInfo = mViewModel.freeInfo.value
        // A missing text or a missing free info becomes an empty link, and the method then returns
        // without navigating.
        val link = currentFreeInfo?.text ?: ""
        // 如果没有获取到链接，不跳转
        if (TextUtils.isEmpty(link)) {
            return
        }
        // 跳转到WebViewActivity
        WebViewActivity.start(context, link, "支付宝", true)
    }

    /**
     * Returns null until the first homeItems emission has built an adapter.
     */
    fun getTypeAdapter(): HomeTypeAdapter? {
        return typeAdapter
    }

    companion object {
        /**
         * Built once for the class, this static join point describes the public initView taking a
         * Bundle and returning void, and every initView call reuses it.
         */
        private val INIT_VIEW_PART = Factory("HomeFragment.kt", HomeFragment::class.java).makeMethodSJP(
            JoinPoint.METHOD_EXECUTION, Modifier.PUBLIC, "initView", HomeFragment::class.java,
            arrayOf(Bundle::class.java), arrayOf("savedInstanceState"), arrayOf(), Void.TYPE, 49
        )

        /** The tracked init's own body, run by HomeFragmentInvoker when the tracking advice proceeds. */
        @JvmStatic
        fun doInitView(fragment: HomeFragment, savedInstanceState: Bundle?, joinPoint: JoinPoint) {
            // Placed in the companion so code outside the instance can run the private init body
            // with the fragment passed in.
            fragment.initViewBody(savedInstanceState)
        }
    }
}
