// Part of the backend server stand-in: the red envelope rain. A user has rain chances, a red
// balance (yuan) that grows toward 100 with the gold caught (100 gold = 0.01 yuan), a cooling time
// between rains (up to MAX_ROUNDS a day), and, after each rain, a small red envelope to withdraw at once.
// Once the full 100 yuan has been withdrawn the period is over (is_over 2).
package com.garrilix.backend

import java.util.concurrent.ConcurrentHashMap

object RedRainRoutes {
    class Red {
        var red = 0.0
        var chances = 3
        var coolUntil = 0L
        var bagGold = 0
        var totalGold = 0
        var addTimes = 0
        var rounds = 0
        var reward: String? = null
        var activityOver = false
        var fullTaken = false
    }

    private val reds = ConcurrentHashMap<String, Red>()

    /** Seconds between two rains; a test may change it. */
    @Volatile
    var coolSeconds = 60

    const val REWARD = "0.3"
    const val GOLD_CAP = 100

    /** Rains a day; with its chances gone before that, tasks bring more. */
    const val MAX_ROUNDS = 5

    fun red(uid: String): Red = reds.getOrPut(uid) { Red() }

    fun reward(uid: String): String? = red(uid).reward

    fun takeReward(uid: String) {
        red(uid).reward = null
    }

    fun takeRed(uid: String, money: Double) {
        red(uid).red -= money
        red(uid).fullTaken = true
    }

    private fun coolLeft(red: Red) = ((red.coolUntil - System.currentTimeMillis() + 999) / 1000).toInt()

    private fun info(user: CommonRoutes.User): Map<String, Any> {
        val red = red(user.uid)
        val cooling = coolLeft(red) > 0
        val cha = (100 - red.red).coerceAtLeast(0.0)
        val isOver = when {
            red.activityOver -> 3
            red.fullTaken -> 2
            red.chances <= 0 && red.rounds >= MAX_ROUNDS -> 1
            else -> 0
        }
        val tasks = listOf(
            mapOf("title" to "观看视频", "desc" to "红包雨次数+1", "status" to "0", "btn_text" to "去完成"),
            mapOf("title" to "每日签到", "desc" to "红包雨次数+1", "status" to "0", "btn_text" to "去签到")
        )
        return mapOf("updateType" to 0, "renwu" to tasks, "nextTime" to if (cooling) coolLeft(red) else 0,
            "red" to "%.2f".format(red.red), "is_zf" to user.bindZfb, "is_wx" to user.bindWx, "user_pic" to user.avatar,
            "user_name" to user.nickname, "wt_gold" to red.bagGold, "cha" to "%.2f".format(cha), "shengYuTimes" to "${red.chances}",
            "is_over" to isOver, "is_cool" to if (cooling) 1 else 0, "cooling_duration" to if (cooling) coolLeft(red) else -1,
            "kefu_url" to BackendServer.baseUrl + "page/kefu", "gz_url" to BackendServer.baseUrl + "page/red_rule",
            "tx_rule_url" to BackendServer.baseUrl + "page/withdraw_rule", "cha_gold" to (cha * 10000).toInt(),
            "wt_gold_cha" to GOLD_CAP - red.bagGold % GOLD_CAP, "expire_time" to "7天", "add_times" to red.addTimes)
    }

    fun install(server: BackendServer) {
        server.onReset {
            reds.clear()
            coolSeconds = 60
        }
        server.route("red/info") { request -> info(CommonRoutes.user(request)) }
        server.route("red/rain_count") { request ->
            val user = CommonRoutes.user(request)
            info(user).also { red(user.uid).addTimes = request.int("count") }
        }
        server.route("red/full_withdraw_info") { request ->
            val user = CommonRoutes.user(request)
            if (red(user.uid).red < 100) throw BackendServer.Failure(405, "红包未满100元")
            WithdrawRoutes.withdrawInfo(user, "100.00", "full", "red_full")
        }
        server.route("red/fall/info") { request ->
            val user = CommonRoutes.user(request)
            val red = red(user.uid)
            if (red.chances <= 0) throw BackendServer.Failure(301, "红包雨次数已用完")
            if (coolLeft(red) > 0) throw BackendServer.Failure(302, "红包雨冷却中")
            red.chances--
            red.rounds++
            red.reward = "rain_${red.rounds}"
            mapOf("isType" to if (red.rounds == 1) 1 else 2, "duration" to 10, "maximumAvailable" to GOLD_CAP, "oneGolds" to 10,
                "txInfo" to WithdrawRoutes.withdrawInfo(user, REWARD, red.reward!!, "red_rain"))
        }
        server.route("red/fall/submit") { request ->
            val red = red(CommonRoutes.user(request).uid)
            val gold = request.int("gold").coerceIn(0, GOLD_CAP)
            red.bagGold = (red.bagGold + gold).coerceAtMost(GOLD_CAP)
            red.totalGold += gold
            red.red += gold / 10000.0
            red.coolUntil = System.currentTimeMillis() + coolSeconds * 1000L
            mapOf("gold" to gold)
        }
        server.route("red/update") { request ->
            val red = red(CommonRoutes.user(request).uid)
            mapOf("u_gold" to "${red.bagGold}", "chaYuan" to "%.2f".format((100 - red.red).coerceAtLeast(0.0)),
                "is_type" to if (red.rounds == 1) 1 else 2, "gold_yu_shu" to GOLD_CAP - red.bagGold, "chaGold" to "${GOLD_CAP - red.bagGold}",
                "result_gold" to "${red.totalGold}", "goldYuan" to "%.2f".format(red.totalGold / 10000.0))
        }
    }
}
