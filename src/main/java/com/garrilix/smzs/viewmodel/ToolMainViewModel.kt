/*
 * Drives the tool scan main screen: it fetches page data and free-use counts over HTTP, publishes
 * them through LiveData, and decides for each item whether an ad-unlock prompt should show. Unlock
 * state lives in SpHelper preferences keyed by item id, by "new_free_num" and by
 * "is_unlock_ad_type_3", so the ad callbacks, the EventBus handlers and shouldShowAdUnlock all
 * share those keys. Closing a full-screen ad, or a skip or continue event, ends in either
 * requestHomeFreeUnlock or markType3Unlocked. The instance registers with EventBus on creation,
 * and unregisters and cancels its timer in onCleared.
 */
package com.garrilix.smzs.viewmodel

import android.app.Activity
import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.garrilix.ad.msdk.presenter.FullScreenPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.ad.msdk.presenter.SingleAdPresenter
import com.garrilix.common.app.appViewModel
import com.garrilix.common.event.AdSkipEvent
import com.garrilix.common.event.ContinueEvent
import com.garrilix.common.event.HomeEventCodes
import com.garrilix.common.event.ScanSuccessEvent
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.FreeUnlockResult
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdStateListener
import unnamed.ResultCallback
import unnamed.SpHelper
import com.garrilix.common.utils.TimeFormatUtil

class ToolMainViewModel : BaseViewModel() {
    /**
     * Must be set before an ad flow completes, because updateAdFinishState builds its keys from
     * this item's id and dereferences its freeNum whenever type is not 1.
     */
    var currentItem: ToolScanMainModel.Result.Type.MyList? = null
    val titleLive = MutableLiveData<String>()
    val scanResultLive = MutableLiveData<ToolScanMainModel.Result>()
    val listLive = MutableLiveData<List<ToolScanMainModel.Result.Type.MyList>>()
    private var fullScreenPresenter: FullScreenPresenter? = null
    private var unlockAdPresenter: SingleAdPresenter? = null
    val sectionsLive = MutableLiveData<List<ToolScanMainModel.Result.Section>>()
    val typeLive = MutableLiveData<ToolScanMainModel.Result.Type>()
    val subtitleLive = MutableLiveData<String>()
    val homeFreeInfoLive = MutableLiveData<FreeUnlockResult>()
    val freeNumLive = MutableLiveData<Int>()
    val refreshLive = MutableLiveData<Boolean>()

    val hasMoreLive = MutableLiveData<Boolean>()
    val buttonTextLive = MutableLiveData<String>()
    val showButtonLive = MutableLiveData<Boolean>()

    /**
     * Only startCountdown replaces this timer; callers can read it but not assign it.
     */
    var countDownTimer: CountDownTimer? = null
        private set

    // 倒计时剩余秒数
    val countdownLive = MutableLiveData<Long>()

    // 倒计时显示
    val countdownTextLive = MutableLiveData<String>()

    init {

        // EventBus throws if the same subscriber registers twice, so the check keeps creation
        // idempotent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 更新广告领取次数的状态
     */
    private fun updateAdFinishState() {
        // Type 1 marks the item as finished for today; any other type clears that flag and stores
        // freeNum under the bare id key, which shouldShowAdUnlock reads as free_num, so freeNum 3
        // hides the prompt for that item.
        if (currentItem?.type == 1) {
            SpHelper.putBoolean("${currentItem?.id}_ad_finish_today", true)
        } else {
            SpHelper.putBoolean("${currentItem?.id}_ad_finish_today", false)
            SpHelper.putInt("${currentItem?.id}", currentItem?.freeNum!!)
        }
    }


    /**
     * 主页广告解锁免费次数后解锁次数
     */
    private fun requestHomeFreeUnlock() {
        // The info request runs only inside the unlock callback, so the count it fetches already
        // reflects the unlock.
        HttpRequestHelper.getInstance(this).requestFreeUnlock(ResultCallback<Any?> {
            HttpRequestHelper.getInstance(this@ToolMainViewModel)
                .requestFreeInfo(ResultCallback<FreeUnlockResult?> { result ->
                    SpHelper.putInt("new_free_num", result?.freeNum ?: return@ResultCallback)
                    freeNumLive.value = result?.freeNum
                    homeFreeInfoLive.value = result
                })
        })
    }

    /**
     * 3级广告：解锁查看权限
     */
    private fun markType3Unlocked() {
        // The finish state is recorded whatever the item's adType is.
        updateAdFinishState()
        // The demotion from 3 to 2 is applied to currentItem, to every entry of listLive and to a
        // persistent flag, so later calls to showVideoAd and shouldShowAdUnlock also treat type 3
        // as type 2.
        if (currentItem?.adType == 3) {
            currentItem?.adType = 2
            SpHelper.putBoolean("is_unlock_ad_type_3", true)
            listLive.value?.forEach {
                if (it.adType == 3) {
                    it.adType = 2
                }
            }
        }

    }

    /**
     * 处理主页免费下一个类型广告 跳过的通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdSkipEvent(event: AdSkipEvent) {
        var code = event.code
        // Skip and continue events take identical paths, so a skipped ad still grants the unlock.
        if (code == HomeEventCodes.FREE_UNLOCK) {//免费解锁跳过
            requestHomeFreeUnlock()
        } else if (code == HomeEventCodes.TYPE3_UNLOCK) {//3级广告跳过
            markType3Unlocked()
            refreshLive.value = true
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling stops ticks from posting to LiveData after clearing; unregistering balances
        // the register call in init.
        countDownTimer?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 处理主页免费下一个类型广告 继续的通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinueEvent(continueEvent: ContinueEvent?) {
        val code = continueEvent?.code
        if (code == HomeEventCodes.FREE_UNLOCK) {
            requestHomeFreeUnlock()
        } else if (code == HomeEventCodes.TYPE3_UNLOCK) {
            markType3Unlocked()
            refreshLive.value = true
        }
    }

    /**
     * 处理扫码成功通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanSuccessEvent(scanSuccessEvent: ScanSuccessEvent?) {
        // The local count is decremented and clamped at zero, so 2 becomes 1 and 0 stays 0;
        // requestHomeFreeInfo then overwrites it if the server returns a count.
        var numFree = SpHelper.getInt("new_free_num", 0)
        numFree -= 1
        if (numFree < 0) {
            numFree = 0
        }
        SpHelper.putInt("new_free_num", numFree)
        requestHomeFreeInfo()
    }

    /**
     * 看广告解锁免费次数
     */
    fun showVideoAd(activity: Activity, adId: Int, requestedType: Int) {
        Log.e("ToolMainTag", "videoType:$requestedType")
        Log.e("ToolMainTag", "is_un_lock_type3:${SpHelper.getBoolean("is_unlock_ad_type_3", false)}")
        // 如果解锁过 3 级，这里强行改为全屏模式，不加载 3 级广告
        val resultVideoType = if (requestedType == 3 && SpHelper.getBoolean(
                "is_unlock_ad_type_3", false
            )
        ) {
            2
        } else {
            requestedType
        }
        Log.e("ToolMainTag", "resultVideoType:$resultVideoType")
        // After the type-3 override, a request for type 3 with the flag set becomes 2. The adId
        // doubles as the event code: FREE_UNLOCK requests free unlock on close, and any other id
        // performs the type-3 unlock.
        if (resultVideoType == 2) {
            fullScreenPresenter = FullScreenPresenter.getInstance(activity)
            fullScreenPresenter?.show(adId, object : AdStateListener {
                override fun onAdShow() {

                }

                override fun onAdClose() {
                    // 关闭广告后，对应类型广告领取次数
                    if (adId == HomeEventCodes.FREE_UNLOCK) {//免费解锁
                        requestHomeFreeUnlock()
                    } else {//三级广告解锁

                        markType3Unlocked()
                        refreshLive.value = true
                    }
                }

                override fun onAdFailed() {

                }
            }, activity)
        } else {//非全屏广告
            // The presenter is reused across calls. Its listener is cleared, so this path triggers
            // no unlock or refresh from this view model.
            if (unlockAdPresenter == null) {
                this.unlockAdPresenter = SingleAdPresenter.getInstance(activity)
            }
            unlockAdPresenter?.loadAd(adId, "", "")
            unlockAdPresenter?.adListener = null
            unlockAdPresenter?.show(5000, activity)
        }
    }

    //插屏广告
    fun showInterstitialAd(activity: Activity, adId: Int) {
        InterFullSinglePresenter.getInstance(activity)
            .show(adId, activity)
    }

    /**
     * 是否展示看广告解锁 布局
     */
    fun shouldShowAdUnlock(itemData: ToolScanMainModel.Result.Type.MyList): Boolean {
        // This mutates the passed item as a side effect, demoting it to type 2 once any type-3
        // unlock has happened.
        if (SpHelper.getBoolean("is_unlock_ad_type_3", false)) {
            itemData.adType = 2
        }
        //今日三级广告是否解锁
        val isLocked = SpHelper.getBoolean("${itemData.id}_ad_finish_today", false)
        val free_num = SpHelper.getInt("${itemData.id}", 0)
        val new_free_num = SpHelper.getInt("new_free_num", 0)
        // The prompt is hidden if the item finished today, the global free count is positive, or
        // its own count is nonzero. For example, with all three at their defaults and adType 3, it
        // returns true.
        if (isLocked || new_free_num > 0 || free_num != 0) {
            return false
        }
        return itemData.adType != 0
    }

    /**
     * 倒计时
     */
    fun startCountdown(countDownTime: Int) {
        // Cancelling first ensures only one timer posts values at a time.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(countDownTime * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors, so 59999 ms shows as 59 seconds.
                val totalSeconds = millisUntilFinished / 1000
                // 格式化时间
                val countFormatTime = TimeFormatUtil.formatSeconds(totalSeconds)
                countdownLive.value = totalSeconds
                countdownTextLive.value = countFormatTime
            }

            override fun onFinish() {
                countDownTimer?.cancel()
                // The text "-1" marks completion for observers; countdownLive keeps the last
                // tick's value.
                countdownTextLive.value = "-1"
            }
        }
        countDownTimer?.start()
    }

    /**
     * 页面数据请求
     */
    fun requestMainData() {
        HttpRequestHelper.getInstance(this).getMainData(ResultCallback<ToolScanMainModel.Result?> { data ->
            if (data != null) {
                //获取第一个分类的item
                if (!data.types.isEmpty()) {
                    // Only the first type's list is shown, and scanResultLive is set only when
                    // types is non-empty.
                    val firstType = data.types[0]
                    listLive.value = firstType.list
                    scanResultLive.value = data
                    val listCopy =
                        mutableListOf<ToolScanMainModel.Result.Type.MyList>()
                    listCopy.addAll(firstType.list)
                    // typeLive wraps a new list holding the same item objects, so adType changes
                    // made by markType3Unlocked on listLive items also show through typeLive and
                    // the shared appViewModel.typeLive.
                    typeLive.value = ToolScanMainModel.Result.Type(listCopy)
                    appViewModel.typeLive.value = typeLive.value
                }
                sectionsLive.value = data.sections
                // A null title becomes an empty string; subtitle and button text pass through as
                // they are.
                titleLive.value = data.title ?: ""
                subtitleLive.value = data.subtitle
                // Only the value 1 maps to true; any other value, including null, gives false.
                hasMoreLive.value = data.hasMore == 1
                buttonTextLive.value = data.buttonText
                showButtonLive.value = data.showButton == 1
            }
        })

    }

    /**
     * Unlike requestHomeFreeUnlock, this updates only the stored count and homeFreeInfoLive, not
     * freeNumLive, and a null result or null freeNum changes nothing.
     */
    fun requestHomeFreeInfo() {
        //免费次数查询接口
        HttpRequestHelper.getInstance(this).requestFreeInfo(ResultCallback<FreeUnlockResult?> { result ->
            SpHelper.putInt("new_free_num", result?.freeNum ?: return@ResultCallback)

            homeFreeInfoLive.value = result
        })
    }
}
