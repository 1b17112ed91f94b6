/*
 * Drives the welfare screen. Refreshes come from becoming visible, from retry, from the login
 * callbacks, from the sign-in dialog, from a closed NineLotteryFragment dialog, and from resuming
 * after a red-rain launch. Each refresh goes through the view model's welfareResult to
 * onWelfareDataChanged. That method keeps the latest data in welfareBean, then fills the header,
 * the nickname and the list. It also starts a one-second countdown on the first row whose url
 * contains "choutixian". Row taps are routed by type and url substring. EventBus is registered in
 * initView and unregistered in onDestroyView, and the login helpers made in initView report back
 * through the LoginCallback overrides.
 */
package com.garrilix.scan_smzs.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.garrilix.answer.mvvm.ui.fragment.NineLotteryFragment
import com.garrilix.common.SignInHelper
import com.garrilix.common.app.AppContextHolder
import com.garrilix.common.bean.smzs.TakeWelfareBean
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.bean.walk.BindWXEvent
import com.garrilix.common.bean.walk.HomeViewPageEvent
import com.garrilix.common.decoration.LinearSpacingItemDecoration
import com.garrilix.common.event.HomeEventCodes
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.Reloadable
import com.garrilix.common.network.Status
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.common.utils.DateUtil
import com.garrilix.common.utils.TimeFormatUtil
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.jxjb.redenveloprain.fragment.RedEnvelopRainFallingFragment
import com.garrilix.jxjb.ui.activity.ScanRecordActivity
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.scan_smzs.ui.adapter.LimitedWelfareAdapter
import com.garrilix.scan_smzs.ui.dialog.SelectLoginWayDialog
import com.garrilix.scan_smzs.viewmodel.TakeWelfareViewModel
import com.garrilix.walk.R
import com.garrilix.walk.databinding.FragmentTakeWelfareBinding
import com.garrilix.walk.home.activity.NewWithDrawDataActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AlipayLoginHelper
import unnamed.CloseDialogFragmentEvent
import unnamed.DensityUtil
import unnamed.EventReporter
import unnamed.LoginCallback
import unnamed.SpHelper
import unnamed.UserInfoManager
import unnamed.WechatLoginHelper
import unnamed.WelfareView

/**
 * Reloadable is served by onRetry and LoginCallback by the four login result overrides below; each
 * refreshes or toasts only while the fragment is alive.
 */
class TakeWelfareFragment :
    BaseDbFragment<TakeWelfareViewModel, FragmentTakeWelfareBinding>(), Reloadable,
    LoginCallback, WelfareView {


    /**
     * Created on first use; initView attaches this fragment to it before any sign-in dialog can be
     * shown.
     */
    private val signInHelper by lazy { SignInHelper.getInstance() }

    /**
     * Holds the last response whose data was non-null and stays null until then. Login and sign-in
     * callbacks edit it in place so the header changes before the refresh answers.
     */
    private var welfareBean: TakeWelfareBean? = null

    private val limitedWelfareAdapter by lazy {
        LimitedWelfareAdapter()
    }
    /**
     * Both login helpers are built in initView, so every call on them goes through ?. and does
     * nothing before that.
     */
    private var alipayLoginHelper: AlipayLoginHelper? = null
    private var wechatLoginHelper: WechatLoginHelper? = null
    /**
     * Stays null until registerRedRainLauncher runs; the red-rain click launches nothing while it
     * is null.
     */
    private var redRainLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Position of the countdown row in the adapter data, -1 for none. It is written by
     * onWelfareDataChanged and read by both timer callbacks.
     */
    private var countDownItemIndex = -1

    override fun initData() {
        // Without a lifecycle owner, the LiveData values bound in the layout through vm would not
        // update the views.
        mDatabind.lifecycleOwner = this
        mDatabind.vm = mViewModel
        // The layout's click handlers call into this Controller instance.
        mDatabind.click = Controller()
    }

    override fun initView(savedInstanceState: Bundle?) {
        signInHelper.attach(this)
        // EventBus throws when one subscriber registers twice, so a repeated initView first checks
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mDatabind.titleBar.root.setBackgroundColor(Color.WHITE)
        // Both helpers get this fragment as their LoginCallback, so results come back to the
        // onXxxLogin overrides.
        wechatLoginHelper = WechatLoginHelper(lifecycleActivity, this)
        alipayLoginHelper = AlipayLoginHelper(lifecycleActivity, this)
        initRecyclerView()
        initAdapter()
        initStatHelper()
        registerRedRainLauncher()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_take_welfare
    }

    private fun initRecyclerView() {
        mDatabind.recyclerView.apply {
            layoutManager = LinearLayoutManager(lifecycleActivity)
            // With no item animator, the notifyItemChanged call made every second by the countdown
            // redraws the row without the change animation.
            itemAnimator = null
            // Draws a 0.5 dp divider in color_29995C42 between rows.
            this.addItemDecoration(
                LinearSpacingItemDecoration(
                    DensityUtil.dp2px(0.5f),
                    context.getColor(R.color.color_29995C42),
                    false,
                    DensityUtil.dp2px(15)
                )
            )
            adapter = limitedWelfareAdapter
        }
    }

    private fun initAdapter() {
        // Only taps on stv_btn inside a row reach onWelfareItemClick; other taps in the row are
        // not delivered.
        limitedWelfareAdapter.addChildClickViewIds(
            R.id.stv_btn
        )
        limitedWelfareAdapter.setOnItemChildClickListener { adapter, view, position ->
            onWelfareItemClick(adapter, view, position)
        }
    }

    private fun initStatHelper() {
        EventReporter.report(lifecycleActivity)
    }


    /**
     * Each handler first asks ClickThrottle.check with its own key and 700, and returns at once
     * when that check is false.
     */
    inner class Controller {
        fun onBannerClick() {
            if (!ClickThrottle.check("goBanner", 700)) return
            val key = "KEY_CLICK_TAKE_BANNER_COUNT"
            // Stored count plus one. For example, a stored 2 becomes 3, which is reported in the
            // else bucket and saved as 3.
            val clickCount = SpHelper.getInt(key, 0) + 1
            EventReporter.report(
                AppContextHolder.instance,
                "Welfare-receive",
                "Welfarereceive-click-banner",
                when (clickCount) {
                    1 -> "点击1次用户数"
                    2 -> "点击2次用户数"
                    else -> "点击3次及以上用户数"
                }
            )
            SpHelper.putInt(key, clickCount)
            // Only an explicit false opens the sign-in dialog. A null bean takes the web page
            // path, where the Url extra may then be null.
            if (welfareBean?.is_sign() == false) {
                showSignInDialog()
            } else {
                startActivity(
                    Intent(mActivity, WebViewActivity::class.java).putExtras(
                        bundleOf(
                            "Url" to welfareBean?.banner_list?.url,
                            "isShowClose" to true,
                        )
                    )
                )
            }

        }

        fun onSettingClick() {
            if (!ClickThrottle.check("goSetting", 700)) return
            BaseReplaceFragmentActivity.start(SettingFragment(), lifecycleActivity)
        }

        fun onLoginClick() {
            if (!ClickThrottle.check("goLogin", 700)) return
            // The login-way dialog appears only when the user is not logged in and welfareBean has
            // neither bind flag set to true.
            if (AppContextHolder.instance.isLoggedIn()) return
            if (welfareBean?.bind_wx == true || welfareBean?.bind_ali == true) {
                return
            }
            SelectLoginWayDialog.show(
                lifecycleActivity!!
            ) { loginWayCode ->
                // 1 表示支付宝登录，其余为微信登录
                if (loginWayCode == 1) {
                    alipayLoginHelper?.login()
                }else{
                    // This position string is the same one onBindWXEvent compares, so the code
                    // that comes back is matched to this screen.
                    wechatLoginHelper?.login(HomeEventCodes.BIND_WX_POSITION.toString())
                }
            }
        }

        fun onWithdrawRecordClick() {
            if (!ClickThrottle.check("goWithdrawRecord", 700)) return
            val intent = Intent(mActivity, NewWithDrawDataActivity::class.java)
            intent.putExtras(
                bundleOf(
                    "ruleLink" to mViewModel.welfareResult.value?.data?.txguize_url
                )
            )
            startActivity(intent)
        }

        fun onScanRecordClick() {
            if (!ClickThrottle.check("goScanRecord", 700)) return
            val intent = Intent(context, ScanRecordActivity::class.java)
            startActivity(intent)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindWXEvent(event: BindWXEvent?) {
        // Dead-fragment guard, repeated in the other callbacks, so that late events never touch
        // released views.
        if (isFragmentDead) {
            return
        }
        // The code is bound only when it is non-empty and the event's position equals "" +
        // BIND_WX_POSITION, which is the string onLoginClick passed. Events for other positions
        // are ignored.
        if (wechatLoginHelper != null && event != null && !TextUtils.isEmpty(event.code) && TextUtils.equals(
                event.position,
                "" + HomeEventCodes.BIND_WX_POSITION
            )
        ) {
            wechatLoginHelper?.bindCode(event.code)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseDialogFragmentEvent(event: CloseDialogFragmentEvent?) {
        if (isFragmentDead) {
            return
        }
        if (event != null) {
            // Only a close event carrying NineLotteryFragment's tag and a non-null fragment
            // reloads the data.
            if (event.tag == NineLotteryFragment.fragmentTag
                && event.fragment != null
            ) {
                requestData()
            }
        }
    }

    override fun onDestroyView() {
        // Unregistering and cancelling the timer before super keeps EventBus events and ticks from
        // reaching a destroyed view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        cancelCountDown()
        super.onDestroyView()
    }

    /**
     * Set right before the red-rain screen launches and consumed by the next onResume, which
     * refreshes exactly once.
     */
    private var pendingRedRainRefresh = false

    private fun registerRedRainLauncher() {
        redRainLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onRedRainResult(result)
        }
    }

    private fun onRedRainResult(result: ActivityResult) {
        // Non-OK results are not reported, but the pending flag still makes onResume refresh.
        if (result.resultCode != Activity.RESULT_OK) return
        // Null when the result carries no data Intent, in which case the report sends "null" and
        // no page event is posted.
        val isFinishOneRedRain =
            result.data?.getBooleanExtra("is_finish_one_red_rain", false)
        EventReporter.report("完成一次红包雨", isFinishOneRedRain.toString())
        if (isFinishOneRedRain == true) {
            // Subscribers to HomeViewPageEvent receive HOME_HBY_PAGE; the same event is posted
            // when a red-rain row needs no launch.
            EventBus.getDefault().post(HomeViewPageEvent(HomeViewPageEvent.HOME_HBY_PAGE))
        }
    }

    override fun onResume() {
        super.onResume()
        if (pendingRedRainRefresh) {
            pendingRedRainRefresh = false
            // The flag is cleared before the request so that a later resume does not refresh
            // again.
            requestData()
        }
        EventReporter.report(lifecycleActivity)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible is the main refresh trigger. userVisibleHint is also read later to
        // decide whether the automatic sign-in dialog may appear.
        if (isVisibleToUser) {
            EventReporter.report(lifecycleActivity)
            val userInfo = UserInfoManager.instance.getUserData()
            //新用户行为统计
            if (userInfo != null && !userInfo.isOld()) {
                val keyOfNewUserShowTakeWelfare = "KEY_IS_REPORT_NEW_USER_SHOW_TAKE_WELFARE"
                if (!SpHelper.getBoolean(keyOfNewUserShowTakeWelfare, false)) {
                    EventReporter.report(
                        AppContextHolder.instance,
                        "Welfare-receive",
                        "Welfarereceive-show",
                        "新用户"
                    )
                    SpHelper.putBoolean(keyOfNewUserShowTakeWelfare, true)
                }
            } else if (userInfo != null && userInfo.isOld()) {
                val keyOfOldUserShowTakeWelfare = "KEY_IS_REPORT_OLD_USER_SHOW_TAKE_WELFARE"
                if (!SpHelper.getBoolean(keyOfOldUserShowTakeWelfare, false)) {
                    EventReporter.report(
                        AppContextHolder.instance,
                        "Welfare-receive",
                        "Welfarereceive-show",
                        "老用户"
                    )
                    SpHelper.putBoolean(keyOfOldUserShowTakeWelfare, true)
                }
            }
            requestData()
        }
    }

    override fun onRetry() {
        requestData()
    }


    //----------------------------------实现登录回调接口LoginCallback中的方法------------------------------------
    override fun onAlipayLoginSuccess() {
        if (isFragmentDead) {
            return
        }
        ToastHelper.showToast("支付宝登录成功")
        // Setting bind_ali locally lets updateUserNameView switch to the nickname style at once;
        // requestData then replaces welfareBean with server data.
        welfareBean?.bind_ali = true
        updateUserNameView()
        requestData()
    }

    override fun onWechatLoginSuccess(user: WechatBean?) {
        if (isFragmentDead) {
            return
        }
        ToastHelper.showToast("登录成功")
        welfareBean?.bind_wx = true
        // The shared user data in UserInfoManager is marked as well, so other readers see the
        // binding.
        UserInfoManager.instance.userData.bind_wx = true
        updateUserNameView()
        requestData()
    }

    override fun onAlipayLoginFailed(message: String?) {
        if (isFragmentDead) {
            return
        }
        ToastHelper.showToast("支付宝登录失败")
    }

    override fun onWechatLoginFailed(message: String?) {
        if (isFragmentDead) {
            return
        }
        ToastHelper.showToast("登录失败")
    }

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        // Every emission, whatever its status, goes to onWelfareDataChanged.
        mViewModel.welfareResult.observe(this) {
            onWelfareDataChanged(it)
        }
    }

    private fun updateUserNameView() {
        // The logged-out pill style is used only when nobody is logged in and neither bind flag is
        // true; a null welfareBean counts as unbound.
        if (!AppContextHolder.instance.isLoggedIn() && welfareBean?.bind_wx != true && welfareBean?.bind_ali != true) {
            mDatabind.tvNickname.text = "未登录"
            mDatabind.tvNickname.setTextColor(Color.WHITE)
            mDatabind.tvNickname.textSize = 14f
            mDatabind.tvNickname.setPadding(
                DensityUtil.dp2px(12),
                0,
                DensityUtil.dp2px(12),
                0
            )
            mDatabind.tvNickname.setBackgroundResource(R.drawable.bg_2c57fb_radius_12)
        } else {
            // A null nickname leaves the text empty while the logged-in style is still applied.
            mDatabind.tvNickname.text = welfareBean?.user_data?.nickname
            mDatabind.tvNickname.setTextColor(
                mDatabind.tvNickname.resources.getColor(
                    R.color.color_282829
                )
            )
            mDatabind.tvNickname.textSize = 18f
            mDatabind.tvNickname.setPadding(0, 0, 0, 0)
            mDatabind.tvNickname.setBackgroundColor(Color.TRANSPARENT)
        }
    }


    /**
     * 显示签到对话框
     */
    private fun showSignInDialog() {
        // Shows the dialog with the current sign_data. Any result state refreshes the data, and
        // state 1 also marks welfareBean as signed so is_sign() turns true before the reply.
        signInHelper.showSignDialog(
            lifecycleActivity,
            this,
            welfareBean?.sign_data,
            true
        ) { signInState: Int ->
            EventReporter.report("签到调用35531", "")
            if (signInState == 1) {
                welfareBean?.set_sign(true)
            }
            requestData()
        }
    }

    private fun onWelfareItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = limitedWelfareAdapter.getItem(position)
        // Rows whose button text is "已完成" ignore taps.
        if (TextUtils.equals(item.btn_text, "已完成")) {
            return
        }
        // The djs_time this checks is kept current by the countdown, so after onFinish sets it to
        // 0 the tap goes through.
        if (item.url?.contains("choutixian") == true && (item.djs_time ?: 0) > 0) {
            //冷却中
            ToastHelper.showToast("冷却中,请稍后～～")
            return
        }

        // Type 2 wins before any url test. After that the url substrings are tried in order and
        // the first match wins: a url containing both "qiandao" and "zhifubao" opens the sign-in
        // dialog. A url matching none does nothing.
        if (item.type == 2) {
            startActivity(
                Intent(
                    mActivity,
                    WebViewActivity::class.java
                ).putExtras(
                    bundleOf(
                        "Url" to item.url,
                        "isShowClose" to true,
                    )
                )
            )
        } else if (item.url?.contains("qiandao") == true) {
            val userInfo = UserInfoManager.instance.getUserData()
            //新用户行为统计
            if (userInfo != null && !userInfo.isOld()) {
                val keyOfNewUserClickSignIn = "KEY_IS_REPORT_NEW_USER_CLICK_SIGN_IN"
                if (!SpHelper.getBoolean(keyOfNewUserClickSignIn, false)) {
                    EventReporter.report(
                        AppContextHolder.instance,
                        "Welfare-receive",
                        "signup-click",
                        "新用户"
                    )
                    SpHelper.putBoolean(keyOfNewUserClickSignIn, true)
                }
            } else if (userInfo != null && userInfo.isOld()) {
                val keyOfOldUserClickSignIn = "KEY_IS_REPORT_OLD_USER_CLICK_SIGN_IN"
                if (!SpHelper.getBoolean(keyOfOldUserClickSignIn, false)) {
                    EventReporter.report(
                        AppContextHolder.instance,
                        "Welfare-receive",
                        "signup-click",
                        "老用户"
                    )
                    SpHelper.putBoolean(keyOfOldUserClickSignIn, true)
                }
            }

            showSignInDialog()
        } else if (item.url?.contains("choutixian") == true) {
            // Counted before showing; when the dialog later sends a close event with its tag,
            // onCloseDialogFragmentEvent refreshes.
            reportClickCount("KEY_CLICK_NINT_LOTTERY_COUNT", "Welfare-receive")
            NineLotteryFragment.newInstance().show(lifecycleActivity?.supportFragmentManager)
        } else if (item.url?.contains("zhifubao") == true) {
            reportClickCount("KEY_CLICK_ALIPAY_TASK_COUNT", "Alipay-task-click")
            startActivity(
                Intent(
                    mActivity,
                    WebViewActivity::class.java
                ).putExtras(
                    bundleOf(
                        "Url" to item.url,
                        "isShowClose" to true,
                    )
                )
            )
        } else if (item.url?.contains("hongbaoyu") == true) {
            reportClickCount("KEY_CLICK_RED_RAIN_COUNT", "packetrain-click")
            // Only an explicit is_lq true or is_join_hby false switches pages; a null in either
            // field falls through to launching the red-rain screen.
            if (item.is_lq() == true || item.is_join_hby() == false) {
                EventBus.getDefault().post(
                    HomeViewPageEvent(
                        HomeViewPageEvent.HOME_HBY_PAGE
                    )
                )
            } else {
                // Set even when the launcher is null and nothing starts, so the next resume still
                // refreshes.
                pendingRedRainRefresh = true
                redRainLauncher?.let {
                    BaseReplaceFragmentActivity.startForResult(
                        RedEnvelopRainFallingFragment(),
                        lifecycleActivity,
                        it
                    )
                }
            }
        }
    }

    /**
     * Bumps a per-key click counter and reports it in three buckets. For example, a stored 0
     * becomes 1 and is reported as "点击1次用户数" before 1 is saved.
     */
    private fun reportClickCount(key: String, eventName: String) {
        val clickCount = SpHelper.getInt(key, 0) + 1
        EventReporter.report(
            AppContextHolder.instance,
            "Welfare-receive",
            eventName,
            when (clickCount) {
                1 -> "点击1次用户数"
                2 -> "点击2次用户数"
                else -> "点击3次及以上用户数"
            }
        )
        SpHelper.putInt(key, clickCount)
    }


    private var countDownTimer: CountDownTimer? = null
    /**
     * Cancelling first means at most one timer runs; it ticks every 1000 ms until timeRemain ms
     * have passed.
     */
    private fun startCountDown(timeRemain: Long) {
        cancelCountDown()
        countDownTimer = object : CountDownTimer(timeRemain, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (isFragmentDead) {
                    return
                }
                val adapter = limitedWelfareAdapter
                // The index is checked against the current data size on each tick, because
                // setNewData can replace the rows while the timer runs.
                if (countDownItemIndex != -1 && countDownItemIndex < adapter.data.size) {
                    val item = adapter.data[countDownItemIndex]
                    // For example, 59500 ms left gives djs_time 59 and a button label of
                    // formatSeconds(59).
                    item.djs_time = (millisUntilFinished / 1000).toInt()
                    item.btn_text = TimeFormatUtil.formatSeconds(millisUntilFinished / 1000)
                    adapter.notifyItemChanged(countDownItemIndex)
                }
            }

            override fun onFinish() {
                if (isFragmentDead) {
                    return
                }
                val adapter = limitedWelfareAdapter
                // At the end the row goes back to "去领取" with djs_time 0, which lets
                // onWelfareItemClick accept taps again.
                if (countDownItemIndex != -1 && countDownItemIndex < adapter.data.size) {
                    val item = adapter.data[countDownItemIndex]
                    item.btn_text = "去领取"
                    item.djs_time = 0
                    adapter.notifyItemChanged(countDownItemIndex)
                }
            }
        }
        countDownTimer?.start()
    }

    private fun cancelCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun requestData() {
        // Refresh calls made before the view model exists are dropped.
        if (mViewModel == null) {
            return
        }
        mViewModel.requestWelfare()
    }

    private fun onWelfareDataChanged(response: ApiResponse<TakeWelfareBean?>?) {
        // The binding gets every response, errors included, before the dead check, so layout bound
        // to response shows the current status.
        mDatabind.response = response
        if (isFragmentDead) {
            return
        }
        // A response without data returns here, so welfareBean and the list keep their previous
        // contents.
        if (response == null || response.data == null) {
            return
        }
        //赋值给全局变量
        welfareBean = response.data!!
        // A non-success response that has data still replaces welfareBean above, but only SUCCESS
        // updates the views.
        when (response.status) {
            Status.SUCCESS -> {
                if (welfareBean?.zfb_auto_frame == true) {
                    // The automatic sign-in dialog needs zfb_auto_frame. It also needs either
                    // DateUtil.isMarkedToday(62) to be false or no date saved yet.
                    if (!DateUtil.isMarkedToday(62) || TextUtils.isEmpty(
                            SpHelper.getString(
                                "KEY_WELFARE_SIGN_IN_DIALOG",
                                ""
                            )
                        )
                    ) {
                        // The dialog appears only when is_sign() is explicitly false and the page
                        // is visible to the user, and the date is saved only when it is shown.
                        if (welfareBean?.is_sign() == false && userVisibleHint) {
                            showSignInDialog()
                            //保存当前日期
                            SpHelper.putString("KEY_WELFARE_SIGN_IN_DIALOG", DateUtil.getCurrentDate())
                        }
                    }
                }
                // These view model values feed the bound uid, banner image and avatar views.
                mViewModel.uidLiveData.value = welfareBean?.user_data?.uid
                mViewModel.bannerImgLiveData.value = welfareBean?.banner_list?.img
                mViewModel.userHeadLiveData.value = welfareBean?.user_data?.userhead
                updateUserNameView()
                // setNewData replaces every row, so the countdown row is looked up again below and
                // an earlier countdown stops.
                limitedWelfareAdapter.setNewData(welfareBean?.xsfl_list)
                cancelCountDown()

                // Only the first row whose url contains "choutixian" gets a countdown; indexOf
                // returns the position of that row.
                val findList =
                    limitedWelfareAdapter.data.filter { item -> item.url?.contains("choutixian") == true }
                if (findList.isNotEmpty()) {
                    countDownItemIndex = limitedWelfareAdapter.data.indexOf(findList[0])
                    // djs_time is in seconds. For example, 90 sets the label to formatSeconds(90)
                    // and runs the timer for 90000 ms.
                    val djsTime = findList[0].djs_time ?: 0
                    if (djsTime > 0) {
                        //开始倒计时
                        val adapter = limitedWelfareAdapter
                        if (countDownItemIndex != -1 && countDownItemIndex <= adapter.data.size) {
                            val item = adapter.data[countDownItemIndex]
                            item.btn_text = TimeFormatUtil.formatSeconds(djsTime.toLong())
                            startCountDown(djsTime * 1000L)
                        }
                    }
                }
            }

            else -> {}
        }
    }
}
