/*
 * Requests the weather for a place and publishes its title and item list; mainValue, unit and
 * description hold the selected item's detail, which the weather binding shows.
 */
package com.garrilix.smzs.viewmodel

import androidx.lifecycle.MutableLiveData
import com.garrilix.common.model.scan.WeatherResultBean
import com.garrilix.common.network.HttpRequestHelper
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** The weather page: the items of a place and the detail of the selected one. */
class ToolWeatherResultViewModel : BaseViewModel() {
    val weatherList = MutableLiveData<List<WeatherResultBean.WeatherItem>>()
    val titleText = MutableLiveData<String?>()
    val mainValue = MutableLiveData<String>()
    val unit = MutableLiveData<String>()
    val description = MutableLiveData<String>()

    /** The weather at [lonLat] ("lon,lat") in district [adCode]. */
    fun requestWeather(lonLat: String, adCode: String) {
        HttpRequestHelper.getInstance(this).post<WeatherResultBean>("scan/weather", mapOf("lonLat" to lonLat, "adCode" to adCode)) { response ->
            val weather = response.data ?: return@post
            titleText.value = weather.title
            // An empty or missing list leaves weatherList as it was, even though the title was
            // just replaced.
            weather.list?.takeIf { it.isNotEmpty() }?.let { weatherList.value = it }
        }
    }
}
