/*
 * Puts a daily sign-in reminder into the device calendar through the calendar content provider,
 * and checks whether one is pending. addCalendarRemind checks both calendar permissions and asks
 * for them if missing. Otherwise it inserts an event into the first calendar, then a reminder row
 * tied to that event, and posts the outcome on EventBus. hasCalendarRemind finds future events by
 * the shared title, so TITLE must match what insertEvent writes.
 */
package com.garrilix.walk.utils

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.garrilix.common.event.SignCalendarRemindEvent
import java.util.Calendar
import java.util.TimeZone
import org.greenrobot.eventbus.EventBus

/**
 * The sign-in reminder in the device calendar (calendar provider): an event at 9:00 with an alarm.
 * The outcome of an add is posted as SignCalendarRemindEvent.
 */
class CalendarRemindUtil {

    /** Adds the reminder for tomorrow ([nextDay]) or today; asks for the calendar permission with [requestCode] first. */
    fun addCalendarRemind(requestCode: Int, activity: Activity, nextDay: Boolean) {
        if (!hasPermission(activity)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode)
            // A permission request posts false right away; the grant result is not awaited, and
            // nothing here retries after the user allows.
            EventBus.getDefault().post(SignCalendarRemindEvent(false))
            return
        }
        val added = try {
            insertEvent(activity, nextDay)
        } catch (e: RuntimeException) {
            false
        }
        EventBus.getDefault().post(SignCalendarRemindEvent(added))
    }

    private fun insertEvent(context: Context, nextDay: Boolean): Boolean {
        val resolver = context.contentResolver
        // Takes the id from the first row of all calendars; with no calendar on the device nothing
        // is added and false is returned.
        val calendarId = resolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null)
            ?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return false
        val start = Calendar.getInstance().apply {
            // Example: called at 22:00 with nextDay false, the start is 9:00 today, which is
            // already past; milliseconds are not cleared.
            if (nextDay) add(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 9)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }.timeInMillis
        val event = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, TITLE)
            put(CalendarContract.Events.DESCRIPTION, "签到领取今日奖励")
            put(CalendarContract.Events.DTSTART, start)
            // The event lasts 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
            put(CalendarContract.Events.DTEND, start + 30 * 60 * 1000L)
            put(CalendarContract.Events.HAS_ALARM, 1)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        val eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event) ?: return false
        val reminder = ContentValues().apply {
            // The event id is the last path segment of the inserted URI. If it is not a number,
            // the event stays without a reminder and false is returned.
            put(CalendarContract.Reminders.EVENT_ID, eventUri.lastPathSegment?.toLongOrNull() ?: return false)
            // Zero minutes makes the alert fire at the event start.
            put(CalendarContract.Reminders.MINUTES, 0)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        return resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null
    }

    companion object {
        private const val TITLE = "签到提醒"
        private val PERMISSIONS = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

        private fun hasPermission(context: Context) = PERMISSIONS.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

        /** True when a reminder from now on is in the calendar. */
        fun hasCalendarRemind(activity: Activity): Boolean {
            if (!hasPermission(activity)) return false
            return try {
                activity.contentResolver.query(CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events._ID),
                    "${CalendarContract.Events.TITLE} = ? AND ${CalendarContract.Events.DTSTART} > ?",
                    arrayOf(TITLE, System.currentTimeMillis().toString()), null)?.use { it.count > 0 } ?: false
            } catch (e: RuntimeException) {
                false
            }
        }
    }
}
