/*
 * Shows the user profile screen: every onResume asks ToolUserViewModel for user info, and the
 * userResult observer fills the header and the item list and may show a full-screen interstitial.
 * List clicks go to Settings, About or a web page, chosen by the item's type and url.
 * fromScanRecord is set when the scan record entry is clicked and read on the next onResume, which
 * may show a second interstitial. A banner ad is placed once in initView unless ads are disabled.
 */
package com.garrilix.smzs.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.garrilix.ad.msdk.presenter.BannerAdPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.app.AppContextHolder
import com.garrilix.common.bean.smzs.ToolUserBean
import com.garrilix.common.decoration.LinearSpacingItemDecoration
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.Reloadable
import com.garrilix.common.network.Status
import com.garrilix.common.utils.DateUtil
import com.garrilix.common.webview.WebActivity
import com.garrilix.jxjb.ui.activity.ScanRecordActivity
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.scan_smzs.ui.fragment.SettingFragment
import com.garrilix.smzs.R
import com.garrilix.smzs.databinding.ToolFragmentUserBinding
import com.garrilix.smzs.ui.adapter.ToolUserAdapter
import com.garrilix.smzs.viewmodel.ToolUserViewModel
import com.garrilix.walk.home.activity.AboutActivity
import me.hgj.jetpackmvvm.ext.view.gone
import unnamed.AppConfigHolder
import unnamed.DensityUtil
import unnamed.StatusBarUtils
import unnamed.SpHelper
import unnamed.clickNoRepeat

@Route(path = "/b_scan_smzs/ToolUserFragment")
class ToolUserFragment : BaseDbFragment<ToolUserViewModel, ToolFragmentUserBinding>(), Reloadable {

    /**
     * Holds the last non-null data from userResult; a result without data leaves the old value in
     * place.
     */
    private var userBean: ToolUserBean? = null

    /**
     * Set just before ScanRecordActivity starts and cleared in the next onResume, so that ad check
     * runs once per visit.
     */
    private var fromScanRecord = false

    private val toolUserAdapter: ToolUserAdapter by lazy {
        ToolUserAdapter()
    }

    /**
     * Called from onResume and onRetry, so the observer below runs again on every resume.
     */
    private fun refreshData() {
        mViewModel.loadUserInfo()
    }

    private fun setupRecyclerView() {
        mDatabind.recyclerView.apply {
            layoutManager = LinearLayoutManager(lifecycleActivity)
            // Rows are split by a 0.5dp line in color_E8E8E8, inset 17dp from the start.
            val lineWidth = DensityUtil.dp2px(0.5f)
            val color = lifecycleActivity?.getColor(R.color.color_E8E8E8)!!
            val paddingStart = DensityUtil.dp2px(17)
            addItemDecoration(LinearSpacingItemDecoration(lineWidth, color, false, paddingStart))
            adapter = toolUserAdapter
        }
    }

    override fun initData() {
        mDatabind.proxy = this
    }

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        // The binding gets every result, loading and error included, before the dead-fragment
        // check. When data is null the observer returns before the status switch, so nothing else
        // runs.
        mViewModel.userResult.observe(this) {
            mDatabind.result = it
            if (isFragmentDead) return@observe
            userBean = it?.data ?: return@observe
            // Only SUCCESS updates the views. It stores zx_url, fills the header and list, and
            // shows ad 10010 when mtscjrsy_cqp_switch is 1 and either DateUtil.isMarkedToday(64)
            // is false or KEY_MINE_PAGE is empty. Once KEY_MINE_PAGE holds any date, only
            // isMarkedToday(64) decides.
            when (it?.status) {
                Status.SUCCESS -> {
                    // A missing zx_url is stored as an empty string, so any older value under this
                    // key is overwritten.
                    SpHelper.putString("注销", userBean?.zx_url ?: "")

                    mDatabind.userPic = userBean?.user_pic
                    mDatabind.tvId.text = "ID：${userBean?.user_id}"
                    mDatabind.tvName.text = userBean?.user_name

                    toolUserAdapter.setList(userBean?.list_two)

                    //显示全屏插屏广告
                    if (AppConfigHolder.appConfig.mtscjrsy_cqp_switch == 1 && (!DateUtil.isMarkedToday(64)
                        || TextUtils.isEmpty(
                            SpHelper.getString(
                                "KEY_MINE_PAGE",
                                ""
                            )
                        )
                    )) {
                        //展示全屏插屏广告
                        showInterstitialAd(10010)
                        // Reached when the switch is on and the date stored under KEY_MINE_PAGE
                        // is not today (or was never stored). Storing the date keeps it to once a day.
                        SpHelper.putString("KEY_MINE_PAGE", DateUtil.getCurrentDate())
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Sets up the list, click handlers and transparent status bar, then requests the banner once
     * per view creation.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.titleBar.root.setBackgroundColor(Color.WHITE)
        setupRecyclerView()
        initEvent()
        initStatusBar()
        //展示banner
        showBannerAd()
    }

    override fun layoutId(): Int {
        return R.layout.tool_fragment_user
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared whether or not ad 10011 was shown, so a later resume without a new
        // click shows nothing.
        if (fromScanRecord) {
            if (AppConfigHolder.appConfig.smjlyfh_cqp_switch == 1) {
                //展示全屏广告
                showInterstitialAd(10011)
            }
            fromScanRecord = false
        }
        StatusBarUtils.setLightMode(lifecycleActivity)
        refreshData()
    }

    override fun onRetry() {
        refreshData()
    }

    private fun initEvent() {
        // Items are routed by type: 1 opens SettingFragment in a host activity and 3 opens
        // AboutActivity. Any other type, null included, uses the item's url. For example, type 2
        // with a url opens WebActivity with web_url and web_title, while an empty url only shows a
        // toast.
        toolUserAdapter.setOnItemClickListener { _, _, position ->
            val type = toolUserAdapter.getItem(position).type
            if (type != null && type == 1) {
                //设置
                BaseReplaceFragmentActivity.start(SettingFragment(), lifecycleActivity)
                return@setOnItemClickListener
            }
            if (type != null && type == 3) {
                //关于我们
                startActivity(Intent(context, AboutActivity::class.java))
                return@setOnItemClickListener
            }
            val url = toolUserAdapter.getItem(position).url
            if (TextUtils.isEmpty(url)) {
                ToastHelper
                    .showToast(message = "暂无链接")
                return@setOnItemClickListener
            }
            //跳转
            val intent = Intent(context, WebActivity::class.java).putExtras(
                bundleOf(
                    "web_url" to url,
                    "web_title" to toolUserAdapter.getItem(position).title
                )
            )
            startActivity(intent)
        }
        mDatabind.stvScanRecord.clickNoRepeat {
            // Set before startActivity so it is already true when this fragment resumes after the
            // user comes back.
            fromScanRecord = true

            val intent = Intent(context, ScanRecordActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * 控制广告的显示和关闭
     */
    private fun showBannerAd() {
        if (isFragmentDead) return
        // When ads are disabled the container is hidden; otherwise the shared presenter fills
        // flAdContainer.
        if (AppContextHolder.isAdDisabled()) {
            mDatabind.flAdContainer.gone()
        } else {
            val presenter = BannerAdPresenter.getInstance(mActivity)
            presenter.setAdParams(false, "我的页面信息流", "")
            presenter.showAd(mActivity, mDatabind.flAdContainer)
        }
    }


    /** 展示全屏插屏广告 */
    private fun showInterstitialAd(adId: Int) {
        // Guards against showing an ad after the fragment is no longer alive, since this can be
        // reached from the observer and onResume.
        if (isFragmentDead) return
        //展示全屏广告
        InterFullSinglePresenter.getInstance(mActivity).show(adId, mActivity)
    }

    private fun initStatusBar() {
        StatusBarUtils.setTransparent(lifecycleActivity)
    }
}
