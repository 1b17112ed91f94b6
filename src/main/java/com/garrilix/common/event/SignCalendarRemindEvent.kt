/*
 * Carries one outcome flag, which can be read only through isSuccess().
 */
package com.garrilix.common.event

/** The sign-in reminder was added to the calendar, or adding it failed. */
class SignCalendarRemindEvent(private val success: Boolean) {
    fun isSuccess(): Boolean = success
}
