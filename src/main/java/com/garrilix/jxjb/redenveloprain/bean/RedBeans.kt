/*
 * Plain holders that Gson fills from the rain's answers. Every field but one is nullable and
 * starts null, so a key the server leaves out stays null and readers must handle it.
 */
package com.garrilix.jxjb.redenveloprain.bean

/** The red envelope page: the user, the red balance (yuan) toward 100, gold, chances, cooling, tasks, links. */
class RedInfo {
    var updateType: Int? = null
    var renwu: List<TaskItem>? = null
    var nextTime: Int? = null
    var red: String? = null
    var is_zf: Boolean? = null
    var is_wx: Boolean? = null
    var user_pic: String? = null
    var user_name: String? = null
    var wt_gold: Int? = null
    var cha: String? = null
    var shengYuTimes: String? = null
    var is_over: Int? = null
    var is_cool: Int? = null
    var cooling_duration: Int? = null
    var kefu_url: String? = null
    var gz_url: String? = null
    var tx_rule_url: String? = null
    var cha_gold: Int? = null
    var wt_gold_cha: Int? = null
    var expire_time: String? = null
    var add_times: Int? = null
}

/** A task that earns rain chances: status "0" to do, "1" done and waiting, "2" finished. */
class TaskItem {
    var title: String? = null
    var desc: String? = null
    var status: String? = null
    var btn_text: String? = null
    /**
     * The one non-null field: false unless the answer says otherwise.
     */
    var showGuide = false
}

/** What a withdraw needs: the amount and its record, the bound accounts, the verifications still due. */
class WithdrawInfo {
    var isZf: Boolean? = null
    var isWx: Boolean? = null
    var isVerifyCaptcha: Boolean? = null
    var isVerifyPhone: Boolean? = null
    /**
     * Amounts are kept as the text the server writes; nothing here parses them.
     */
    var money: String? = null
    var tid: String? = null
    var type: String? = null
    var captchaId: String? = null
    var verifyMode: Int? = null
}

/** One rain: its seconds, the gold per hit and the cap, and the withdraw it pays out. */
class RedFall {
    var isType: Int? = null
    var duration: Int? = null
    var maximumAvailable: Int? = null
    var oneGolds: Int? = null
    /**
     * The withdraw details come inside the rain answer, so one request gives both.
     */
    var txInfo: WithdrawInfo? = null
}

/** After a rain: the gold toward the next 0.01 yuan and what is still missing. */
class RedUpdate {
    var u_gold: String? = null
    var chaYuan: String? = null
    var is_type: Int? = null
    var gold_yu_shu: Int? = null
    var chaGold: String? = null
    var result_gold: String? = null
    var goldYuan: String? = null
}
