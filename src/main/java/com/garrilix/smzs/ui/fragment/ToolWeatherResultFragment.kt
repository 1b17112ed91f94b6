/*
 * Shows a weather scan result as a three-column grid of weather items plus a detail area for the
 * selected item. The view model's weather list drives everything: the observer marks the first
 * item selected, widens the first type-7 item to a full row and fills the adapter. Tapping an item
 * moves the selection and calls updateDetail, which writes the item's figures into the view
 * model's mainValue, unit and description. Each item type except type 1 can show an interstitial
 * ad, and each type does so at most once per fragment instance.
 */
package com.garrilix.smzs.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.garrilix.ad.msdk.presenter.BannerAdPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.model.scan.WeatherResultBean.WeatherItem
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.common.app.AppContextHolder
import com.garrilix.mvvm.ext.linear
import com.garrilix.smzs.ui.adapter.ToolWeatherResultAdapter
import com.garrilix.smzs.viewmodel.ToolWeatherResultViewModel
import com.garrilix.tool.scan.databinding.ToolFragmentWeatherResultBinding

class ToolWeatherResultFragment : BaseDbFragment<ToolWeatherResultViewModel, ToolFragmentWeatherResultBinding>() {

    private val weatherResultAdapter: ToolWeatherResultAdapter by lazy { ToolWeatherResultAdapter() }
    private var recordId = ""
    private var cityName = ""
    private var lonLat = ""
    private var adCode = ""
    /**
     * Types that have already shown an interstitial. The list lives only in memory, so a new
     * fragment instance starts with it empty.
     */
    private val shownAdTypes = mutableListOf<Int>()

    companion object {
        // Only city, coordinates and area code are passed, so RECORD_ID is never set and recordId
        // stays empty for fragments built here.
        fun newInstance(cityName: String, lonLat: String, adCode: String): ToolWeatherResultFragment {
            val fragment = ToolWeatherResultFragment()
            val args = Bundle().apply {
                putString("CITY_NAME", cityName)
                putString("LON_LAT", lonLat)
                putString("AD_CODE", adCode)
            }
            fragment.arguments = args
            return fragment
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerView() {
        mDatabind.rvResult.let { recyclerView ->
            recyclerView.linear(GridLayoutManager(context, 3), weatherResultAdapter, false)
        }
        // With three columns, a spanSize of 3 gives an item a whole row.
        weatherResultAdapter.setGridSpanSizeLookup { _, _, position ->
            weatherResultAdapter.data[position].spanSize
        }
        weatherResultAdapter.setOnItemClickListener { _, _, position ->
            // 取消之前选中的项，再选中点击的项
            for (i in weatherResultAdapter.data.indices) {
                if (weatherResultAdapter.data[i].isSelected) {
                    weatherResultAdapter.data[i].isSelected = false
                    break
                }
            }
            weatherResultAdapter.data[position].isSelected = true
            // Rebinds every row so that both the old and the new selection are redrawn.
            weatherResultAdapter.notifyDataSetChanged()
            updateDetail(weatherResultAdapter.data[position])
        }
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.weatherList.observe(viewLifecycleOwner) { weatherList ->
            weatherList[0].isSelected = true
            updateDetail(weatherList[0])
            for (index in weatherList.indices) {
                // Only the first type-7 item is widened. Any later ones keep their existing span.
                if (weatherList[index].type == 7) {
                    weatherList[index].spanSize = 3
                    break
                }
            }
            weatherResultAdapter.setList(weatherList)
            // The view model's title is used only when initData did not already set the city name
            // as the title.
            if (TextUtils.isEmpty(mDatabind.titleLayout.titleBar.title)) {
                mDatabind.titleLayout.titleBar.title = mViewModel.titleText.value
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.mViewModel = mViewModel
        mDatabind.click = BackClickListener()
        val arguments = arguments
        if (arguments != null) {
            recordId = arguments.getString("RECORD_ID", "")
            cityName = arguments.getString("CITY_NAME", "")
            lonLat = arguments.getString("LON_LAT", "")
            adCode = arguments.getString("AD_CODE", "")
        }
        mDatabind.titleLayout.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                lifecycleActivity?.finish()
            }
        })
        setupRecyclerView()
    }

    inner class BackClickListener {
        fun onBackClick() {
            lifecycleActivity?.finish()
        }
    }

    override fun initData() {
        // Weather is requested only when no record ID was passed in. The banner below is shown in
        // either case.
        if (TextUtils.isEmpty(recordId)) {
            // Skips the literal text "null" and the other sentinel city name, so that neither is
            // shown as the title.
            if (cityName != "null" && cityName != "未知") {
                mDatabind.titleLayout.titleBar.title = cityName
            }
            mViewModel.requestWeather(lonLat, adCode)
        }
        val bannerAdPresenter = BannerAdPresenter.getInstance(mActivity)
        bannerAdPresenter.setAdParams(false, "天气扫描结果页", "")
        bannerAdPresenter.showAd(mActivity, mDatabind.adContainer)

    }

    // 展示插屏广告并记录类型
    private fun showInterstitialAd(adId: Int, type: Int) {
        // Returns before recording the type, so an ad for that type can still be shown later if
        // ads are enabled again.
        if (AppContextHolder.isAdDisabled()) return
        if (type in shownAdTypes) return // 已经展示过该类型广告，直接返回

        shownAdTypes.add(type)  // 记录展示过的广告类型
        // 展示插屏广告
        InterFullSinglePresenter
            .getInstance(mActivity)
            .show(adId, mActivity)
    }

    /**
     * Types outside 1 to 7 leave the detail fields unchanged. Type 1 updates the detail without
     * showing an ad.
     */
    private fun updateDetail(bean: WeatherItem) {
        when (bean.type) {
            1 -> {
                mViewModel.mainValue.setValue(bean.value)
                mViewModel.unit.setValue(bean.unit)
                mViewModel.description.setValue("体感温度:" + bean.subValue + bean.unit)
            }
            2 -> {
                mViewModel.mainValue.setValue(bean.value)
                mViewModel.unit.setValue(bean.unit)
                mViewModel.description.setValue(bean.description)
                showInterstitialAd(10015, 2)
            }
            3 -> {
                // For this type the roles are swapped: subValue is the headline and value goes
                // into the description.
                mViewModel.mainValue.setValue(bean.subValue)
                mViewModel.unit.setValue("")
                mViewModel.description.setValue("相对湿度:" + bean.value)
                showInterstitialAd(10015, 3)
            }
            4 -> {
                mViewModel.mainValue.setValue(bean.subValue)
                mViewModel.unit.setValue("")
                mViewModel.description.setValue(bean.value)
                showInterstitialAd(10015, 4)
            }
            5 -> {
                mViewModel.mainValue.setValue(bean.value)
                mViewModel.unit.setValue("")
                mViewModel.description.setValue(bean.description)
                showInterstitialAd(10015, 5)
            }
            6 -> {
                if (TextUtils.isEmpty(bean.value))
                    mViewModel.mainValue.setValue("未知")
                else
                    mViewModel.mainValue.setValue((bean.value.toInt() / 1000).toString())
                mViewModel.unit.setValue("")
                mViewModel.description.setValue("能见度(KM/公里)")
                showInterstitialAd(10015, 6)
            }
            7 -> {
                mViewModel.mainValue.setValue(bean.value)
                mViewModel.unit.setValue("")
                mViewModel.description.setValue(bean.subValue)
                showInterstitialAd(10015, 7)
            }
        }
    }
}
