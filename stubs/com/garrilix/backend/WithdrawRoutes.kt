// Part of the backend server stand-in: withdrawals (a check phase "1", then phase "2" that moves the
// money and records it), the verifications a withdraw asks for, binding the pay accounts, and the
// withdraw page's amounts, unlocks and video tasks.
package com.garrilix.backend

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap

object WithdrawRoutes {
    /** What a user has done toward withdrawing. */
    class Account {
        var phoneVerified = false
        var captchaPassed = false
        var randomUnlocked = false
        var signUnlocked = false
        var taskVideos = 0
        var extraVideos = 0
        var coinVideosLeft = 3
        var extraTaken = false
    }

    private val accounts = ConcurrentHashMap<String, Account>()

    /** Set by a test: withdrawals ask for the captcha. */
    @Volatile
    var captchaRequired = false

    fun account(uid: String): Account = accounts.getOrPut(uid) { Account() }

    /** What a withdraw of [money] for record [tid] needs, as the red envelope pages read it. */
    fun withdrawInfo(user: CommonRoutes.User, money: String, tid: String, type: String): Map<String, Any> {
        val account = account(user.uid)
        return mapOf("isZf" to user.bindZfb, "isWx" to user.bindWx, "isVerifyCaptcha" to (captchaRequired && !account.captchaPassed),
            "isVerifyPhone" to !account.phoneVerified, "money" to money, "tid" to tid, "type" to type, "captchaId" to "withdraw", "verifyMode" to 1)
    }

    private fun rules(user: CommonRoutes.User): List<Map<String, Any>> {
        val account = account(user.uid)
        val base = mapOf("isVerifyPhone" to if (account.phoneVerified) 0 else 1, "isVerifyCaptcha" to (captchaRequired && !account.captchaPassed),
            "isBig" to false, "needVideo" to 0, "dayVideo" to 0, "payType" to 2, "jhjiesuo" to false, "qdjiesuo" to false, "type" to "normal")
        return listOf(
            base + mapOf("withdrawId" to 1, "money" to 0.01, "type" to "new"),
            base + mapOf("withdrawId" to 2, "money" to 0.3),
            base + mapOf("withdrawId" to 3, "money" to 1.0, "needVideo" to 2, "dayVideo" to account.taskVideos),
            base + mapOf("withdrawId" to 4, "money" to 50.0, "isBig" to true, "isVerifyCaptcha" to !account.captchaPassed),
            base + mapOf("withdrawId" to 5, "money" to if (account.randomUnlocked) 0.5 else 0.0, "type" to "random",
                "jhjiesuo" to !account.randomUnlocked, "qdjiesuo" to (account.randomUnlocked && !account.signUnlocked))
        )
    }

    private fun extra(user: CommonRoutes.User): List<Map<String, Any>> =
        if (account(user.uid).extraTaken) emptyList()
        else listOf(mapOf("withdrawId" to 6, "money" to 0.5, "type" to "extra", "needNum" to 3, "finishNum" to account(user.uid).extraVideos))

    /** Refuses the withdraw of a withdraw-page amount that its rule does not allow (yet). */
    private fun checkRule(user: CommonRoutes.User, id: String, money: Double) {
        if (id == "6") {
            if (account(user.uid).extraVideos < 3) throw BackendServer.Failure(407, "任务未完成")
            return
        }
        val rule = rules(user).firstOrNull { it["withdrawId"].toString() == id } ?: throw BackendServer.Failure(404, "提现金额不存在")
        val locked = rule["jhjiesuo"] == true || rule["qdjiesuo"] == true || (rule["dayVideo"] as Int) < (rule["needVideo"] as Int)
        if (locked || rule["money"] != money) throw BackendServer.Failure(407, "提现条件未满足")
        if (user.money < money) throw BackendServer.Failure(405, "余额不足")
    }

    fun install(server: BackendServer) {
        server.onReset {
            accounts.clear()
            captchaRequired = false
        }
        server.route("withdraw/submit") { request ->
            val user = CommonRoutes.user(request)
            val payType = request.int("pay_type")
            val money = request.param("money").toDoubleOrNull() ?: throw BackendServer.Failure(400, "金额有误")
            val id = request.param("id")
            if (payType == 1 && !user.bindWx || payType != 1 && !user.bindZfb) throw BackendServer.Failure(402, "请先绑定提现账户")
            when (request.param("type")) {
                "red_rain" -> if (RedRainRoutes.reward(user.uid) != id) throw BackendServer.Failure(404, "红包已提现")
                "red_full" -> if (RedRainRoutes.red(user.uid).red < money) throw BackendServer.Failure(405, "红包未满${money}元")
                else -> checkRule(user, id, money)
            }
            val prepay = request.param("prepay")
            if (prepay == "2") {
                when (request.param("type")) {
                    "red_rain" -> RedRainRoutes.takeReward(user.uid)
                    "red_full" -> RedRainRoutes.takeRed(user.uid, money)
                    "extra" -> account(user.uid).extraTaken = true
                    else -> user.money -= money
                }
                user.withdrawals += mapOf("money" to "%.2f".format(money), "type" to request.param("type"), "pay_type" to "$payType",
                    "time" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
            }
            mapOf("prepay" to prepay)
        }
        server.route("withdraw/verify_captcha") { request ->
            if (!request.param("validate").startsWith("captcha_")) throw BackendServer.Failure(406, "验证失败")
            account(CommonRoutes.user(request).uid).captchaPassed = true
            mapOf("ok" to true)
        }
        server.route("withdraw/verify_phone") { request ->
            if (request.param("token") != "phone_" + request.param("uid")) throw BackendServer.Failure(406, "手机号验证失败")
            account(CommonRoutes.user(request).uid).phoneVerified = true
            mapOf("ok" to true)
        }
        // The code must be "wx_" or "zfb_" plus the uid sent, as PayAuth makes it; no
        // authorisation service is asked to exchange it.
        server.route("pay/bind") { request ->
            val user = CommonRoutes.user(request)
            val wechat = request.param("pay_type") == "1"
            if (request.param("code") != (if (wechat) "wx_" else "zfb_") + request.param("uid")) throw BackendServer.Failure(401, "授权失败")
            if (wechat) user.bindWx = true else user.bindZfb = true
            mapOf("nickname" to user.nickname)
        }
        server.route("withdraw/info") { request ->
            val user = CommonRoutes.user(request)
            mapOf("money" to "%.2f".format(user.money), "bindWx" to user.bindWx, "bindZfb" to user.bindZfb, "uname" to user.nickname,
                "status" to "1", "captchaVerifyOut" to false, "txguizeUrl" to BackendServer.baseUrl + "page/withdraw_rule",
                "yundong_red_remain" to account(user.uid).coinVideosLeft, "refreshType" to request.param("refresh_type"),
                "withdrawNoteRules" to rules(user))
        }
        server.route("withdraw/extra") { request -> extra(CommonRoutes.user(request)) }
        server.route("withdraw/unlock") { request ->
            val user = CommonRoutes.user(request)
            val account = account(user.uid)
            when (request.param("type")) {
                "random" -> account.randomUnlocked = true
                "sign" -> account.signUnlocked = true
                "coin" -> {
                    if (account.coinVideosLeft <= 0) throw BackendServer.Failure(408, "今日视频次数已用完")
                    account.coinVideosLeft--
                    user.gold += 100
                }
            }
            mapOf("type" to request.param("type"))
        }
        server.route("withdraw/video") { request ->
            val account = account(CommonRoutes.user(request).uid)
            if (request.param("type") == "extra") account.extraVideos++ else account.taskVideos++
            mapOf("taskVideos" to account.taskVideos, "extraVideos" to account.extraVideos)
        }
    }
}
