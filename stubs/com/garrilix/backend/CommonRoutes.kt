// Part of the backend server stand-in: the users and their balances, and the remote config.
package com.garrilix.backend

import java.util.concurrent.ConcurrentHashMap

object CommonRoutes {
    const val DEFAULT_UID = "10001"

    /** A user as the server keeps it: balance in yuan, gold, bound pay accounts, withdrawals. */
    class User(val uid: String) {
        var nickname = "用户$uid"
        var avatar = ""
        var money = 0.0
        var gold = 0
        var bindWx = false
        var bindZfb = false
        val withdrawals = mutableListOf<Map<String, Any>>()
    }

    private val users = ConcurrentHashMap<String, User>()

    /** Remote switches answered by "config"; a test may change them. */
    val config = ConcurrentHashMap<String, Any>()

    /** The user a request is for: its "uid", or the default user when it has none. */
    fun user(request: BackendServer.Request): User = user(request.param("uid").ifEmpty { DEFAULT_UID })

    fun user(uid: String): User = users.getOrPut(uid) { User(uid) }

    fun install(server: BackendServer) {
        server.onReset {
            users.clear()
            config.clear()
        }
        server.route("config") { HashMap(config) }
        server.route("withdraw/records") { request -> user(request).withdrawals.toList() }
    }
}
