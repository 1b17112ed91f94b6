/*
 * Holds the withdraw page's answer. WithdrawUserInfo carries the balance and the account flags and
 * lists WithdrawNoteRuleBean amounts, and ExtraRewardBean describes the video-gated extra
 * withdraw. Every field is mutable and nullable except isSelect, which starts false and marks the
 * amount picked on the page.
 */
package com.garrilix.common.bean.tx

/** The withdraw page: the balance (yuan), the bound accounts, the amounts on offer and how each may be withdrawn. */
class WithdrawUserInfo {
    var captchaVerifyOut: Boolean? = null
    var captchaVerifyOutText: String? = null
    var withdrawNoteRules: MutableList<WithdrawNoteRuleBean>? = null
    var bindZfb: Boolean? = null
    var bindWx: Boolean? = null
    var status: String? = null
    var txguizeUrl: String? = null
    var money: String? = null
    var yundong_red_remain: Int? = null
    var refreshType: String? = null
    var uname: String? = null
}

/**
 * An amount: "random" ones stay locked until a video unlocks them (jhjiesuo) and then a sign
 * video (qdjiesuo); others may need videos watched today; isVerifyPhone 0 means the phone is verified.
 */
class WithdrawNoteRuleBean {
    var withdrawId: Int? = null
    /**
     * This money is a Double, while WithdrawUserInfo.money is a String, so one must be converted
     * before the two are compared.
     */
    var money: Double? = null
    var type: String? = null
    var payType: Int? = null
    var needVideo: Int? = null
    var dayVideo: Int? = null
    var jhjiesuo: Boolean? = null
    var qdjiesuo: Boolean? = null
    var isBig: Boolean? = null
    var isVerifyCaptcha: Boolean? = null
    var isVerifyPhone: Int? = null
    var isSelect = false
}

/** The extra withdraw: [money] yuan once [needNum] videos are watched. */
class ExtraRewardBean {
    var withdrawId: Int? = null
    var money: Double? = null
    var type: String? = null
    var needNum: Int? = null
    var finishNum: Int? = null
}
