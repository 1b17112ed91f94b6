/*
 * Checks the view model's peak counting over a sample list and the banded correction it applies to
 * a per-minute count.
 */
package com.garrilix.heart_rate.viewmodel

import java.util.LinkedList
import org.junit.Assert.assertEquals
import org.junit.Test

class HeartRateTestViewModelTest {
    private val vm = HeartRateTestViewModel()

    @Test
    fun countsRisingRunsAndReseedsAfterZero() {
        // Runs 1-2-3, 1-4 and 4-5 are rises; the 4-4 step breaks the second run, giving 3.
        assertEquals(3, vm.countPeaks(LinkedList(listOf(1, 2, 3, 2, 1, 4, 4, 5))))
        // a flat step ends a run
        // the value after a zero seeds the comparison and is not a rise
        assertEquals(1, vm.countPeaks(LinkedList(listOf(0, 5, 6, 6))))
        assertEquals(0, vm.countPeaks(LinkedList()))
    }

    @Test
    fun normalizesByBand() {
        // Counts below 80 and above 200 pass unchanged; inside that band, 80 and 100 drop by 20.
        assertEquals(79, vm.normalizeHeartRate(79))
        assertEquals(60, vm.normalizeHeartRate(80))
        assertEquals(80, vm.normalizeHeartRate(100))
        assertEquals(71, vm.normalizeHeartRate(101))
        assertEquals(90, vm.normalizeHeartRate(130))
        assertEquals(150, vm.normalizeHeartRate(200))
        assertEquals(201, vm.normalizeHeartRate(201))
    }
}
