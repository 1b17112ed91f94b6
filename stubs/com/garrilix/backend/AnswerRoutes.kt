// Part of the backend server stand-in: the answer game's wallet (withdrawal tasks of the level,
// lives, the challenge state), its task list, account binding, phone and captcha checks and the
// two-step withdrawal, which takes the amount off the user's balance.
package com.garrilix.backend

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object AnswerRoutes {
    /** Status of a captcha check failed too often. */
    const val CAPTCHA_VERIFY_OUT = 4003

    class Rule(
        val withdraw_id: Int, val title: String, val money: Float, var withdraw_status: Int,
        val jlsp_num: Int = 0, val is_verify_phone: Int = 0, val is_verify_captcha: Boolean = false,
        val captcha_id: String = "captcha-$withdraw_id", val verify_mode: String = "MODE_CAPTCHA"
    )

    class Task(val id: Int, val tab: Int, val type: Int, val title: String, val red: String, var status: Int)

    /** A user's game: a test may change any of it. */
    class Player {
        var lives = 5
        var bmCgStatus = 0
        var challengeOver = false
        var level = 1
        var phoneVerified = false
        var captchaFailures = 0
        var rulesLink = "https://example.com/rules"
        val captchasPassed = mutableSetOf<String>()
        val rules = mutableListOf(
            Rule(1, "新人提现", 0.2f, 2, jlsp_num = 1, is_verify_phone = 1),
            Rule(2, "答题提现", 0.5f, 2, is_verify_captcha = true),
            Rule(3, "闯关提现", 1.0f, 1)
        )
        val tasks = mutableListOf(
            Task(11, 1, 1, "每日签到", "0.05", 0),
            Task(12, 1, 2, "答对10题", "0.10", 1),
            Task(13, 1, 8, "完成一次提现", "0.20", 0),
            Task(21, 2, 4, "连续答题3天", "0.30", 1),
            Task(22, 2, 7, "闯关成功", "0.50", 0)
        )
    }

    private val players = ConcurrentHashMap<String, Player>()

    fun player(uid: String = CommonRoutes.DEFAULT_UID): Player = players.getOrPut(uid) { Player() }

    private fun yuan(value: Number) = String.format(Locale.US, "%.2f", value.toDouble())

    fun install(server: BackendServer) {
        server.onReset { players.clear() }
        server.route("answer/wallet") { request ->
            val user = CommonRoutes.user(request)
            val game = player(user.uid)
            mapOf(
                "money" to yuan(user.money), "bind_wx" to user.bindWx, "bind_zfb" to user.bindZfb,
                "lives" to game.lives, "bmCgStatus" to game.bmCgStatus, "ctivity_rules_link" to game.rulesLink,
                "level_withdraw" to mapOf("title" to "LV${game.level}提现特权", "desc" to "答题升级，解锁更多提现额度", "rule_list" to game.rules)
            )
        }
        server.route("answer/tasks") { request ->
            player(CommonRoutes.user(request).uid).tasks.filter { it.tab == request.int("type") }
                .takeIf { it.isNotEmpty() }?.let { mapOf("taskList" to it) }
        }
        server.route("answer/take_task") { request ->
            val user = CommonRoutes.user(request)
            val task = player(user.uid).tasks.find { it.id == request.int("id") && it.status == 1 }
                ?: throw BackendServer.Failure(400, "该任务奖励不可领取")
            task.status = 2
            user.money += task.red.toDouble()
            mapOf("red" to task.red)
        }
        server.route("answer/take_lives") { request ->
            val game = player(CommonRoutes.user(request).uid)
            game.lives += 3
            mapOf("lives" to game.lives)
        }
        server.route("answer/limited_retry") { request ->
            val game = player(CommonRoutes.user(request).uid)
            if (game.bmCgStatus != 1) throw BackendServer.Failure(400, "活动已结束")
            game.bmCgStatus = 2
            game.challengeOver = false
            "1"
        }
        server.route("answer/challenge") { request ->
            val game = player(CommonRoutes.user(request).uid)
            mapOf("over" to game.challengeOver, "level" to game.level)
        }
        server.route("answer/bind_wx") { request ->
            if (request.param("code").isEmpty()) throw BackendServer.Failure(400, "微信授权失败")
            CommonRoutes.user(request).bindWx = true
            true
        }
        server.route("answer/bind_alipay") { request ->
            if (request.param("auth_code").isEmpty()) throw BackendServer.Failure(400, "支付宝授权失败")
            CommonRoutes.user(request).bindZfb = true
            true
        }
        server.route("answer/phone_verify") { request ->
            val oneClick = request.param("token").isNotEmpty() && request.param("auth_id").isNotEmpty()
            if (!oneClick && !request.param("phone").matches(Regex("1\\d{10}"))) throw BackendServer.Failure(400, "手机号认证失败")
            player(CommonRoutes.user(request).uid).phoneVerified = true
            true
        }
        server.route("answer/captcha_verify") { request ->
            val game = player(CommonRoutes.user(request).uid)
            val captchaId = request.param("captcha_id")
            if (captchaId.isEmpty() || request.param("validate") != "validate-$captchaId") {
                game.captchaFailures++
                if (game.captchaFailures >= 3) throw BackendServer.Failure(CAPTCHA_VERIFY_OUT, "验证失败次数过多，请明天再试")
                throw BackendServer.Failure(400, "验证失败，请重试")
            }
            game.captchasPassed += captchaId
            mapOf("result" to true)
        }
        server.route("answer/withdraw") { request -> withdraw(request) }
    }

    /** only_query_status "1" checks the withdrawal; "2" also needs a passed captcha and makes it. */
    private fun withdraw(request: BackendServer.Request): Map<String, String> {
        val user = CommonRoutes.user(request)
        val game = player(user.uid)
        val rule = game.rules.find { it.withdraw_id == request.int("withdraw_id", -1) }
            ?: throw BackendServer.Failure(400, "提现任务不存在")
        if (rule.withdraw_status != 2) throw BackendServer.Failure(400, "该任务暂不可提现")
        if (user.money < rule.money) throw BackendServer.Failure(400, "账户余额不足")
        val account = when (request.param("withdraw_type")) {
            "1" -> "微信".takeIf { user.bindWx }
            "2" -> "支付宝".takeIf { user.bindZfb }
            else -> null
        } ?: throw BackendServer.Failure(400, "请先绑定提现账户")
        if (rule.is_verify_phone == 1 && !game.phoneVerified) throw BackendServer.Failure(400, "请先完成手机号认证")
        if (request.param("only_query_status") == "2") {
            if (rule.is_verify_captcha && rule.captcha_id !in game.captchasPassed) throw BackendServer.Failure(400, "请先完成安全验证")
            user.money -= rule.money
            rule.withdraw_status = 3
            user.withdrawals += mapOf("money" to rule.money.toDouble(), "title" to rule.title, "account" to account)
        }
        return mapOf("money" to yuan(rule.money), "withdraw_tips_title" to "提现到$account", "withdraw_tips" to "预计1-3个工作日到账")
    }
}
