/*
 * Declares the app's form posts for Retrofit. Every method has the same shape, two string maps in
 * and a Call<QdResponse> out, and differs only by its path under "api/". Calling a method does no
 * I/O: it returns a Call that sends the POST once it is executed or enqueued. The options become
 * the URL query and the params an application/x-www-form-urlencoded body.
 */
package com.garrilix.common.network

import com.zzxy.httplibrary.QdResponse
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** The app's endpoints that RequestManager calls: the options go as the query, the parameters as the form. */
interface ApiService {
    /**
     * Both maps must be non-null and hold no null keys or values. Otherwise Retrofit throws
     * IllegalArgumentException while building the request, which Java callers can trigger.
     */
    @FormUrlEncoded @POST("api/submitFiveFields")
    fun submitFiveFields(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * The paths have no leading slash, so Retrofit resolves them against the base URL and keeps
     * the base path when it ends in "/".
     */
    @FormUrlEncoded @POST("api/fetchUserScoped")
    fun fetchUserScoped(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * A Map holds each key once, so a name appears at most once in the query and once in the body;
     * a key present in both maps is sent in both places.
     */
    @FormUrlEncoded @POST("api/fetchByCode")
    fun fetchByCode(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchUserFlagged")
    fun fetchUserFlagged(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * Entries are written in the map's iteration order: mapOf keeps insertion order, while a
     * HashMap does not.
     */
    @FormUrlEncoded @POST("api/fetchDefaultB")
    fun fetchDefaultB(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * Retrofit URL-encodes the query names and values and form-encodes the fields, so callers pass
     * raw text and must not encode it again.
     */
    @FormUrlEncoded @POST("api/fetchDefaultD")
    fun fetchDefaultD(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchPagedByUser")
    fun fetchPagedByUser(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchUserDefaultE")
    fun fetchUserDefaultE(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchDefaultF")
    fun fetchDefaultF(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchByLabel")
    fun fetchByLabel(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchUserDefaultI")
    fun fetchUserDefaultI(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchDefaultJ")
    fun fetchDefaultJ(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/submitUserString")
    fun submitUserString(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/postPairLogged")
    fun postPairLogged(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchDefaultAh")
    fun fetchDefaultAh(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchDefaultK")
    fun fetchDefaultK(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchPairB")
    fun fetchPairB(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchByTag")
    fun fetchByTag(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchUserDefaultL")
    fun fetchUserDefaultL(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/postDefaultLogged")
    fun postDefaultLogged(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * Methods with the same shape are not interchangeable: submitFiveFields, submitFiveFieldsAlt,
     * submitFiveFieldsExt and submitFiveFieldsLogged post to four different paths.
     */
    @FormUrlEncoded @POST("api/submitFiveFieldsAlt")
    fun submitFiveFieldsAlt(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/postDefaultLoggedAlt")
    fun postDefaultLoggedAlt(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/submitPairD")
    fun submitPairD(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchDefaultN")
    fun fetchDefaultN(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchUserScopedB")
    fun fetchUserScopedB(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchDefaultP")
    fun fetchDefaultP(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * Retrofit reads these annotations the first time a method is called, or at creation with
     * validateEagerly, so a malformed declaration fails then and not at compile time.
     */
    @FormUrlEncoded @POST("api/submitFiveFieldsLogged")
    fun submitFiveFieldsLogged(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchDefaultQ")
    fun fetchDefaultQ(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchDefaultR")
    fun fetchDefaultR(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * A returned Call runs at most once. A retry needs clone(), or Retrofit throws
     * IllegalStateException.
     */
    @FormUrlEncoded @POST("api/postPairLoggedB")
    fun postPairLoggedB(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchUserDefaultS")
    fun fetchUserDefaultS(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchByHash")
    fun fetchByHash(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchByKeyword")
    fun fetchByKeyword(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchUserDefaultU")
    fun fetchUserDefaultU(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchUserDefaultW")
    fun fetchUserDefaultW(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * execute() blocks the calling thread, so on Android it belongs off the main thread. enqueue()
     * runs in the background and, on Android, calls back on the main thread.
     */
    @FormUrlEncoded @POST("api/fetchByIdValue")
    fun fetchByIdValue(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/submitFiveFieldsExt")
    fun submitFiveFieldsExt(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * cancel() on the Call stops the request, and an enqueued Call then reports onFailure.
     */
    @FormUrlEncoded @POST("api/postSingleLogged")
    fun postSingleLogged(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchUserDefaultAc")
    fun fetchUserDefaultAc(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchUserScopedC")
    fun fetchUserScopedC(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * An HTTP error status still produces a Response, with a null body and an errorBody; only
     * transport failures throw from execute() or reach onFailure.
     */
    @FormUrlEncoded @POST("api/fetchDefaultAe")
    fun fetchDefaultAe(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/postSingleLoggedB")
    fun postSingleLoggedB(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchUserDefaultAf")
    fun fetchUserDefaultAf(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchDefaultAg")
    fun fetchDefaultAg(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("api/fetchByRef")
    fun fetchByRef(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>
}
