package com.garrilix.common

/**
 * The user's free-use state from the server ("free/info"): free uses left ([freeNum]), the seconds
 * of the free-use countdown ([seconds]), the kind of offer ([type], 1 = new-user offer shown as a
 * dialog), whether to show the free-use entry ([isShow] on the tool page, [flag] on the home page),
 * the sign-in and pay-page buttons, and the pay page's link ([text]).
 */
class FreeUnlockResult(
    var freeNum: Int? = null,
    var seconds: Int? = null,
    var type: Int? = null,
    var isShow: Boolean? = null,
    var flag: Boolean? = null,
    var isShowSignIn: Boolean? = null,
    var isShowPayWeb: Boolean? = null,
    var text: String? = null
)
