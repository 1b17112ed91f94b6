// Stand-in for the Alipay authorisation that binds the withdraw account (a service that is not
// rebuilt here): the user authorises at once and the auth code, made from the user, is sent to the
// server's bind endpoint; the server's answer decides success (a test may make it fail there).
package unnamed

import android.content.Context
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status

interface WalletCallback {
    fun onBindAlipaySuccess()
    fun onBindAlipayFailed(msg: String?)
}

class VerifyHelper(private val context: Context?, private val callback: WalletCallback) {
    fun start() {
        val code = "alipay-auth-" + UserSession.getInstance().getUserId()
        HttpRequestHelper.getInstance(this).post<Boolean>("answer/bind_alipay", mapOf("auth_code" to code)) {
            if (it.status == Status.SUCCESS) callback.onBindAlipaySuccess() else callback.onBindAlipayFailed(it.msg)
        }
    }
}
