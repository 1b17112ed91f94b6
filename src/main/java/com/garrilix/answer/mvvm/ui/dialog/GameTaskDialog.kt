/*
 * Shows a bottom sheet listing tasks in two tabs, type 1 and type 2. Loading goes through the view
 * model: getData asks for the current tab, and the answer arrives asynchronously through
 * taskListResult into handleTaskList. That method fills the adapter and stores the list in
 * mVm.taskCache keyed by tab, so tab switches can reuse it. Tapping a row's button either
 * dismisses the sheet and calls a navigation listener, or claims a reward through takeTask. The
 * claim result comes back via takeResult and marks the row as taken in both the adapter and the
 * cache.
 */
package com.garrilix.answer.mvvm.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.garrilix.answer.R
import com.garrilix.answer.databinding.DialogGameTaskBinding
import com.garrilix.answer.mvvm.ui.adapter.GameTaskAdapter
import com.garrilix.answer.mvvm.viewmodel.AnswerHomeViewModel
import com.garrilix.common.app.AppContextHolder
import com.garrilix.common.bean.qcjb.GameTaskBean
import com.garrilix.common.bean.qcjb.GameTaskResultBean
import com.garrilix.common.decoration.LinearSpacingItemDecoration
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.Reloadable
import com.garrilix.common.network.Status
import com.garrilix.common.utils.ClickThrottle
import com.lxj.xpopup.core.BottomPopupView
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import unnamed.EventReporter
import unnamed.DensityUtil

/**
 * 任务列表弹窗，分两个 tab
 */
@SuppressLint("ViewConstructor")
class GameTaskDialog(
    mContext: Context,
    private val mVm: AnswerHomeViewModel,
    private val goAnswerListener: () -> Unit, //去答题
    private val goAnswerWithdraw: () -> Unit, //去提现
    private val takeSuccessListener: (Boolean) -> Unit,//领取成功，参数为是否已无可领取的任务
    private val goSignInListener: () -> Unit,//签到
) : BottomPopupView(mContext), Reloadable {

    override fun getImplLayoutId(): Int = R.layout.dialog_game_task

    private var binding: DialogGameTaskBinding? = null
    /**
     * The adapter is kept for the dialog's lifetime, so its rows survive dismiss and re-show, and
     * onShow can inspect them.
     */
    private val gameTaskAdapter by lazy {
        GameTaskAdapter()
    }

    /**
     * These flags are set in onShow when the other tab's cached list still has status 0 items.
     * switchTab clears both at once.
     */
    private var needReloadTab1 = false          // tab 1 需要刷新
    private var needReloadTab2 = false          // tab 2 需要刷新

    //点击领取的任务项
    private var selectedTask: GameTaskBean.Result.TaskItemBean? = null
    //点击领取的任务项的下标
    private var selectedPosition = -1

    /**
     * The tab of the claimed row, used as the taskCache key when the result arrives.
     */
    private var selectedType: Int? = null

    //是否需要重新获取任务列表
    private var needsRefresh = true

    /**
     * Bound through binding.reloadable, so a retry reloads whichever tab is current.
     */
    override fun onRetry() = getData()

    override fun onCreate() {
        super.onCreate()
        binding = DataBindingUtil.bind(popupImplView)
        binding?.reloadable = this
        // Starting on tab 1 means the first getData loads that tab.
        binding?.type = 1
        binding?.viewModel = mVm
        binding?.clickProxy = GameTaskClickProxy()

        binding?.refreshLayout?.setOnRefreshListener {
            reloadOnRefresh(binding!!)
        }
        setupRecyclerView()
        // Observers must exist before getData, because results come back only through the view
        // model's LiveData.
        observeViewModel()
        getData()
    }

    override fun onShow() {
        super.onShow()
        // 存在未完成的任务时，重新获取任务列表来确保最新
        if (gameTaskAdapter.data.any { it.status == 0 }) {
            // Any row still at status 0 forces a reload on every show, since its progress may have
            // changed while the sheet was hidden.
            needsRefresh = true
        }
        if (needsRefresh) {
            needsRefresh = false
            getData()
        }

        //检测另一个tab是否有未完成的任务
       val  tab = if (binding?.type == 1) 2 else 1
        if(mVm.taskCache.isNotEmpty()){
            // A tab with no cache entry counts as having nothing pending.
            val hasAvailableTasks = mVm.taskCache[tab]?.any { it.status == 0 } ?: false
            if (hasAvailableTasks) {
                if (tab == 1) {
                    needReloadTab1 = true
                } else {
                    needReloadTab2 = true
                }
            }
        }

    }

    private fun getData() {
        mVm.loadTasks(binding?.type.toString())
    }

    private fun setupRecyclerView() {
        binding?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(LinearSpacingItemDecoration(DensityUtil.dp2px(8), 0, false))
            adapter = gameTaskAdapter
        }
        gameTaskAdapter.addChildClickViewIds(R.id.stv_btn)
        gameTaskAdapter.setOnItemChildClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
    }

    inner class GameTaskClickProxy {
        fun onTabOneClick() {
            switchTab(1)
        }

        fun onTabTwoClick() {
            switchTab(2)
        }
    }

    private fun switchTab(newType: Int) {
        // Tapping the current tab does nothing.
        if (binding?.type == newType) return
        binding?.type = newType

        // When a flag is set, the cache is bypassed and the tab is fetched again. Clearing both
        // flags means the other tab uses its cache until onShow marks it again.
        if ((newType == 1 && needReloadTab1) || (newType == 2 && needReloadTab2)) {
            needReloadTab1 = false
            needReloadTab2 = false
            getData()
            return
        }

        // 优先走缓存
        mVm.taskCache[newType]?.takeIf { it.isNotEmpty() }?.let {
            // A cached list is pushed through taskListResult as a success, so it takes the same
            // handleTaskList path as a network response.
            mVm.taskListResult.value = ApiResponse.success(
                GameTaskBean.Result(it)
            )
            return
        }
        //提前隐藏列表
        binding?.recyclerView?.gone()
        getData()
    }

    private fun observeViewModel() {
        mVm.taskListResult.observe(this) { handleTaskList(it) }
        mVm.takeResult.observe(this) { handleTakeResult(it) }
    }

    private fun reloadOnRefresh(binding: DialogGameTaskBinding) {
        getData()
        // The spinner is stopped after 4 seconds even if no response arrives; handleTaskList
        // clears it sooner when one does.
        binding.root.postDelayed({
            stopRefreshing(binding)
        }, 4000L)
    }

    private fun onItemClick(
        adapter: BaseQuickAdapter<*, *>, view: View, position: Int,
    ) {
        if (!ClickThrottle.check()) return
        val item = gameTaskAdapter.getItem(position)
        if (view.id == R.id.stv_btn) {
            // Status 0 means the task still has to be done, and 1 means the reward can be claimed;
            // any other status, such as the 2 set after claiming, does nothing.
            when (item.status) {
                0 -> {
                    // Task types not listed here leave the sheet open and do nothing.
                    when (item.type) {
                        1 -> {//签到
                            dismiss()
                            // After signing in elsewhere, the list is reloaded the next time onShow
                            // runs.
                            needsRefresh = true
                            goSignInListener()
                        }
                        2 -> {//答题
                            dismiss()
                            goAnswerListener()
                        }
                        8 -> { //去提现
                            dismiss()
                            goAnswerWithdraw()
                        }
                        // Types 4 and 7 go to answering, the same as type 2.
                        4, 7 -> {
                            dismiss()
                            goAnswerListener()
                        }
                    }
                }

                1 -> {
                    // The claim result arrives asynchronously, so handleTakeResult uses the stored
                    // item, position and tab. A second claim before the result arrives overwrites them.
                    selectedTask = gameTaskAdapter.getItem(position)
                    selectedPosition = position
                    selectedType = binding?.type
                    //领取任务奖励
                    EventReporter.report(AppContextHolder.instance, "cgtasklist_dlqbutton_click")
                    mVm.takeTask(selectedTask?.id.toString())
                }
            }
        }
    }

    private fun handleTaskList(response: ApiResponse<*>) {
        binding?.also {
            // The spinner is cleared and the response is bound for every status, so the layout can
            // show loading, error or empty states.
            it.refreshLayout.isRefreshing = false
            it.response = response
        }
        when (response.status) {
            Status.SUCCESS -> {
                binding?.recyclerView?.visible()
                val result = response.data as GameTaskBean.Result?
                mVm.taskCache[binding?.type] = result?.taskList
                gameTaskAdapter.setList(result?.taskList)
            }

            // On an empty result the cached rows are shown instead; with no cache the list keeps
            // its current visibility.
            Status.EMPTY -> {
                val map = mVm.taskCache
                val key = binding?.type
                if (!map[key].isNullOrEmpty()) {
                    gameTaskAdapter.setList(map[key])
                    binding?.recyclerView?.visible()
                }
            }

            else -> {}
        }
    }

    private fun stopRefreshing(binding: DialogGameTaskBinding) {
        binding.refreshLayout.isRefreshing = false
    }

    private fun handleTakeResult(result: GameTaskResultBean.Result?) {
        // A null result is ignored, including the null this method itself posts below.
        result ?: return
        selectedTask?.status = 2
        // This relies on the cached list having the same order as the adapter data. It lets a
        // later cache hit show the reward as taken; the row is replaced only while its tab is shown.
        mVm.taskCache[selectedType]?.get(selectedPosition)?.status = 2
        if (binding?.type == selectedType) gameTaskAdapter.setData(selectedPosition, selectedTask!!)
        // The value is cleared so the same claim is not handled again if it is delivered a second
        // time.
        mVm.takeResult.value = null
        ToastHelper.showToast("恭喜您领了${result.red}元")
        // Only the shown tab's rows are checked. If any are still claimable the sheet stays open
        // and the listener gets false; otherwise it closes and gets true.
        if (gameTaskAdapter.data.filter { it.status == 1 }.isNotEmpty()) {
            takeSuccessListener.invoke(false)
        } else {
            dismiss()
            takeSuccessListener.invoke(true)
        }
    }
}
