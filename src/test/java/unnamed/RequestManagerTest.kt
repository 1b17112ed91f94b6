/*
 * Tests RequestManager against the local BackendServer. Each call takes a ResponseCallback, and
 * Recorder logs every onSuccess or onError call as a list whose first element names the callback.
 * only() waits for the first event and idles the main looper another 100 ms, so that a late
 * duplicate would also arrive. It then requires exactly one event. The tests cover success
 * payloads and stored values, the three kinds of failure, and cancelAll.
 */
package unnamed

import android.os.Looper
import com.garrilix.backend.BackendServer
import com.garrilix.common.app.AppContextHolder
import com.garrilix.startServer
import com.garrilix.walk.R
import com.garrilix.waitUntil
import com.zzxy.httplibrary.HttpClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RequestManagerTest {
    /** Records every callback it gets, so a test can see that exactly one came. */
    class Recorder : RequestManager.ResponseCallback<Any?> {
        /**
         * Each entry is the callback name followed by its arguments in order. Index 1 is data or
         * hasResponse, index 2 is status or code, and index 3 is the message.
         */
        val events = mutableListOf<List<Any?>>()
        override fun onSuccess(data: Any?, status: Int, message: String?) { events += listOf("success", data, status, message) }
        override fun onError(hasResponse: Boolean, code: Int, message: String?) { events += listOf("error", hasResponse, code, message) }
    }

    private val manager = RequestManager()

    @Before
    fun setUp() = startServer()

    /** Waits for the answer, lets any late second callback land, and gives the only one. */
    private fun only(recorder: Recorder): List<Any?> {
        waitUntil { recorder.events.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return recorder.events.single()
    }

    @Test
    fun successCarriesTheUserAndTheServerKeepsWhatWasSent() {
        UserSession.setUserId("42")
        val stored = Recorder()
        manager.submitUserString("hello", stored)
        // The echoed map shows that the server received both the value and the uid set just
        // before. Status 200 and the message "success" arrive through onSuccess.
        assertEquals(listOf("success", mapOf("path" to "submitUserString", "id" to "1", "uid" to "42", "value" to "hello"), 200, "success"), only(stored))

        val read = Recorder()
        manager.fetchUserDefaultE(read)
        // Index 1 is the data: the read returns a list holding the record stored above.
        assertEquals(listOf(mapOf("path" to "submitUserString", "id" to "1", "uid" to "42", "value" to "hello")), only(read)[1])
        // The last request carried the common parameter as 0.
        assertEquals("0", BackendServer.requests.last().param("common"))
    }

    @Test
    fun failuresGoToOnErrorWithTheirCodes() {
        val serverFailure = Recorder()
        manager.submitPairA("a", "", serverFailure)
        // A request the server rejects still has a response, so hasResponse is true, together with
        // the server's code 400 and its message about the empty second field.
        assertEquals(listOf("error", true, 400, "field2 is empty"), only(serverFailure))

        BackendServer.httpErrors["api/fetchDefaultB"] = 503
        val httpError = Recorder()
        manager.fetchDefaultB(httpError)
        // An HTTP 503 reaches onError with hasResponse false and the HTTP status as the code. The
        // message is not checked.
        assertEquals(listOf(false, 503), only(httpError).subList(1, 3))

        // Pointing HttpClient at port 1 on loopback makes the connection itself fail. The callback
        // then gets code -1 and the app's network error string.
        HttpClient.baseUrl = "http://127.0.0.1:1/"
        val transport = Recorder()
        manager.fetchDefaultA(transport)
        assertEquals(listOf("error", false, -1, AppContextHolder.instance.getString(R.string.network_error)), only(transport))
    }

    @Test
    fun cancelAllDropsPendingCallbacksAndTheManagerStaysUsable() {
        val cancelled = Recorder()
        manager.submitTripleB("one", "two", "three", cancelled)
        manager.cancelAll()

        val later = Recorder()
        manager.fetchByName("ada", later)
        // A request made after cancelAll is still served: fetchByName for "ada" succeeds with an
        // empty list.
        assertEquals(listOf("success", emptyList<Any>(), 200, "success"), only(later))
        // A real sleep plus extra idling give the cancelled request time to finish, yet its
        // recorder must still be empty.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(emptyList<Any>(), cancelled.events)
    }
}
