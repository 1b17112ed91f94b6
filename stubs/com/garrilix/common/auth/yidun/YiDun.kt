// Stand-ins for the NetEase YiDun captcha and one-tap phone verification SDKs (services not rebuilt
// here): they answer as a working plain service would, with a token made from the request, at once.
// A test sets fail = true to make the next answers empty (a failed verification).
package com.garrilix.common.auth.yidun

import unnamed.UserSession

/** The captcha: answers (validate, message). */
class YiDunHelper private constructor() {
    @Volatile
    var fail = false

    fun startCaptcha(captchaId: String? = null, callback: (String, String) -> Unit) {
        if (fail) callback("", "") else callback("captcha_${captchaId.orEmpty()}_${UserSession.getInstance().getUserId()}", "ok")
    }

    companion object {
        private val INSTANCE = YiDunHelper()
        @JvmStatic
        fun getInstance() = INSTANCE
    }
}

/** The one-tap phone verification: answers (token, access token) for this device's number. */
class YiDunAuthHelper private constructor() {
    @Volatile
    var fail = false

    fun getPhoneToken(callback: (String, String) -> Unit) {
        if (fail) callback("", "") else callback("phone_${UserSession.getInstance().getUserId()}", "access_${UserSession.getInstance().getUserId()}")
    }

    companion object {
        private val INSTANCE = YiDunAuthHelper()
        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
