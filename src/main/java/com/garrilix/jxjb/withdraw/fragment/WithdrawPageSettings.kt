package com.garrilix.jxjb.withdraw.fragment

/** The pull distance (dp) that would reload the page; the withdraw page has no pull-to-reload, so it is not read. */
internal fun WithdrawFragment.setRefreshTrigger(distanceDp: Int) = Unit
