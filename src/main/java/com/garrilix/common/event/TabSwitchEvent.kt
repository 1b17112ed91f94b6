package com.garrilix.common.event

import com.garrilix.common.bean.walk.TabBean

/** Asks the main screen to switch to the tab of [tab]'s id; [source] names who asks. */
class TabSwitchEvent(val source: Any?, val tab: TabBean)
