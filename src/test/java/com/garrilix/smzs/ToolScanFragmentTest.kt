/*
 * Tests of the scan page: how it handles the camera permission, picking a photo from the gallery,
 * cropping it, and sending it for recognition to the BackendServer that setUp starts. openScanPage
 * hosts the page for scan type 101 with a list of two tools. pickPhoto grants storage permissions,
 * resets the picker's click throttle, taps the album button and answers the ACTION_PICK intent
 * with a small generated JPEG. Tests then check the recorded server requests, the started intents
 * or the latest toast, and closePages() runs after each test.
 */
package com.garrilix.smzs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.garrilix.backend.BackendServer
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.common.model.scan.ToolScanMainModel.Result.Type.MyList
import com.garrilix.smzs.ui.fragment.ToolScanFragment
import com.garrilix.smzs.ui.fragment.ToolTextResultFragment
import com.garrilix.startServer
import com.garrilix.tool.scan.R
import com.garrilix.waitUntil
import com.luck.picture.lib.utils.DoubleUtils
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToolScanFragmentTest {
    /**
     * Two tools, types 101 and 104, each with id and scanType equal to its type and flag "1". The
     * first one is the tool the page opens on.
     */
    private val tools = ToolScanMainModel.Result.Type(listOf(101, 104).map { type ->
        MyList().apply { id = type; scanType = type; flag = "1"; top_text = "工具$type" }
    })

    @Before
    fun setUp() = startServer()

    @After
    fun tearDown() = closePages()

    private fun openScanPage() = host(ToolScanFragment.newInstance(101, tools.list[0], tools))

    /** Picks a photo in the system gallery that the page opened. */
    private fun pickPhoto(activity: Activity) {
        shadowOf(activity.application).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES")
        // The picker ignores a tap within 600 ms of its last one (device uptime, restarted per test).
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        idle()
        activity.findViewById<View>(R.id.tvAlbum).performClick()
        idle()
        // The page may start other activities first, so the started intents are drained in order
        // until the first ACTION_PICK one. first() throws if there is none.
        val gallery = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_PICK }
        val photo = File(activity.cacheDir, "picked.jpg")
        // A 60x40 solid blue bitmap, compressed as a JPEG at quality 90, gives the crop view a
        // real image it can decode.
        photo.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Delivering RESULT_OK with the file's URI as data is how the gallery's answer reaches the
        // page.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
    }

    @Test
    fun cameraDeniedForGoodLeadsToTheSettingsPage() {
        val activity = openScanPage()
        val page = activity.page<ToolScanFragment>()
        // Opening the page must already have asked for the camera permission.
        assertEquals("android.permission.CAMERA", shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // A denial is passed straight to the callback with request code 10001. The next
        // take-picture tap then shows a popup whose tvOpen button must start the app details
        // settings screen.
        page.onRequestPermissionsResult(10001, arrayOf("android.permission.CAMERA"), intArrayOf(PackageManager.PERMISSION_DENIED))
        activity.findViewById<View>(R.id.tvTakePicture).performClick()
        latestPopup().findViewById<View>(R.id.tvOpen).performClick()
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun pickedPhotoIsCroppedRecognisedAndOpensItsResultPage() {
        val activity = openScanPage()
        pickPhoto(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.uCropView).visibility)
        activity.findViewById<View>(R.id.tvScan).performClick()
        // Recognition is asynchronous, so the test polls the started intents until one of them
        // hosts the text result page.
        waitUntil { generateSequence { shadowOf(activity).nextStartedActivity }.any { it.pageClass() == ToolTextResultFragment::class.java.name } }
        // single() also checks that the recognize route was called exactly once, with the page's
        // scan type 101 and a non-empty image parameter.
        val request = BackendServer.requests.single { it.path == "scan/recognize" }
        assertEquals("101", request.param("scanType"))
        assertTrue(request.param("image").isNotEmpty())
    }

    @Test
    fun failedRecognitionSaysSo() {
        // The recognize route is set to answer HTTP 503 before the page opens, which drives the
        // failure path to the toast checked below.
        BackendServer.httpErrors["scan/recognize"] = 503
        val activity = openScanPage()
        pickPhoto(activity)
        activity.findViewById<View>(R.id.tvScan).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "识别失败" }
    }
}
