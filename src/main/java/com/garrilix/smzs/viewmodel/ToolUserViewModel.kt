/*
 * Fetches the user's info and publishes the whole response, status and message included, so the
 * page can tell a failure apart from the data.
 */
package com.garrilix.smzs.viewmodel

import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.smzs.ToolUserBean
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.HttpRequestHelper
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** The "my" page: the user and the menu from the server. */
class ToolUserViewModel : BaseViewModel() {
    val userResult = MutableLiveData<ApiResponse<ToolUserBean>?>()

    fun loadUserInfo() {
        HttpRequestHelper.getInstance(this).post<ToolUserBean>("user/info") { userResult.value = it }
    }
}
