/*
 * Posts the task requests and publishes the replies through LiveData. loadTasks passes on the
 * whole reply, status included, while takeTask shows failures as a toast and then posts only the
 * data, which may be null. taskCache is a plain map open to callers, keyed by tab type, with null
 * keys and values allowed.
 */
package com.garrilix.answer.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.qcjb.GameTaskBean
import com.garrilix.common.bean.qcjb.GameTaskResultBean
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** The answer page's tasks: the task list of each tab (cached per tab type) and task claiming. */
class AnswerHomeViewModel : BaseViewModel() {
    val taskCache: MutableMap<Int?, MutableList<GameTaskBean.Result.TaskItemBean>?> = HashMap()
    val taskListResult = MutableLiveData<ApiResponse<GameTaskBean.Result>>()
    val takeResult = MutableLiveData<GameTaskResultBean.Result?>()

    fun loadTasks(type: String) {
        HttpRequestHelper.getInstance(this).post<GameTaskBean.Result>("answer/tasks", mapOf("type" to type)) {
            taskListResult.value = it
        }
    }

    fun takeTask(id: String) {
        HttpRequestHelper.getInstance(this).post<GameTaskResultBean.Result>("answer/take_task", mapOf("id" to id)) {
            if (it.status == Status.ERROR) ToastHelper.showToast(it.msg)
            // Set on every reply, so observers also receive null when a take brings no data.
            takeResult.value = it.data
        }
    }
}
