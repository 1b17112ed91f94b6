/*
 * Holds one rain round's state for the page and runs its steps. It fetches the rain after the
 * intro delay, counts its seconds down, submits the gold the page counted in goldCount, then
 * fetches the updated totals. Each step publishes through its own LiveData, which the page
 * observes, and finishPage or redFallFinish tell the page to move on.
 */
package com.garrilix.jxjb.redenveloprain.viewmodel

import android.os.CountDownTimer
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import com.garrilix.jxjb.redenveloprain.bean.RedFall
import com.garrilix.jxjb.redenveloprain.bean.RedUpdate
import com.garrilix.jxjb.redenveloprain.bean.WithdrawInfo
import com.garrilix.jxjb.withdraw.viewmodel.WithdrawFlowViewModel
import java.util.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** One red envelope rain: its info after the intro, the countdown, the gold caught, the round's result. */
class RedEnvelopRainFallingViewModel : WithdrawFlowViewModel() {
    val redFallInfo = MutableLiveData<RedFall?>()
    val redFallFinish = MutableLiveData<Boolean>()
    val redUpdateInfo = MutableLiveData<RedUpdate?>()
    val redWithdrawInfo = MutableLiveData<WithdrawInfo?>()
    val isRedWithdraw = MutableLiveData<Boolean>()
    val countDownTime = MutableLiveData<Long>()
    val withdrawState = MutableLiveData<Int>()
    val finishPage = MutableLiveData<Boolean>()
    var goldCount = 0
    var random: Random? = Random()
    var countDownTimer: CountDownTimer? = null

    fun initWithdraw(activity: FragmentActivity) {
        isRedWithdraw.value = false
    }

    /** Asks for a rain; it starts once the "3,2,1" intro is over. No rain to start closes the page. */
    fun initRedFall(activity: FragmentActivity) {
        HttpRequestHelper.getInstance(this).post<RedFall>("red/fall/info") { response ->
            val fall = response.data
            // A round with no rain data shows the server's message and closes the page.
            if (fall == null) {
                ToastHelper.showToast(response.msg)
                finishPage.value = true
                return@post
            }
            // viewModelScope cancels the wait if the page goes away before the intro ends.
            viewModelScope.launch {
                delay(INTRO_MS)
                redFallInfo.value = fall
            }
        }
    }

    /** Counts the rain's seconds down into countDownTime, then -1. */
    fun startCountDown() {
        // Without rain info the countdown runs 10 seconds.
        val seconds = redFallInfo.value?.duration ?: 10
        // Cancelling first keeps two timers from writing to countDownTime.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // This rounds up: 9,400 ms left shows 10, so 0 never shows before onFinish, which
                // then marks the end with -1.
                countDownTime.value = (millisUntilFinished + 999) / 1000
            }

            override fun onFinish() {
                countDownTime.value = -1L
            }
        }.start()
    }

    /** Hands the gold caught to the server. */
    fun submitRedFall() {
        // goldCount is read when this runs, so the page must have finished counting.
        HttpRequestHelper.getInstance(this).post<Any>("red/fall/submit", mapOf("gold" to "$goldCount")) { response ->
            if (response.status == Status.ERROR) ToastHelper.showToast(response.msg)
            // The page hears that the round finished even after a failed submit; an EMPTY answer
            // is no error, so it shows no toast.
            redFallFinish.value = true
        }
    }

    /** The gold after round [round] (1: every packet fell, 0: the time ran out). */
    fun requestRedUpdate(round: Int) {
        // A null answer shows the server's message, and redUpdateInfo keeps its last value.
        HttpRequestHelper.getInstance(this).post<RedUpdate>("red/update", mapOf("round" to "$round")) { response ->
            response.data?.let { redUpdateInfo.value = it } ?: ToastHelper.showToast(response.msg)
        }
    }

    override fun onCleared() {
        // Stops the ticks once the view model is cleared.
        countDownTimer?.cancel()
    }

    /**
     * 4 × 500 + 3 × 500 + 300 = 3800 ms.
     */
    companion object {
        /** The intro plays the number four times, 500 ms each with 500 ms between, and hides it 300 ms later. */
        const val INTRO_MS = 3800L
    }
}
