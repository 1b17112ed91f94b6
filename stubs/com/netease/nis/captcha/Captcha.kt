// Stand-in for the NetEase YiDun behaviour captcha SDK (com.netease.nis.captcha, not served here).
// The check shows nothing: the user passes it at once, with a validate token made from the captcha
// id, unless a test set failNext, when it answers an empty token and closes as the user would.
package com.netease.nis.captcha

import android.content.Context

class Captcha private constructor() {
    enum class CloseType { USER_CLOSE, VERIFY_SUCCESS_CLOSE, TIP_CLOSE }

    private var configuration: CaptchaConfiguration? = null

    fun init(configuration: CaptchaConfiguration): Captcha = apply { this.configuration = configuration }

    /**
     * No check is shown and no user is awaited: onReady, onValidate and onClose run at once on the
     * calling thread, while the library shows its check and reports when the user finishes.
     */
    fun validate() {
        val config = configuration ?: return
        val listener = config.listener ?: return
        listener.onReady()
        if (failNext) {
            failNext = false
            listener.onValidate("false", "", "验证未通过")
            listener.onClose(CloseType.USER_CLOSE)
        } else {
            listener.onValidate("true", "validate-" + config.captchaId, "")
            listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE)
        }
    }

    fun destroy() {
        configuration = null
    }

    companion object {
        /** Set by a test: the next check is not passed. */
        @Volatile
        var failNext = false

        private val INSTANCE = Captcha()

        @JvmStatic
        fun getInstance(): Captcha = INSTANCE
    }
}

class CaptchaConfiguration private constructor(val captchaId: String?, val mode: ModeType, val listener: CaptchaListener?) {
    enum class ModeType { MODE_CAPTCHA, MODE_INTELLIGENT_NO_SENSE }

    class Builder {
        private var captchaId: String? = null
        private var mode = ModeType.MODE_CAPTCHA
        private var listener: CaptchaListener? = null

        fun captchaId(value: String?) = apply { captchaId = value }
        /**
         * size, timeout and debug return the builder unchanged, and the library applies all three.
         */
        fun size(value: String) = this
        fun mode(value: ModeType) = apply { mode = value }
        fun listener(value: CaptchaListener?) = apply { listener = value }
        fun timeout(value: Long) = this
        fun debug(value: Boolean) = this
        fun build(context: Context?) = CaptchaConfiguration(captchaId, mode, listener)
    }
}

interface CaptchaListener {
    fun onReady()
    fun onValidate(result: String, validate: String, msg: String)
    fun onError(code: Int, msg: String)
    fun onClose(closeType: Captcha.CloseType)
}
