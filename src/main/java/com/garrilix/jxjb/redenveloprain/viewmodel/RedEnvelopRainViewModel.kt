/*
 * Holds the red envelope page's state as LiveData the page observes: each server call posts its
 * result into one of the private MutableLiveData fields, and the page reads them through the
 * getters. A load posts "red/info" and spreads the RedInfo over the expire text, the rule link,
 * the stored ke_fu_url string and redInfo itself. setNextTime schedules that reload on
 * viewModelScope, and startCooling drives a CountDownTimer into coolDown. There is only ever one
 * pending reload and one countdown, because starting either one cancels the previous one first.
 */
package com.garrilix.jxjb.redenveloprain.viewmodel

import android.os.CountDownTimer
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.utils.TimeFormatUtil
import com.garrilix.jxjb.redenveloprain.bean.RedInfo
import com.garrilix.jxjb.redenveloprain.bean.WithdrawInfo
import com.garrilix.jxjb.withdraw.viewmodel.WithdrawFlowViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.SpHelper

/** The red envelope page: the red info from the server, the cooling countdown, the full-red withdraw. */
class RedEnvelopRainViewModel : WithdrawFlowViewModel() {
    private val redInfo = MutableLiveData<RedInfo>()
    private val withdrawInfo = MutableLiveData<WithdrawInfo>()
    /**
     * Keeps its last value when a reload carries no expire_time, because load only sets it for a
     * non-null one.
     */
    private val expireText = MutableLiveData<String>()
    private val coolDown = MutableLiveData<String>()
    /**
     * Only a positive add_times from "red/rain_count" reaches it; zero or null leaves the last
     * count in place.
     */
    private val rainCount = MutableLiveData<Int>()
    private val tabSwitch = MutableLiveData<Boolean>()
    /**
     * Set on every successful load, so a null tx_rule_url clears the previous link.
     */
    private val ruleLink = MutableLiveData<String?>()
    private val timerState = MutableLiveData<Any>()
    private val startState = MutableLiveData<Any>()
    private val moneyState = MutableLiveData<Any>()
    /**
     * The single running cooling countdown: startCooling replaces it, and refreshTimer and
     * onCleared cancel it.
     */
    private var timer: CountDownTimer? = null
    /**
     * The single pending delayed reload from setNextTime; a new call cancels it before scheduling
     * again.
     */
    private var nextLoad: Job? = null

    /** Nothing to load yet: the red info loads when the page is shown (setUserVisibleHint → refreshAll). */
    fun init(activity: FragmentActivity) {}

    fun getRedInfo(): LiveData<RedInfo> = redInfo
    /**
     * Returned as MutableLiveData, unlike the other getters, so callers can also write to it.
     */
    fun getWithdrawInfo(): MutableLiveData<WithdrawInfo> = withdrawInfo
    fun observeExpireText(): LiveData<String> = expireText
    fun observeCoolDown(): LiveData<String> = coolDown
    fun observeRainCount(): LiveData<Int> = rainCount
    fun observeTabSwitch(): LiveData<Boolean> = tabSwitch
    fun getRuleLink(): LiveData<String?> = ruleLink
    fun observeTimer(): LiveData<Any> = timerState
    fun observeStart(): LiveData<Any> = startState
    fun observeMoney(): LiveData<Any> = moneyState
    fun getTimer(): CountDownTimer? = timer

    /**
     * Posts with no parameters and handles the answer in load, the same path the reload scheduled
     * by setNextTime takes.
     */
    fun refreshAll() = load("red/info", emptyMap())

    /** Acknowledges the rain chances gained so far ([count] still to announce); only the rain count changes. */
    fun setRedRainCount(count: Int) {
        // The count is sent as its decimal string, for example 3 becomes "3".
        HttpRequestHelper.getInstance(this).post<RedInfo>("red/rain_count", mapOf("count" to "$count")) { response ->
            response.data?.add_times?.takeIf { it > 0 }?.let { rainCount.value = it }
        }
    }

    private fun load(path: String, params: Map<String, String>) {
        HttpRequestHelper.getInstance(this).post<RedInfo>(path, params) { response ->
            val info = response.data ?: return@post ToastHelper.showToast(response.msg)
            // A null kefu_url is stored as an empty string, so every successful load overwrites
            // the stored key.
            SpHelper.putString("ke_fu_url", info.kefu_url.orEmpty())
            info.expire_time?.let { expireText.value = it }
            ruleLink.value = info.tx_rule_url
            // redInfo is set last, so its observers already see the expire text and rule link from
            // the same response.
            redInfo.value = info
        }
    }

    /** Loads the red info again in [seconds] (when the next chance comes). */
    fun setNextTime(seconds: Int) {
        // Cancelling first keeps at most one reload pending; calling again while one waits
        // restarts the delay.
        nextLoad?.cancel()
        nextLoad = viewModelScope.launch {
            // The multiplication is done in Long (seconds * 1000L), so 90 becomes 90000 ms without
            // Int overflow; a zero or negative delay returns at once and reloads immediately.
            delay(seconds * 1000L)
            refreshAll()
        }
    }

    /** Counts the cooling down on the start button, then reports "-1". */
    fun startCooling(seconds: Long) {
        // Cancels the old timer so two countdowns never write to coolDown at the same time.
        timer?.cancel()
        timer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds the remaining milliseconds up to whole seconds: (4001 + 999) / 1000 = 5
                // and (1000 + 999) / 1000 = 1.
                coolDown.value = TimeFormatUtil.formatSeconds((millisUntilFinished + 999) / 1000) + "后可开启"
            }

            override fun onFinish() {
                // The sentinel "-1" tells observers the cooling is over; it is the only value
                // coolDown gets that is not a countdown text.
                coolDown.value = "-1"
            }
        }.start()
    }

    /** Stops the running countdown; the next red info starts it again from the server's time. */
    fun refreshTimer() {
        // The cancelled timer stays in the field, so getTimer still returns it.
        timer?.cancel()
    }

    /** The red balance is full: asks for its withdraw. */
    fun showFullRed() {
        // A response without data shows its msg as a toast instead of posting.
        HttpRequestHelper.getInstance(this).post<WithdrawInfo>("red/full_withdraw_info") { response ->
            response.data?.let { withdrawInfo.value = it } ?: ToastHelper.showToast(response.msg)
        }
    }

    /** Everything is done here: the page hands over to the next tab. */
    fun onAllFinish() {
        tabSwitch.value = true
    }

    override fun onCleared() {
        // Stops the countdown so that onTick and onFinish stop writing coolDown once the view
        // model is cleared; the delayed reload lives in viewModelScope.
        timer?.cancel()
    }
}
