// Stand-in for com.zzxy.httplibrary's QdResponse (the library is not served here): the server's
// envelope {status, msg, result, data}; status 200 marks success.
package com.zzxy.httplibrary

class QdResponse(
    val status: Int = 0,
    val msg: String? = null,
    val result: Any? = null,
    val data: Any? = null
) {
    fun isSuccess(): Boolean = status == SUCCESS

    companion object {
        const val SUCCESS = 200
    }
}
