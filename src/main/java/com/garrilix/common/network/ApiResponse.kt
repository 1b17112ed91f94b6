/*
 * Wraps each request's outcome. success() sets SUCCESS with no message and code 200; the other
 * statuses are built directly.
 */
package com.garrilix.common.network

enum class Status { SUCCESS, EMPTY, ERROR }

/** One request's outcome: its status, its data, the server's or the transport's message and code. */
class ApiResponse<T>(val status: Status, val data: T?, val msg: String? = null, val code: Int = 200) {
    companion object {
        fun <T> success(data: T?): ApiResponse<T> = ApiResponse(Status.SUCCESS, data)
    }
}
