// Stand-in for the WeChat and Alipay authorisation SDKs (services not rebuilt here): an
// authorisation answers at once with a code made from the request, which the server's "pay/bind"
// takes. A test sets fail = true to make the next authorisations fail (null).
package com.garrilix.common.auth

import unnamed.UserSession

object PayAuth {
    @Volatile
    var fail = false

    /** The auth code for [payType] (1 WeChat, 2 Alipay), or null when the user did not authorise. */
    fun authorize(payType: Int): String? =
        if (fail) null else (if (payType == 1) "wx_" else "zfb_") + UserSession.getInstance().getUserId()
}
