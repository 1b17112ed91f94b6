/*
 * The nickname PayBindDialog.bind passes back after a WeChat bind.
 */
package com.garrilix.common.bean.tx

/** The WeChat account bound to the user. */
class WechatBean {
    var nickname: String? = null
}
