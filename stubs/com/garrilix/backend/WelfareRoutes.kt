// Part of the backend server stand-in: the "my" page (user and menu), the settings list, account
// cancellation, the welfare page (user, banner, limited-welfare tasks), its lottery with a cooldown
// and the WeChat/Alipay login, which turns the login code into a user.
package com.garrilix.backend

import java.util.concurrent.ConcurrentHashMap

object WelfareRoutes {
    /** Seconds before the lottery can be drawn again. */
    const val LOTTERY_COOLDOWN = 300

    /** What one lottery draw pays, in yuan. */
    const val LOTTERY_MONEY = 0.1

    /** When each user's lottery cooldown ends (ms); a test may change it. */
    val lotteryUntil = ConcurrentHashMap<String, Long>()

    /** Users whose account was cancelled. */
    val cancelled: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The red envelope rain task: joined today, and its reward taken (a test may change them). */
    @Volatile var rainJoined = false
    @Volatile var rainTaken = false

    /** The welfare page signs in by itself when the sign-in is due (a test may turn it on). */
    @Volatile var autoSignDialog = false

    private fun page(name: String) = BackendServer.baseUrl + "page/" + name

    private fun row(type: Int, title: String, url: String, content: String = "") =
        mapOf("type" to type, "title" to title, "url" to url, "content" to content)

    private fun task(title: String, url: String, btnText: String, type: Int = 1, extra: Map<String, Any> = emptyMap()) =
        mapOf("title" to title, "url" to url, "btn_text" to btnText, "type" to type) + extra

    fun lotterySeconds(uid: String): Int =
        ((lotteryUntil[uid] ?: 0L) - System.currentTimeMillis()).coerceAtLeast(0L).div(1000).toInt()

    fun install(server: BackendServer) {
        server.onReset {
            lotteryUntil.clear()
            cancelled.clear()
            rainJoined = false
            rainTaken = false
            autoSignDialog = false
        }
        server.route("user/info") { request ->
            val user = CommonRoutes.user(request)
            mapOf(
                "user_id" to user.uid, "user_name" to user.nickname, "user_pic" to user.avatar,
                "zx_url" to page("cancel_notice"),
                "list_two" to listOf(
                    row(1, "设置", ""), row(2, "用户协议", page("agreement")), row(2, "隐私政策", page("privacy")),
                    row(3, "关于我们", ""), row(2, "联系客服", "")
                )
            )
        }
        server.route("user/settings") {
            mapOf(
                "list_set" to listOf(
                    row(2, "用户协议", page("agreement")), row(2, "隐私政策", page("privacy")), row(3, "关于我们", ""),
                    row(7, "清除缓存", ""), row(8, "撤回授权", ""), row(6, "注销账号", page("cancel_notice"))
                )
            )
        }
        server.route("user/cancel") { request ->
            val user = CommonRoutes.user(request)
            cancelled += user.uid
            mapOf("uid" to user.uid)
        }
        server.route("welfare/data") { request ->
            val user = CommonRoutes.user(request)
            val sign = SignRoutes.signData(user.uid)
            val signed = sign["today_finish"] == true
            val lottery = lotterySeconds(user.uid)
            mapOf(
                "bind_wx" to user.bindWx, "bind_ali" to user.bindZfb, "is_sign" to signed,
                "sign_data" to sign, "zfb_auto_frame" to autoSignDialog,
                "banner_list" to mapOf("img" to "", "url" to page("welfare_banner")),
                "user_data" to mapOf("uid" to user.uid, "nickname" to user.nickname, "userhead" to user.avatar, "is_old" to false),
                "txguize_url" to page("withdraw_rule"),
                "xsfl_list" to listOf(
                    task("每日签到", page("qiandao"), if (signed) "已完成" else "去签到"),
                    task("抽提现机会", page("choutixian"), "去抽奖", extra = mapOf("djs_time" to lottery)),
                    task("支付宝任务", page("zhifubao"), "去完成"),
                    task("红包雨", page("hongbaoyu"), "去参与", extra = mapOf("is_lq" to rainTaken, "is_join_hby" to rainJoined)),
                    task("浏览任务", page("task"), "去完成", type = 2)
                )
            )
        }
        server.route("welfare/lottery") { request ->
            val user = CommonRoutes.user(request)
            if (lotterySeconds(user.uid) > 0) throw BackendServer.Failure(201, "冷却中,请稍后～～")
            user.money += LOTTERY_MONEY
            lotteryUntil[user.uid] = System.currentTimeMillis() + LOTTERY_COOLDOWN * 1000L
            mapOf("money" to LOTTERY_MONEY.toString())
        }
        // A login code names one account: the same code always gives the same user, bound to
        // the way it logged in with.
        for (way in listOf("wechat", "alipay")) {
            server.route("login/$way") { request ->
                val code = request.param("code")
                if (code.isEmpty()) throw BackendServer.Failure(400, "授权失败")
                val user = CommonRoutes.user((20000 + Math.floorMod(code.hashCode(), 10000)).toString())
                if (way == "wechat") user.bindWx = true else user.bindZfb = true
                mapOf("uid" to user.uid, "nickname" to user.nickname)
            }
        }
    }
}
