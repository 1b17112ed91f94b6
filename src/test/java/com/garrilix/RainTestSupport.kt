package com.garrilix

import com.garrilix.common.utils.ClickThrottle

/** Forgets the throttle's last clicks: each test's clock starts again, earlier than those clicks. */
fun resetClickThrottle() {
    (ClickThrottle::class.java.getDeclaredField("lastClicks").apply { isAccessible = true }.get(ClickThrottle) as MutableMap<*, *>).clear()
}
