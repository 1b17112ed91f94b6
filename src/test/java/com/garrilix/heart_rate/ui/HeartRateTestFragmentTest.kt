package com.garrilix.heart_rate.ui

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import org.robolectric.RuntimeEnvironment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HeartRateTestFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val intent = Intent(app, BaseReplaceFragmentActivity::class.java)
        .putExtra(BaseReplaceFragmentActivity.EXTRA_FRAGMENT, HeartRateTestFragment::class.java.name)

    private fun page(activity: BaseReplaceFragmentActivity) = activity.supportFragmentManager.fragments.single() as HeartRateTestFragment

    private fun HeartRateTestFragment.camera() =
        HeartRateTestFragment::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(this) as Camera?

    /** An NV21 frame of one grey level (no colour): its red level is 1.164 * (luma - 16). */
    private fun Camera.frame(luma: Int): ByteArray {
        val size = parameters.previewSize
        return ByteArray(size.width * size.height * 3 / 2) { (if (it < size.width * size.height) luma else 128).toByte() }
    }

    @Test
    fun asksForTheCameraThenPreviewsWithTorchAndWakeLockUntilLeft() {
        val denied = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).setup().get()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(denied).lastRequestedPermission.requestedPermissions.toList())
        assertNull(page(denied).camera())

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).create().start()
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        controller.resume()
        val camera = page(controller.get()).camera()!!
        assertEquals("torch", camera.parameters.flashMode)
        assertTrue(shadowOf(camera).isPreviewing)
        assertSame(page(controller.get()).mDatabind.svPreview.holder, shadowOf(camera).previewDisplay)
        assertTrue(wakeLock.isHeld)

        controller.pause()
        assertFalse(wakeLock.isHeld)
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun keptFramesArePlottedAndGiveThePulseAfterTwentySeconds() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val page = page(Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).setup().get())
        val camera = page.camera()!!
        val chart = page.mDatabind.heartRateChart
        val low = camera.frame(180)
        val high = camera.frame(200)
        shadowOf(camera).invokePreviewCallback(low)
        assertTrue("no sampling before start", chart.values.isEmpty())

        page.mDatabind.btnActionStart.performClick()
        shadowOf(camera).invokePreviewCallback(low)
        shadowOf(camera).invokePreviewCallback(high)
        assertEquals(listOf(190f, 214f), chart.values)
        shadowOf(camera).invokePreviewCallback(camera.frame(16)) // too dark
        assertTrue(chart.values.isEmpty())
        shadowOf(camera).invokePreviewCallback(low)
        shadowOf(camera).invokePreviewCallback(camera.frame(255)) // saturated
        assertTrue(chart.values.isEmpty())

        repeat(30) {
            shadowOf(camera).invokePreviewCallback(low)
            shadowOf(camera).invokePreviewCallback(high)
        }
        assertNull(ShadowToast.getTextOfLatestToast())
        val deadline = page.mViewModel.startTime - System.currentTimeMillis()
        assertTrue(deadline in 19_000..20_000)
        page.mViewModel.startTime = System.currentTimeMillis() // the 20 s have passed
        shadowOf(camera).invokePreviewCallback(low)
        assertEquals("70", ShadowToast.getTextOfLatestToast()) // 30 peaks * 3 = 90, less 20
        shadowOf(camera).invokePreviewCallback(high)
        assertEquals(61, chart.values.size) // measurement over: frames wait for the start button

        page.mDatabind.btnActionStart.performClick()
        assertTrue(chart.values.isEmpty())
        shadowOf(camera).invokePreviewCallback(high)
        assertEquals(listOf(214f), chart.values)
    }
}
