/*
 * Tests SignInHelper's sign-in dialog inside an empty fragment host, with the server config fixing
 * the auto jump at 5 seconds. setUp attaches the helper to the page and shows the dialog. Each
 * callback value is recorded in results, so tests compare results with the sequence of sign-ins
 * (1) and closes (0). RecordingCalendar is registered under the calendar authority only in the
 * test that checks the reminder insert.
 */
package com.garrilix.common

import android.Manifest
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrilix.backend.BackendServer
import com.garrilix.backend.CommonRoutes
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.startServer
import com.garrilix.waitUntil
import com.garrilix.walk.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfigHolder

/** A calendar that keeps the events inserted into it. */
class RecordingCalendar : ContentProvider() {
    /**
     * Filled only by inserts on the events URI. Inserts on other URIs return a URI but record
     * nothing.
     */
    val events = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf("_id")).apply {
            // The calendars URI always reports one calendar with id 1. Any other query returns one
            // row per recorded event, so a lookup of existing events sees them.
            if (uri == CalendarContract.Calendars.CONTENT_URI) addRow(arrayOf(1L)) else events.forEach { _ -> addRow(arrayOf(1L)) }
        }
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        if (uri == CalendarContract.Events.CONTENT_URI) events += values!!
        // Appends "1" to the given URI, so a caller parsing an id from the result gets 1.
        return uri.buildUpon().appendPath("1").build()
    }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class SignInHelperTest {
    /**
     * Callback values in order. JUnit creates a new instance per test, so each test starts with
     * this list empty.
     */
    private val results = mutableListOf<Int>()
    private lateinit var host: BaseReplaceFragmentActivity

    @Before
    fun setUp() {
        startServer()
        CommonRoutes.config["auto_jump_time"] = 5
        AppConfigHolder.load()
        // The config load answers asynchronously. Waiting for 5 keeps the dialog's countdown text
        // known.
        waitUntil { AppConfigHolder.appConfig.auto_jump_time == 5 }
        // A plain Fragment gives the helper a page with no behaviour of its own.
        val intent = Intent(RuntimeEnvironment.getApplication(), BaseReplaceFragmentActivity::class.java)
            .putExtra(BaseReplaceFragmentActivity.EXTRA_FRAGMENT, Fragment::class.java.name)
        host = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).setup().get()
        val page = host.supportFragmentManager.fragments.single()
        SignInHelper.getInstance().attach(page)
        SignInHelper.getInstance().showSignDialog(host, page, null, true) { results += it }
        // Tests begin only once the dialog is on screen.
        waitUntil { popup()?.isShowing == true }
    }

    private fun popup(): Dialog? = ShadowDialog.getLatestDialog()
    private fun text(id: Int) = popup()!!.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) {
        // Same one-second throttle advance as clickRow, then idle so the click's posted work runs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        popup()!!.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun openingTodaySignsInThenTomorrowAddsTheCalendarReminder() {
        assertEquals("0.3", text(R.id.contentMoneyTv))
        assertEquals("5s自动跳转", text(R.id.descTv))
        val today = popup()
        click(R.id.openIv)
        waitUntil { results == listOf(1) }
        assertEquals(0.3, CommonRoutes.user(CommonRoutes.DEFAULT_UID).money, 0.001)
        assertFalse(today!!.isShowing)
        // Reads whichever dialog is now latest, which shows the next day's amount and the reminder
        // label.
        assertEquals("0.5", text(R.id.contentMoneyTv))
        assertEquals("提醒我", text(R.id.openTv))

        // Registering under com.android.calendar routes CalendarContract URIs to this provider.
        // The permissions are granted before the tap that inserts.
        val calendar = Robolectric.buildContentProvider(RecordingCalendar::class.java).create("com.android.calendar").get()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        click(R.id.openIv)
        assertEquals("签到提醒", calendar.events.single().getAsString(CalendarContract.Events.TITLE))
        assertEquals("已成功添加至日历", ShadowToast.getTextOfLatestToast())
        assertEquals("明日再来", text(R.id.openTv))
        // A third tap closes the dialog without another callback, so results stays [1].
        click(R.id.openIv)
        assertFalse(popup()!!.isShowing)
        assertEquals(listOf(1), results)
    }

    @Test
    fun withoutCalendarPermissionTheReminderFailsAndAsks() {
        click(R.id.openIv)
        waitUntil { results == listOf(1) }
        // No calendar permission was granted here, so the insert fails and the host is asked for
        // READ_CALENDAR.
        click(R.id.openIv)
        assertEquals("添加失败！", ShadowToast.getTextOfLatestToast())
        assertEquals("提醒我", text(R.id.openTv))
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(host).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun closeReportsZeroRulesStopTheJumpAndTheJumpSignsIn() {
        click(R.id.withdrawRuleTv)
        val web = shadowOf(host).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(BackendServer.baseUrl + "page/sign_rule", web.getStringExtra("Url"))
        // Six seconds pass the 5 second jump. After the rules page opened, the description is
        // invisible and no sign-in happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(View.INVISIBLE, popup()!!.findViewById<View>(R.id.descTv).visibility)
        click(R.id.closeIv)
        assertEquals(listOf(0), results)
        // Closing reports 0 and sends no sign-in request.
        assertFalse(BackendServer.requests.any { it.path == "sign/in" })

        // Shown again with the last argument false. This time the countdown runs out and its jump
        // signs in, adding 1.
        SignInHelper.getInstance().showSignDialog(host, host.supportFragmentManager.fragments.single(), null, false) { results += it }
        waitUntil { popup()?.isShowing == true && popup()!!.findViewById<View>(R.id.descTv).visibility == View.VISIBLE }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitUntil { results == listOf(0, 1) }
    }
}
