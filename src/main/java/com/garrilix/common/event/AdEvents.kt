package com.garrilix.common.event

/** A reward video with this code was watched to the end: the page goes on with what it unlocks. */
class ContinueEvent(val code: Int)

/** A reward video with this code was skipped. */
class AdSkipEvent(val code: Int)

/** A withdraw-related reward video with this code was watched to the end. */
class WithdrawEvent(val code: Int)

/** A scan of this type succeeded. */
class ScanSuccessEvent(val type: Int = 0)
