/*
 * Runs WeChat and Alipay login. Each helper gets an auth code from PayAuth and sends it to
 * login/<way>, then stores the returned uid in UserSession and reports through LoginCallback.
 * WeChat takes a detour: login only posts the code on EventBus, and the page that receives
 * BindWXEvent must call bindCode to finish.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import com.garrilix.common.auth.PayAuth
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.bean.walk.BindWXEvent
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import org.greenrobot.eventbus.EventBus

/** How a WeChat or Alipay login ended. */
interface LoginCallback {
    fun onAlipayLoginSuccess()
    fun onWechatLoginSuccess(user: WechatBean?)
    fun onAlipayLoginFailed(message: String?)
    fun onWechatLoginFailed(message: String?)
}

private const val AUTH_FAILED = "授权失败"

/** Sends an auth code to the server's login, which answers the user it stands for: that user signs in. */
private fun loginWith(way: String, code: String, onUser: (Map<String, String>?, String?) -> Unit) {
    HttpRequestHelper.getInstance(way).post<Map<String, String>>("login/$way", mapOf("code" to code)) { response ->
        val user = response.data?.takeIf { response.status == Status.SUCCESS }
        user?.get("uid")?.let { UserSession.getInstance().setUserId(it) }
        onUser(user, response.msg)
    }
}

/** WeChat login: WeChat's auth code comes back as a BindWXEvent for the asking page, which binds it. */
class WechatLoginHelper(activity: FragmentActivity?, private val callback: LoginCallback) {
    fun login(position: String) {
        // A null code reports the fixed failure text and returns before anything is posted.
        val code = PayAuth.authorize(1) ?: return callback.onWechatLoginFailed(AUTH_FAILED)
        EventBus.getDefault().post(BindWXEvent(code, position))
    }

    fun bindCode(code: String?) {
        loginWith("wechat", code.orEmpty()) { user, message ->
            if (user == null) callback.onWechatLoginFailed(message)
            else callback.onWechatLoginSuccess(WechatBean().apply { nickname = user["nickname"] })
        }
    }
}

class AlipayLoginHelper(activity: FragmentActivity?, private val callback: LoginCallback) {
    fun login() {
        val code = PayAuth.authorize(2) ?: return callback.onAlipayLoginFailed(AUTH_FAILED)
        loginWith("alipay", code) { user, message ->
            if (user == null) callback.onAlipayLoginFailed(message) else callback.onAlipayLoginSuccess()
        }
    }
}
