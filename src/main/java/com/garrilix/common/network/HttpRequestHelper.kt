/*
 * Sends the app's form posts through one shared Retrofit service and turns each server envelope
 * into a typed ApiResponse. The generic post adds the user id, enqueues the call and, in the
 * callback, picks the error, empty or success case, converting the payload with Gson into the
 * requested type. The reified overload derives that type from its type argument. The page methods
 * below build on it and forward data only on SUCCESS, so their ResultCallback callers never hear
 * of EMPTY or ERROR answers.
 */
package com.garrilix.common.network

import com.garrilix.common.FreeUnlockResult
import com.garrilix.common.bean.HomeInfoBean
import com.garrilix.common.bean.SignInfoBean
import com.garrilix.common.app.AppContextHolder
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.walk.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zzxy.httplibrary.HttpClient
import com.zzxy.httplibrary.QdResponse
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path
import unnamed.ResultCallback
import unnamed.UserSession

/** The app's own endpoints: a form POST to a path under the base URL. */
interface AppApi {
    /**
     * encoded = true sends a path such as "scan/main" as it is, with its slash unescaped.
     */
    @FormUrlEncoded
    @POST("{path}")
    fun post(@Path(value = "path", encoded = true) path: String, @FieldMap params: Map<String, String>): Call<QdResponse>
}

/**
 * The app's request layer: posts to the server with the signed-in user's id and delivers the answer
 * on the main thread as an ApiResponse: SUCCESS with the data, EMPTY when there is none, ERROR with
 * the server's message, the HTTP status or, for a transport failure, code -1 and network_error.
 */
class HttpRequestHelper private constructor() {

    /**
     * type is the full target type, generics included, that Gson converts the payload into; the
     * reified overload below supplies it.
     */
    fun <T> post(path: String, params: Map<String, String>, type: Type, callback: (ApiResponse<T>) -> Unit) {
        // A copy, so the caller's map is never changed; the linked map keeps the caller's field
        // order.
        val all = LinkedHashMap(params)
        // A uid the caller passed wins: requestSignData's userId replaces the session's.
        all.putIfAbsent("uid", UserSession.getInstance().getUserId())
        HttpClient.getInstance().create(AppApi::class.java).post(path, all).enqueue(object : Callback<QdResponse> {
            override fun onResponse(call: Call<QdResponse>, response: Response<QdResponse>) {
                val body = response.body()
                callback(when {
                    // No parsed body, as after an HTTP error: the answer carries the HTTP reason
                    // and code, 404 for example.
                    body == null -> ApiResponse(Status.ERROR, null, response.message(), response.code())
                    // The server refused: its own message and status go to the caller.
                    !body.isSuccess() -> ApiResponse(Status.ERROR, null, body.msg, body.status)
                    else -> {
                        // result is preferred; data is read only when result is null.
                        val raw = body.result ?: body.data
                        // Re-serializing to a JSON tree and parsing that with type turns the
                        // loosely parsed payload into T.
                        val data: T? = raw?.let { gson.fromJson(gson.toJsonTree(it), type) }
                        // An empty list counts as EMPTY, so callers checking for SUCCESS never
                        // receive [].
                        val empty = data == null || (data is Collection<*> && data.isEmpty())
                        ApiResponse(if (empty) Status.EMPTY else Status.SUCCESS, data, body.msg, body.status)
                    }
                })
            }

            override fun onFailure(call: Call<QdResponse>, t: Throwable) {
                // Code -1 sets transport failures apart from HTTP statuses.
                callback(ApiResponse(Status.ERROR, null, AppContextHolder.instance.getString(R.string.network_error), -1))
            }
        })
    }

    /**
     * The anonymous TypeToken keeps T's full type, such as List<HomeInfoBean>, which erasure would
     * otherwise lose.
     */
    inline fun <reified T> post(path: String, params: Map<String, String> = emptyMap(), noinline callback: (ApiResponse<T>) -> Unit) =
        post(path, params, object : TypeToken<T>() {}.type, callback)

    /** The tool page's tools, encyclopedia and links; answered only when the server sends them. */
    fun getMainData(callback: ResultCallback<in ToolScanMainModel.Result>) =
        post<ToolScanMainModel.Result>("scan/main") { if (it.status == Status.SUCCESS) callback.onResult(it.data) }

    /** The user's free uses and countdown; answered only when the server sends them. */
    fun requestFreeInfo(callback: ResultCallback<in FreeUnlockResult>) =
        post<FreeUnlockResult>("free/info") { if (it.status == Status.SUCCESS) callback.onResult(it.data) }

    /** Grants the free uses that a watched ad unlocks; answered once the server granted them. */
    fun requestFreeUnlock(callback: ResultCallback<in Any>) =
        post<Any>("free/unlock") { if (it.status == Status.SUCCESS) callback.onResult(it.data) }

    /** The home page's tool groups; answered only when the server sends them. */
    fun requestHomeData(callback: ResultCallback<in HomeInfoBean>) =
        post<HomeInfoBean>("home/data") { if (it.status == Status.SUCCESS) callback.onResult(it.data) }

    /** The seven-day sign-in of [userId]; answered only when the server sends it. */
    fun requestSignData(userId: String, callback: ResultCallback<in SignInfoBean>) =
        post<SignInfoBean>("sign/data", mapOf("uid" to userId)) { if (it.status == Status.SUCCESS) callback.onResult(it.data) }

    /**
     * One Gson and one helper for the whole app; getInstance ignores its owner and always returns
     * the same object.
     */
    companion object {
        private val gson = Gson()
        private val INSTANCE = HttpRequestHelper()

        /** The owner (a view model) names who asks; all share one client. */
        @JvmStatic
        fun getInstance(owner: Any? = null): HttpRequestHelper = INSTANCE
    }
}
