/*
 * Wraps many Retrofit calls behind one callback style: each public method builds a
 * string-to-string parameter map with a RequestParams factory, asks the HttpClient singleton for
 * an AccountApi or ApiService proxy, and hands the resulting Call to enqueue. enqueue records the
 * Call with its ResponseCallback in a shared, synchronized map and then starts the request. The
 * Retrofit listener removes that entry and turns the QdResponse envelope or the failure into at
 * most one onSuccess or onError. cancelAll cancels and forgets every call still recorded, so
 * replies that arrive afterwards reach no caller. Several methods add the current user id from
 * UserSession, and the ones that build a postData map also write it to the debug log.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garrilix.common.R;
import com.garrilix.common.app.AppContextHolder;
import com.garrilix.common.network.ApiService;
import com.garrilix.common.network.RequestParams;
import com.zzxy.httplibrary.HttpClient;
import com.zzxy.httplibrary.QdResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Instances are independent: each keeps its own pending map, so cancelAll on one instance leaves
 * requests started through another untouched.
 */
public class RequestManager {

    /**
     * Result contract for every request here. The interface is used raw throughout, so onSuccess
     * receives an Object that the caller must cast, whether it came from the result field or the
     * data field of the envelope.
     */
    public interface ResponseCallback<T> {
        void onSuccess(T data, int status, String message);
        /**
         * hasResponse is true only when the server returned a parsed envelope that reported
         * failure. Transport errors, non-2xx replies and 2xx replies without a body all arrive
         * with false. code is then the envelope status, the HTTP code, or -1 for a transport
         * failure.
         */
        void onError(boolean hasResponse, int code, String message);
    }

    /**
     * Requests that have started but not yet been answered, each paired with the callback waiting
     * for it. Every read and write happens inside synchronized (pendingCalls), because enqueue,
     * the Retrofit listeners and cancelAll may touch the map from different threads. An entry
     * leaves the map at most once, through takePending or cancelAll, whichever runs first.
     */
    private Map<Call<QdResponse>, ResponseCallback> pendingCalls = new HashMap<>();

    /**
     * Removes and returns the callback for a call, or null if it was already taken or cancelAll
     * cleared it. Because the remove happens atomically under the lock, a second lookup for the
     * same call gets null, so a callback cannot be invoked twice.
     */
    private ResponseCallback takePending(Call<QdResponse> call) {
        synchronized (pendingCalls) {
            return pendingCalls.remove(call);
        }
    }

    private void enqueue(Call<QdResponse> call, ResponseCallback callback) {
        // The entry is stored before the request starts, so even a reply delivered immediately
        // finds its callback. If the entry were stored after call.enqueue, takePending could
        // return null and the result would be silently dropped.
        synchronized (pendingCalls) {
            pendingCalls.put(call, callback);
        }
        // call.enqueue returns at once, and the outcome comes back later through exactly one of
        // the two listener methods below.
        call.enqueue(new Callback<QdResponse>() {
            @Override
            public void onFailure(Call<QdResponse> call, Throwable t) {
                ResponseCallback cb = takePending(call);
                // The failure is logged before the null check, so a call cancelled through
                // cancelAll still leaves a log line, since Retrofit reports cancellation here.
                AppLog.e("QdRequest", "onFailure: " + t.getLocalizedMessage());
                // A null callback means cancelAll already discarded this call, and the caller is
                // not told anything.
                if (cb == null) return;
                // No HTTP response exists, so code is -1 and the message is the app's localized
                // network error string. The Throwable's own text only goes to the log.
                cb.onError(false, -1, AppContextHolder.instance.getString(R.string.network_error));
            }

            @Override
            public void onResponse(Call<QdResponse> call, Response<QdResponse> response) {
                ResponseCallback cb = takePending(call);
                // Same rule as onFailure: if the entry is gone, the reply is dropped, even a
                // successful one.
                if (cb == null) return;

                // Two HTTP-level gates: the status must be 2xx and the body must have been parsed.
                // A 200 with no body and a 404 both skip to the final else.
                if (response.isSuccessful() && response.body() != null) {
                    QdResponse data = response.body();
                    // Second, application-level gate on the envelope itself, so an HTTP 200 can
                    // still end in onError.
                    if (data.isSuccess()) {
                        // The payload prefers result and falls back to data. An envelope with
                        // result null and data holding a list passes that list, and if both fields
                        // are present, data is ignored. status and msg pass through unchanged.
                        cb.onSuccess(data.getResult() == null ? data.getData() : data.getResult(), data.getStatus(), data.getMsg());
                    } else {
                        // The error text prefers msg. When msg is null or empty it uses
                        // result.toString(), and when result is also null it sends the empty
                        // string. For example, status 3 with an empty msg and a result of
                        // "expired" yields onError(true, 3, "expired").
                        cb.onError(true, data.getStatus(), TextUtils.isEmpty(data.getMsg())
                                ? (data.getResult() == null ? "" : data.getResult().toString())
                                : data.getMsg());
                    }
                } else {
                    // An HTTP error or a missing body takes its code and message from the HTTP
                    // layer. A 500 reply gives code 500 and its reason phrase, and hasResponse is
                    // false even though the server did answer.
                    cb.onError(false, response.code(), response.message());
                }
            }
        });
    }

    /**
     * Pattern shared by every public method below: build the parameter map, create the service
     * proxy from the HttpClient singleton, obtain the Call for one endpoint, then pass it with the
     * callback to enqueue. Nothing is returned, and results reach the caller only through the
     * callback.
     */
    public void requestByKey(String key, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.byKey(key);
        // The first flag given to RequestParams.options is true here and false in other methods.
        // Each endpoint method receives this options value alongside the map, so keep each
        // method's pair as it stands when editing.
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).requestByKey(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    /**
     * 提交五个字段的数据
     */
    public void submitFiveFields(
        String field1,
        String field2,
        String field3,
        String field4,
        String field5,
        @NonNull ResponseCallback callback
    ) {
        // The fields go to withFive in parameter order. submitFiveFieldsExt reuses the same
        // builder for a different endpoint, so any change to withFive affects both methods.
        Map<String, String> params = RequestParams.withFive(field1, field2, field3, field4, field5);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).submitFiveFields(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchUserScoped(String key, @NonNull ResponseCallback callback) {
        // The user id is read from the UserSession singleton when this method is called, so each
        // request carries whichever id was current at that moment. Here the id goes first and the
        // key second.
        Map<String, String> params = RequestParams.userScoped(UserSession.getInstance().getUserId(), key);
        // Every method that reads the user id, and every method that logs postData, calls
        // options(false, false).
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchUserScoped(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchByCode(String code, @NonNull ResponseCallback callback) {
        // The code argument is put into the map by RequestParams.byTag, and the map is sent to the
        // fetchByCode endpoint.
        Map<String, String> params = RequestParams.byTag(code);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchByCode(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchUserFlagged(String key, @NonNull ResponseCallback callback) {
        // keyScoped takes the key first and the user id second, the reverse of userScoped.
        // fetchUserScopedB and fetchByHash build their maps the same way.
        Map<String, String> params = RequestParams.keyScoped(key, UserSession.getInstance().getUserId());
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchUserFlagged(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultA(@NonNull ResponseCallback callback) {
        // Methods with no arguments still build a map through emptyParams and pass it, just as
        // every other endpoint here does.
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultA(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultB(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchDefaultB(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultC(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultC(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultD(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        // Takes no arguments yet uses options(false, false), as fetchDefaultQ and fetchDefaultR
        // also do, while most other argument-free methods pass true first.
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchDefaultD(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    /**
     * page arrives as an int and is handed to RequestParams.paged together with the tag and the
     * current user id. The value is passed through unchanged, with no base adjustment.
     */
    public void fetchPagedByUser(String tag, int page, @NonNull ResponseCallback callback) {
        Map<String, String> params;
        params = RequestParams.paged(tag, page, UserSession.getInstance().getUserId());
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchPagedByUser(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchUserDefaultE(@NonNull ResponseCallback callback) {
        // The user id is the only value passed. postSingleLogged uses the same single-argument
        // params builder with a tag instead.
        Map<String, String> params = RequestParams.params(UserSession.getInstance().getUserId());
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchUserDefaultE(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultF(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchDefaultF(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitPairA(String field1, String field2, @NonNull ResponseCallback callback) {
        // pair is shared with submitPairH, which sends the same two fields to a different
        // AccountApi endpoint.
        Map<String, String> params = RequestParams.pair(field1, field2);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitPairA(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultG(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultG(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchByName(String name, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.byName(name);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchByName(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultH(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultH(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchByValue(String value, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.byValue(value);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchByValue(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchByLabel(String label, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.byLabel(label);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchByLabel(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchUserDefaultI(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.params(UserSession.getInstance().getUserId());
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchUserDefaultI(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultJ(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchDefaultJ(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitUserString(String value, @NonNull ResponseCallback callback) {
        // userKey receives the user id first and the submitted value second.
        Map<String, String> params = RequestParams.userKey(UserSession.getInstance().getUserId(), value);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).submitUserString(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void postPairLogged(String field1, String field2, @NonNull ResponseCallback callback) {
        // The posted map is built before the Call is created, and the same map object is both sent
        // and logged.
        Map<String, String> postData = RequestParams.pairLogged(field1, field2);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).postPairLogged(RequestParams.options(false, false), postData);
        // The map is logged under the BBZRequest tag after the Call is created and before it is
        // enqueued, so every field it holds appears in the debug log.
        AppLog.d("BBZRequest", "postData:" + postData.toString());
        enqueue(call, callback);
    }

    public void fetchDefaultAh(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.params(UserSession.getInstance().getUserId());
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchDefaultAh(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultK(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchDefaultK(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchPairB(String tag, String page, @NonNull ResponseCallback callback) {
        // tag and page both go in as strings here, unlike fetchPagedByUser, which takes page as an
        // int and adds the user id.
        Map<String, String> params = RequestParams.pairD(tag, page);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchPairB(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchByTag(String tag, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.single(tag);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchByTag(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchUserDefaultL(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.params(UserSession.getInstance().getUserId());
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchUserDefaultL(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void postDefaultLogged(@NonNull ResponseCallback callback) {
        Map<String, String> postData = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).postDefaultLogged(RequestParams.options(false, false), postData);
        AppLog.d("BBZRequest", "postData:" + postData.toString());
        enqueue(call, callback);
    }

    public void submitFiveFieldsAlt(
        String field1,
        String field2,
        String field3,
        String field4,
        String field5,
        @NonNull ResponseCallback callback
    ) {
        // fiveExt builds this map rather than withFive, so changes to withFive do not reach this
        // method.
        Map<String, String> params = RequestParams.fiveExt(field1, field2, field3, field4, field5);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).submitFiveFieldsAlt(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitTripleB(String field1, String field2, String field3, @NonNull ResponseCallback callback) {
        // Builder and method letters do not line up across the three-field submits: submitTripleB
        // uses tripleB, submitTripleC uses tripleD, and submitTripleD uses tripleC. Check the
        // builder itself before changing either side.
        Map<String, String> params = RequestParams.tripleB(field1, field2, field3);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitTripleB(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchByCount(String countKey, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.byCount(countKey);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchByCount(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitTripleC(String field1, String field2, String field3, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.tripleD(field1, field2, field3);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitTripleC(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void postDefaultLoggedAlt(@NonNull ResponseCallback callback) {
        Map<String, String> postData = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).postDefaultLoggedAlt(RequestParams.options(false, false), postData);
        AppLog.d("BBZRequest", "postData:" + postData.toString());
        enqueue(call, callback);
    }

    public void submitPairC(String field1, String field2, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.pairC(field1, field2);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitPairC(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultM(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultM(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitPairD(String field1, String field2, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.pairE(field1, field2);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).submitPairD(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultN(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchDefaultN(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchUserScopedB(String key, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.keyScoped(key, UserSession.getInstance().getUserId());
        // Builds the same keyScoped map as fetchUserFlagged and sends it to a different endpoint.
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchUserScopedB(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultO(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultO(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitPairE(String field1, String field2, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.pairF(field1, field2);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitPairE(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultP(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchDefaultP(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitFiveFieldsLogged(
        String field1,
        String field2,
        String field3,
        String field4,
        String field5,
        @NonNull ResponseCallback callback
    ) {
        // fiveLogged is the third five-field builder in this class, distinct from withFive and
        // fiveExt.
        Map<String, String> postData = RequestParams.fiveLogged(field1, field2, field3, field4, field5);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).submitFiveFieldsLogged(RequestParams.options(false, false), postData);
        AppLog.d("BBZRequest", "postData:" + postData.toString());
        enqueue(call, callback);
    }

    public void fetchDefaultQ(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchDefaultQ(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    /**
     * Stops every request still recorded and forgets its callback. No callback is invoked for
     * those calls afterwards, because the listeners' takePending lookups return null.
     */
    public void cancelAll() {
        synchronized (pendingCalls) {
            // Cancelling happens while the lock is held. A listener finishing at the same moment
            // blocks in takePending until the map is cleared, and then finds nothing.
            for (Call<QdResponse> call : pendingCalls.keySet()) {
                call.cancel();
            }
            // Clearing after the loop, rather than removing entries during it, avoids modifying
            // the key set while it is being iterated.
            pendingCalls.clear();
        }
    }

    public void submitPairF(String field1, String field2, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.pairI(field1, field2);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitPairF(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultR(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchDefaultR(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void postPairLoggedB(String field1, String field2, @NonNull ResponseCallback callback) {
        Map<String, String> postData = RequestParams.pairLoggedB(field1, field2);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).postPairLoggedB(RequestParams.options(false, false), postData);
        AppLog.d("BBZRequest", "postData:" + postData.toString());
        enqueue(call, callback);
    }

    public void fetchUserDefaultS(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.params(UserSession.getInstance().getUserId());
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchUserDefaultS(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultT(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultT(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitTripleD(String field1, String field2, String field3, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.tripleC(field1, field2, field3);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitTripleD(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchByHash(String hash, @NonNull ResponseCallback callback) {
        // The hash fills the key slot of keyScoped, so the map has the same shape as
        // fetchUserFlagged's, with the user id second.
        Map<String, String> params = RequestParams.keyScoped(hash, UserSession.getInstance().getUserId());
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchByHash(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchByKeyword(String keyword, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.byKeyword(keyword);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchByKeyword(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchUserDefaultU(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.params(UserSession.getInstance().getUserId());
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchUserDefaultU(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultV(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultV(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchUserDefaultW(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.params(UserSession.getInstance().getUserId());
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchUserDefaultW(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchByIdValue(String id, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.byIdValue(id);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchByIdValue(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitTripleE(
        String primaryField,
        String secondaryField,
        String titleField,
        @NonNull ResponseCallback callback
    ) {
        Map<String, String> params = RequestParams.tripleE(primaryField, secondaryField, titleField);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitTripleE(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    /**
     * 提交七个字段的数据
     */
    public void submitSevenFields(
        String email,
        String password,
        String username,
        String name,
        String code,
        String nickname,
        String sign,
        @NonNull ResponseCallback callback
    ) {
        // All seven values, including the password, are placed into the map by sevenFields in the
        // listed order. Unlike the postData methods, this one writes nothing to the log.
        Map<String, String> params = RequestParams.sevenFields(email, password, username, name, code, nickname, sign);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitSevenFields(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultX(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultX(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitFlagged(String key, Boolean flag, @NonNull ResponseCallback callback) {
        // flag is a boxed Boolean, so null is accepted here and passed to RequestParams.flagged as
        // it is.
        Map<String, String> params = RequestParams.flagged(key, flag);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitFlagged(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultY(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultY(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitFiveFieldsExt(
        String name,
        String pwd,
        String confirmPwd,
        String nickname,
        String code,
        @NonNull ResponseCallback callback
    ) {
        // Uses withFive, as submitFiveFields does, but sends the map to
        // ApiService.submitFiveFieldsExt. The values fill the builder's five positions in the
        // order name, pwd, confirmPwd, nickname, code.
        Map<String, String> params = RequestParams.withFive(name, pwd, confirmPwd, nickname, code);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).submitFiveFieldsExt(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitPairG(String field1, String field2, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.pairG(field1, field2);
        // This is the only AccountApi call in this class whose options start with false.
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitPairG(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultZ(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultZ(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void postSingleLogged(String tag, @NonNull ResponseCallback callback) {
        // The tag goes through the single-argument params builder that other methods use for the
        // user id.
        Map<String, String> postData = RequestParams.params(tag);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).postSingleLogged(RequestParams.options(false, false), postData);
        AppLog.d("BBZRequest", "postData:" + postData.toString());
        enqueue(call, callback);
    }

    public void fetchDefaultAa(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultAa(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitPairH(String field1, String field2, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.pair(field1, field2);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitPairH(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultAb(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultAb(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void submitPairI(String field1, String field2, @NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.pairJ(field1, field2);
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitPairI(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchUserDefaultAc(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.params(UserSession.getInstance().getUserId());
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchUserDefaultAc(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchWithOne(String email, @NonNull ResponseCallback callback) {
        // withOne receives the email and the literal "1" as its second value.
        Map<String, String> params = RequestParams.withOne(email, "1");
        // The Call comes from AccountApi.submitPairI, the same endpoint that submitPairI uses, so
        // the two methods differ only in the map they send.
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).submitPairI(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchUserScopedC(String key, @NonNull ResponseCallback callback) {
        // userScopedB takes the user id first, like userScoped, and this is the only method that
        // uses it.
        Map<String, String> params = RequestParams.userScopedB(UserSession.getInstance().getUserId(), key);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchUserScopedC(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultAd(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(AccountApi.class).fetchDefaultAd(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultAe(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchDefaultAe(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void postSingleLoggedB(String field, @NonNull ResponseCallback callback) {
        // A single field goes through singleB, and the map is then logged like the other postData
        // maps.
        Map<String, String> postData = RequestParams.singleB(field);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).postSingleLoggedB(RequestParams.options(false, false), postData);
        AppLog.d("BBZRequest", "postData:" + postData.toString());
        enqueue(call, callback);
    }

    public void fetchUserDefaultAf(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.params(UserSession.getInstance().getUserId());
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchUserDefaultAf(RequestParams.options(false, false), params);
        enqueue(call, callback);
    }

    public void fetchDefaultAg(@NonNull ResponseCallback callback) {
        Map<String, String> params = RequestParams.emptyParams();
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchDefaultAg(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }

    public void fetchByRef(String refKey, @NonNull ResponseCallback callback) {
        // refKey goes through byRef. Like most ApiService calls that carry no user id, this one
        // passes options(true, false).
        Map<String, String> params = RequestParams.byRef(refKey);
        Call<QdResponse> call = HttpClient.getInstance().create(ApiService.class).fetchByRef(RequestParams.options(true, false), params);
        enqueue(call, callback);
    }
}
