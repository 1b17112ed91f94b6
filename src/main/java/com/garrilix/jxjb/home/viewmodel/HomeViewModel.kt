/*
 * Drives the home page by fetching home sections, free-use info and sign-in data through
 * HttpRequestHelper and publishing each result as LiveData for the page to observe. It registers
 * on EventBus at creation, so a ContinueEvent or ScanSuccessEvent posted elsewhere triggers a
 * free-unlock request, sets the unlock flag or refreshes free info, all on the main thread. A
 * CountDownTimer publishes the remaining time, and showAd plays a full-screen ad, whose close
 * marks the unlock, or a single ad. onCleared unregisters from EventBus and stops the timer.
 */
package com.garrilix.jxjb.home.viewmodel

import android.app.Activity
import android.os.CountDownTimer
import android.text.Html

import androidx.lifecycle.MutableLiveData

import com.garrilix.ad.msdk.presenter.FullScreenPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.ad.msdk.presenter.SingleAdPresenter
import com.garrilix.common.FreeUnlockResult
import com.garrilix.common.bean.HomeInfoBean
import com.garrilix.common.bean.HomeItemBean
import com.garrilix.common.bean.SignInfoBean
import com.garrilix.common.bean.xyjb.NewerSevenSignInBean
import com.garrilix.common.event.ContinueEvent
import com.garrilix.common.event.HomeEventCodes
import com.garrilix.common.event.ScanSuccessEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.common.network.HttpRequestHelper

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AdStateListener
import unnamed.ResultCallback
import unnamed.SpHelper
import com.garrilix.common.utils.TimeFormatUtil
import unnamed.UserSession

class HomeViewModel:BaseViewModel() {
    /**
     * Only one timer exists at a time, because startCountDown cancels the previous one before
     * replacing it.
     */
    var countDownTimer: CountDownTimer?=null
        private set
    val homeItems = MutableLiveData<List<HomeItemBean>>()
    val freeInfo = MutableLiveData<FreeUnlockResult>()
    val signData = MutableLiveData<NewerSevenSignInBean>()
    val timerText = MutableLiveData<String>()
    val remainingSeconds = MutableLiveData<Long>()
    val unlockSuccess = MutableLiveData<Boolean>()

    var adPosition: Int = 0
    /** A change asks the page to open the tool at [adPosition]. */
    val adPositionLive = MutableLiveData<Boolean>()

    private var fullScreenPresenter: FullScreenPresenter? = null
    private var interstitialPresenter: SingleAdPresenter? = null
    /**
     * Filled by requestHomeInfo with a flat copy of every home entry. It stays null until that
     * answer arrives.
     */
    var scanResult: ToolScanMainModel.Result.Type? = null

    init {
        // The check prevents a second registration, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering stops events from reaching a cleared view model. The timer is cancelled
        // because its callbacks write LiveData.
        EventBus.getDefault().unregister(this)
        countDownTimer?.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinueEvent(event : ContinueEvent?){
        val code = event?.code
        // A null event gives a null code, which matches neither branch.
        if(code == HomeEventCodes.CODE_FREE_UNLOCK){
            requestHomeFreeUnlock()
        } else  if( code== HomeEventCodes.CODE_UNLOCK_SUCCESS){
            unlockSuccess.value = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanSuccessEvent(event : ScanSuccessEvent?){
        requestHomeFreeInfo()
    }

    fun startCountDown(time : Int){
        countDownTimer?.cancel()
        // Ticks once per second for time seconds. Integer division drops the partial second, so
        // 2,500 ms left shows as 2.
        countDownTimer = object : CountDownTimer(time*1000L,1000){
            override fun onTick(millisUntilFinished: Long) {
                remainingSeconds.value = millisUntilFinished/1000
                timerText.value = TimeFormatUtil.formatSeconds(millisUntilFinished/1000)
            }

            override fun onFinish() {
                countDownTimer?.cancel()
                // "-1" is written as the finished marker in place of a time text. remainingSeconds
                // keeps its last tick value.
                timerText.value = "-1"
            }

        }
        countDownTimer?.start()
    }

     fun requestHomeFreeInfo(){
        HttpRequestHelper.getInstance(this).requestFreeInfo(ResultCallback<FreeUnlockResult> { result ->
            val freeNum = result?.freeNum ?: return@ResultCallback
            // A null result or freeNum is ignored. The count is cached under "new_free_num".
            SpHelper.putInt("new_free_num", freeNum)
            freeInfo.value = result
        })
    }


     fun requestHomeInfo(){
        HttpRequestHelper.getInstance(this).requestHomeData(ResultCallback<HomeInfoBean> { result ->
                val dataList = mutableListOf<HomeItemBean>()
                // Each group becomes a header bean followed by its entries. The first group's
                // entries become grid cells (1) and later groups' entries common rows (2), while
                // ai_type 108 entries become scan-all banners (3) in any group.
                for (index in result!!.typeList!!.indices){
                    val group = result.typeList?.get(index)
                    val headerBean = HomeItemBean().apply {
                        itemType = 0
                        type_title = group?.typeTitle
                    }
                    dataList.add(headerBean)
                    group?.list?.forEach { entry ->
                        if(entry.ai_type!=null && entry.ai_type==108){
                            entry.itemType = 3
                        }else{
                            entry.itemType = if(index==0) 1 else 2
                        }
                    }
                    // The entries are added as the same objects whose itemType was just set, not
                    // as copies.
                    dataList.addAll(group!!.list!!)
                }

                // For example, groups of 4 and 3 entries give 9 rows: a header, 4 entries, a
                // header, then 3 entries.
                homeItems.value = dataList

                // Builds a second copy of all entries for scanResult. A null ai_type counts as 0
                // (none); a null pic, top_text or bottom_text stays null.
                val myList: MutableList<ToolScanMainModel.Result.Type.MyList> = arrayListOf()
                result.typeList?.forEach { type ->
                    type.list?.forEach { item ->
                        val scanItem = ToolScanMainModel.Result.Type.MyList()
                        scanItem.scanType = item.ai_type ?: 0
                        scanItem.pic = item.pic
                        scanItem.top_text = item.top_text
                        scanItem.bottom_text = item.bottom_text
                        scanItem.unlockType = item.unlock_num
                        scanItem.freeNum = item.free_use_count
                        scanItem.adType = item.ad_type
                        myList.add(scanItem)
                    }
                }

                scanResult= ToolScanMainModel.Result.Type(myList, "")

        })
    }


     fun requestSignList(){
        // A null result or a null sign_data leaves signData unchanged.
        HttpRequestHelper.getInstance(this).requestSignData(UserSession.getInstance().getUserId(), ResultCallback<SignInfoBean> { result ->
            result?.sign_data?.let { signData.value = it }
        })
    }


      private fun requestHomeFreeUnlock(){
        // After unlocking, free info is fetched again so the toast and the cache show the new
        // count. An answer without a count shows and caches nothing.
        HttpRequestHelper.getInstance(this).requestFreeUnlock(ResultCallback<Any> {
                // The unlock answer itself is never read. The follow-up request is made whenever
                // this callback runs.
                HttpRequestHelper.getInstance(this@HomeViewModel).requestFreeInfo(ResultCallback<FreeUnlockResult> { data ->
                        val freeNum = data?.freeNum ?: return@ResultCallback
                        // Html.fromHtml colours the count inside the toast text.
                        val spanned = Html.fromHtml("恭喜获得<font color=\"#EF1526\">$freeNum</font>次免费使用特权")
                        ToastHelper.showToast(spanned)
                        SpHelper.putInt("new_free_num", freeNum)
                        freeInfo.value = data
                })
        })

    }

     fun showAd(activity: Activity, posId : Int, type: Int) {
        // Type 2 plays a full-screen ad whose close sets unlockSuccess. Any other type plays a
        // single ad with its listener cleared, so nothing here reacts to that ad's result.
        if(type==2) {
            fullScreenPresenter = FullScreenPresenter.getInstance(activity);
            fullScreenPresenter?.show(posId,object : AdStateListener {
                override fun onAdShow() {

                }
                override fun onAdClose() {
                    unlockSuccess.value = true
                }

                override fun onAdFailed() {

                }
            },activity)
        }else{
            // The single-ad presenter is fetched once per view model and then reused. The
            // full-screen presenter is fetched again on every call.
            if(interstitialPresenter == null)
                interstitialPresenter = SingleAdPresenter.getInstance(activity);

            interstitialPresenter?.loadAd(posId,"", "");
            interstitialPresenter?.adListener = null;
            interstitialPresenter?.show(5000, activity);
        }
    }


    fun showInterstitialAd(activity: Activity,posId: Int) {
        InterFullSinglePresenter.getInstance(activity).show(posId, activity)
    }
}
