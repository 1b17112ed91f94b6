/*
 * Declares Retrofit calls to the account endpoints. Each method builds a form-encoded POST to its
 * fixed path: options are appended to the URL as query parameters, and params are sent as form
 * fields in the body. Every method has the same shape and the same answer type, QdResponse, so
 * they differ only in path. A returned Call does nothing until it is executed or enqueued, and one
 * Call instance runs once; clone it to repeat.
 */
package unnamed

import com.zzxy.httplibrary.QdResponse
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** The account endpoints that RequestManager calls: the options go as the query, the parameters as the form. */
interface AccountApi {
    /**
     * Paths have no leading slash, so they are resolved against the Retrofit base URL.
     */
    @FormUrlEncoded @POST("account/requestByKey")
    fun requestByKey(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchDefaultA")
    fun fetchDefaultA(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchDefaultC")
    fun fetchDefaultC(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * Nothing in the interface checks which keys a call needs; a missing form field shows up only
     * in the server's answer.
     */
    @FormUrlEncoded @POST("account/submitPairA")
    fun submitPairA(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchDefaultG")
    fun fetchDefaultG(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchByName")
    fun fetchByName(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchDefaultH")
    fun fetchDefaultH(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchByValue")
    fun fetchByValue(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * The answer body becomes a QdResponse through the converter the Retrofit instance was built
     * with.
     */
    @FormUrlEncoded @POST("account/submitTripleB")
    fun submitTripleB(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchByCount")
    fun fetchByCount(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/submitTripleC")
    fun submitTripleC(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/submitPairC")
    fun submitPairC(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchDefaultM")
    fun fetchDefaultM(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchDefaultO")
    fun fetchDefaultO(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/submitPairE")
    fun submitPairE(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/submitPairF")
    fun submitPairF(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * execute() blocks the calling thread, so callers on the main thread enqueue instead.
     */
    @FormUrlEncoded @POST("account/fetchDefaultT")
    fun fetchDefaultT(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/submitTripleD")
    fun submitTripleD(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchDefaultV")
    fun fetchDefaultV(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/submitTripleE")
    fun submitTripleE(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/submitSevenFields")
    fun submitSevenFields(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchDefaultX")
    fun fetchDefaultX(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * Form values must be strings; numbers or flags are converted by the caller before they go
     * into params.
     */
    @FormUrlEncoded @POST("account/submitFlagged")
    fun submitFlagged(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchDefaultY")
    fun fetchDefaultY(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/submitPairG")
    fun submitPairG(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchDefaultZ")
    fun fetchDefaultZ(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchDefaultAa")
    fun fetchDefaultAa(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/submitPairH")
    fun submitPairH(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/fetchDefaultAb")
    fun fetchDefaultAb(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    @FormUrlEncoded @POST("account/submitPairI")
    fun submitPairI(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>

    /**
     * A new endpoint is another method of this same shape; Retrofit validates a method's
     * annotations when it is first called through the created proxy.
     */
    @FormUrlEncoded @POST("account/fetchDefaultAd")
    fun fetchDefaultAd(@QueryMap options: Map<String, String>, @FieldMap params: Map<String, String>): Call<QdResponse>
}
