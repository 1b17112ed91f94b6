/*
 * Shows a settings screen: it asks SettingViewModel for a SettingBean, lists its items in a
 * RecyclerView and routes each tap by the item's numeric type. initView sets up the status bar,
 * the list and the click handlers. initData binds clicks, initialises the view model with a
 * context and starts the first load. The settingResult observer fills the adapter, and the
 * updateContent observer later rewrites the text of the type 7 row. onRetry, from Reloadable,
 * simply repeats the load.
 */
package com.garrilix.scan_smzs.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.garrilix.common.bean.smzs.SettingBean
import com.garrilix.common.decoration.LinearSpacingItemDecoration
import com.garrilix.common.destroy.LogOutFragment
import com.garrilix.common.destroy.RecallAuthDialog
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.Reloadable
import com.garrilix.common.network.Status
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.scan_smzs.ui.adapter.SettingAdapter
import com.garrilix.scan_smzs.viewmodel.SettingViewModel
import com.garrilix.walk.R
import com.garrilix.walk.databinding.FragmentSettingBinding
import com.garrilix.walk.home.activity.AboutActivity
import unnamed.DensityUtil
import unnamed.StatusBarUtils
import unnamed.clickNoRepeat
import unnamed.setViewHeight
import unnamed.EventReporter

class SettingFragment : BaseDbFragment<SettingViewModel, FragmentSettingBinding>(), Reloadable {

    private val settingAdapter: SettingAdapter by lazy {
        SettingAdapter()
    }

    /**
     * Last non-null payload received; handleSettingResult assigns it even when the status is not
     * SUCCESS, but the adapter only gets its list on SUCCESS.
     */
    private var settingBean: SettingBean? = null

    override fun layoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, not only when the view is first created.
        StatusBarUtils.setLightMode(this.lifecycleActivity)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBar()
        initRecyclerView()
        initEvent()
    }

    override fun initData() {
        mDatabind.setClick(this)
        mViewModel.init(requireContext())
        requestData()
    }

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        mViewModel.settingResult().observe(this) { response -> handleSettingResult(response) }

        mViewModel.updateContent().observe(this) { content -> updateItemContent(content) }
    }

    private fun requestData() {
        mViewModel.loadSettings()
    }

    private fun initRecyclerView() {
        mDatabind.recyclerView.layoutManager = LinearLayoutManager(lifecycleActivity)
        // With no animator, the notifyItemChanged call in updateItemContent redraws the row
        // without a change animation.
        mDatabind.recyclerView.itemAnimator = null

        val dividerSize = DensityUtil.dp2px(0.5f)
        val dividerColor = mDatabind.recyclerView.resources.getColor(R.color.color_E8E8E8)
        mDatabind.recyclerView.addItemDecoration(LinearSpacingItemDecoration(h = dividerSize, vColor = dividerColor, addHeadFootDivide = false))

        mDatabind.recyclerView.adapter = settingAdapter
    }

    private fun initEvent() {
        settingAdapter.setOnItemClickListener { _, _, position ->
            val item = settingAdapter.getItem(position)
            // Types 3, 8, 6 and 7 have fixed actions; every other type opens item.url in
            // WebViewActivity.
            when (item.type) {
                3 -> startActivity(Intent(context, AboutActivity::class.java))
                8 -> RecallAuthDialog.show(requireContext())
                6 -> BaseReplaceFragmentActivity.start(LogOutFragment(), lifecycleActivity)
                7 -> {
                    // clearCache runs only while the fragment is attached to an activity;
                    // otherwise the tap does nothing.
                    lifecycleActivity?.run {
                        mViewModel.clearCache(this)
                    }
                }
                else -> {
                    // TextUtils.isEmpty is true for both null and "", so either shows the toast
                    // instead of opening a page.
                    if (TextUtils.isEmpty(item.url)) {
                        ToastHelper.showToast("暂无链接")
                    } else {
                        val intent = Intent(context, WebViewActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("Url", item.url)
                        bundle.putString("Task", "H5")
                        bundle.putString("Title", item.title)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
            }
        }
        mDatabind.TitleBar.leftView.clickNoRepeat {
            lifecycleActivity?.finish()
        }
    }

    private fun initStatusBar() {
        StatusBarUtils.setTransparent(lifecycleActivity)
        // Gives the spacer view the status bar's height so that content starts below the
        // transparent bar.
        mDatabind.flTranslucent.setViewHeight(StatusBarUtils.getStatusBarHeight(lifecycleActivity))
    }

    private fun handleSettingResult(apiResponse: ApiResponse<SettingBean>?) {
        // Assigned before any check, so the binding receives every response, including null ones
        // and failures.
        mDatabind.result = apiResponse

        if (isFragmentDead) return

        // Null data leaves both settingBean and the adapter unchanged.
        apiResponse?.data?.let { settingBeanResponse ->
            this.settingBean = settingBeanResponse
            when (apiResponse.status) {
                Status.SUCCESS -> {
                    // type 6 is the account cancellation entry, type 7 the cache size entry
                    settingBean?.let { set ->
                        set.list_set?.forEachIndexed { index, item ->
                            if (item.type == 6) {
                                // Replaces whatever content the server sent with fixed text; the
                                // edit is made in the list before setNewData hands it to the
                                // adapter.
                                settingBean?.list_set?.get(index)?.content = "注销后无法恢复"
                                // A null url is reported as an empty string.
                                EventReporter.report("注销", item.url ?: "")
                            } else if (item.type == 7) {
                                // Each type 7 row starts at "0MB" until updateItemContent writes
                                // new text into it.
                                settingBean?.list_set?.get(index)?.content = "0MB"
                            }
                        }
                    }
                    settingAdapter.setNewData(settingBean?.list_set)
                }
                else -> {}
            }
        }
    }

    /**
     * Collects every type 7 item but patches only the first one. For example, with rows of types
     * [3, 7, 6] the row at index 1 gets the new content and only that position is redrawn. If
     * there is no type 7 row, nothing happens.
     */
    private fun updateItemContent(content: String) {
        if (isFragmentDead) return
        val list = mutableListOf<SettingBean.MineItem>()
        settingAdapter.data.forEach { item ->
            if (item.type == 7) {
                list.add(item)
            }
        }
        if (list.isNotEmpty()) {
            val index = settingAdapter.data.indexOf(list[0])
            settingAdapter.data[index].content = content
            settingAdapter.notifyItemChanged(index)
        }
    }

    override fun onRetry() {
        requestData()
    }

}
