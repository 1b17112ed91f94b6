// Stand-in for com.zzxy.httplibrary's HttpClient (the library is not served here): one Retrofit
// client, over OkHttp with Gson, at the base URL that the app sets in HttpClient.baseUrl.
package com.zzxy.httplibrary

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HttpClient private constructor() {
    private var retrofit: Retrofit? = null

    @Synchronized
    fun <T> create(service: Class<T>): T {
        val current = retrofit?.takeIf { it.baseUrl().toString() == baseUrl }
            ?: Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()
        retrofit = current
        return current.create(service)
    }

    companion object {
        @JvmStatic
        @Volatile
        var baseUrl: String = "http://127.0.0.1:8080/"

        private val INSTANCE = HttpClient()

        @JvmStatic
        fun getInstance(): HttpClient = INSTANCE
    }
}
