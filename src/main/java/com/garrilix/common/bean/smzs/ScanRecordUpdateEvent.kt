package com.garrilix.common.bean.smzs

/** The saved scan records changed ([changed] true after a delete): a record list reloads. */
class ScanRecordUpdateEvent(val changed: Boolean)
