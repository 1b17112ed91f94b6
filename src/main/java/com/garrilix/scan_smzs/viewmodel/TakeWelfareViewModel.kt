/*
 * Requests the welfare page data and publishes each answer through welfareResult.
 */
package com.garrilix.scan_smzs.viewmodel

import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.smzs.TakeWelfareBean
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.HttpRequestHelper
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.UserInfoManager

/** The welfare page: its data from the server, and the user's id, avatar and banner it shows. */
class TakeWelfareViewModel : BaseViewModel() {
    val welfareResult = MutableLiveData<ApiResponse<TakeWelfareBean?>?>()
    val uidLiveData = MutableLiveData<String?>()
    val bannerImgLiveData = MutableLiveData<String?>()
    val userHeadLiveData = MutableLiveData<String?>()

    fun requestWelfare() {
        HttpRequestHelper.getInstance(this).post<TakeWelfareBean?>("welfare/data") { response ->
            response.data?.user_data?.let { UserInfoManager.instance.userData = it }
            welfareResult.value = response
        }
    }
}
