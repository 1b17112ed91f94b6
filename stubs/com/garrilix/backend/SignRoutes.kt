// Part of the backend server stand-in: the seven-day sign-in (days signed, what each day pays,
// today's sign, which adds the day's amount to the user's balance).
package com.garrilix.backend

import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

object SignRoutes {
    /** What each of the seven days pays, in yuan. */
    val dayMoney = listOf("0.3", "0.5", "0.8", "1.0", "1.2", "1.5", "2.0")

    private class Signs {
        var days = 0
        var lastDate = ""
    }

    private val signs = ConcurrentHashMap<String, Signs>()

    /** Set by a test: "sign/data" answers without sign data. */
    @Volatile
    var noSignData = false

    /** The seven-day sign data of a user, as the pages read it ("sign_data" of home and welfare). */
    fun signData(uid: String): Map<String, Any> {
        val sign = signs.getOrPut(uid) { Signs() }
        val todayDone = sign.lastDate == LocalDate.now().toString()
        val next = if (todayDone) sign.days else sign.days + 1
        return mapOf(
            "signed_finish" to (sign.days >= dayMoney.size),
            "today_finish" to todayDone,
            "sign_days" to sign.days,
            "today_money" to dayMoney[(next - 1).coerceIn(0, dayMoney.size - 1)],
            "tomorrow_money" to dayMoney[next.coerceIn(0, dayMoney.size - 1)],
            "rule_url" to BackendServer.baseUrl + "page/sign_rule"
        )
    }

    fun install(server: BackendServer) {
        server.onReset {
            signs.clear()
            noSignData = false
        }
        server.route("sign/data") { request -> mapOf("sign_data" to if (noSignData) null else signData(CommonRoutes.user(request).uid)) }
        server.route("sign/in") { request ->
            val user = CommonRoutes.user(request)
            val sign = signs.getOrPut(user.uid) { Signs() }
            val today = LocalDate.now().toString()
            if (sign.lastDate == today) throw BackendServer.Failure(201, "今日已签到")
            if (sign.days >= dayMoney.size) throw BackendServer.Failure(202, "签到已完成")
            user.money += dayMoney[sign.days].toDouble()
            sign.days++
            sign.lastDate = today
            signData(user.uid)
        }
    }
}
