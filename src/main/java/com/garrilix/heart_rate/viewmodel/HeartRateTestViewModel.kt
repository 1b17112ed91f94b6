/*
 * Holds the state of one heart-rate measurement (a running flag, a sample list and a start time)
 * and two helpers that count rising runs and adjust a computed rate.
 */
package com.garrilix.heart_rate.viewmodel

import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class HeartRateTestViewModel : BaseViewModel() {
    val running = AtomicBoolean(true)
    val heartRateData: LinkedList<Int> = LinkedList()
    var startTime : Long = 0

    // 计算波峰数量
    fun countPeaks(averageData: LinkedList<Int>): Int {
        var peakCount = 0
        var lastColor = 0
        var isPeak = false
        // A value of 0 counts as no previous sample and becomes the new baseline. One peak is
        // counted at the start of each rising run, so 1,3,5,2,4 gives 2.
        for (color in averageData) {
            if (lastColor == 0) {
                lastColor = color
            } else {
                if (color > lastColor) {
                    if (!isPeak) {
                        peakCount++
                        isPeak = true
                    }
                } else {
                    isPeak = false
                }
                lastColor = color
            }
        }
        return peakCount
    }



    fun normalizeHeartRate(heartRate : Int): Int {
        // Range bounds overlap and the first matching branch wins, so 100 gives 80 and 120 gives
        // 90. Values below 80 or above 200 are returned unchanged.
        var calculatedHeartRate = heartRate
        // 根据区间重新计算
        when (heartRate) {
            in 80..100 ->
                calculatedHeartRate = heartRate - 20
            in 100..120 ->
                calculatedHeartRate = heartRate - 30
            in 120..140 ->
                calculatedHeartRate = heartRate - 40
            in 140..200 ->
                calculatedHeartRate = heartRate - 50
        }

        return calculatedHeartRate
    }


}
