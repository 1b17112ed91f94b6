/*
 * Runs the shared MVVM and network layer end to end under Robolectric against the server that
 * setUp starts before each test. ProbeViewModel posts one request and publishes the ApiResponse
 * through LiveData, ProbeBinding supplies a single TextView, and ProbeFragment joins them so the
 * page host shows the label first and then the answer. Other tests call HttpRequestHelper directly
 * to see a thrown server failure, an HTTP status error and an unreachable host each reach the
 * callback with Status.ERROR. A last test checks that AppConfigHolder.load replaces the built-in
 * config with the server's.
 */
package com.garrilix.mvvm

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import org.robolectric.RuntimeEnvironment
import com.garrilix.backend.BackendServer
import com.garrilix.backend.CommonRoutes
import com.garrilix.common.app.AppContextHolder
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.startServer
import com.garrilix.waitUntil
import com.zzxy.httplibrary.HttpClient
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.AppConfigHolder
import unnamed.UserSession

class ProbeViewModel : BaseViewModel() {
    val answer = MutableLiveData<ApiResponse<List<Map<String, Any>>>>()
    /**
     * The callback sets answer.value, so observers receive the whole ApiResponse with its status
     * and data.
     */
    fun load() = HttpRequestHelper.getInstance(this).post<List<Map<String, Any>>>("withdraw/records") { answer.value = it }
}

class ProbeBinding(val text: TextView) : ViewDataBinding(text) {
    /**
     * Matches the shape of the static inflate on generated bindings, but ignores parent and attach
     * and builds a bare TextView from the inflater's context as the root.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = ProbeBinding(TextView(inflater.context))
    }
}

class ProbeFragment : BaseVmDbFragment<ProbeViewModel, ProbeBinding>() {
    override fun initView(savedInstanceState: Bundle?) {
        // The label comes from the page arguments. The test puts it on the host intent, so the
        // text starts as "records" before any answer is appended.
        mDatabind.text.text = requireArguments().getString("label")
    }

    override fun createObserver() {
        // Appends status and list size after the label. For example, a SUCCESS answer with one
        // record turns "records" into "records SUCCESS 1".
        mViewModel.answer.observe(viewLifecycleOwner) { mDatabind.text.append(" ${it.status} ${it.data?.size}") }
    }

    override fun initData() = mViewModel.load()
}

@RunWith(RobolectricTestRunner::class)
class CommonLayerTest {
    @Before
    fun setUp() = startServer()

    @Test
    fun hostedPageBindsItsViewAndViewModelAndGetsTheServerAnswer() {
        UserSession.setUserId("42")
        // Gives user 42 exactly one withdrawal record, so the expected list size is 1.
        CommonRoutes.user("42").withdrawals += mapOf("money" to 1.5)
        val intent = Intent(RuntimeEnvironment.getApplication(), BaseReplaceFragmentActivity::class.java)
            .putExtra(BaseReplaceFragmentActivity.EXTRA_FRAGMENT, ProbeFragment::class.java.name)
            .putExtra("label", "records")
        val activity = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).setup().get()
        val page = activity.supportFragmentManager.fragments.single() as ProbeFragment
        waitUntil { page.mDatabind.text.text.toString() == "records SUCCESS 1" }
        // The request carries the session's user id as its uid parameter.
        assertEquals("42", BackendServer.requests.last().param("uid"))
    }

    @Test
    fun failuresReachTheCallbackAsErrors() {
        val answers = mutableListOf<ApiResponse<Any>>()
        val helper = HttpRequestHelper.getInstance()
        BackendServer.route("probe/fail") { throw BackendServer.Failure(500, "busy") }
        helper.post<Any>("probe/fail") { answers += it }
        BackendServer.httpErrors["config"] = 503
        helper.post<Any>("config") { answers += it }
        helper.post<Any>("config/none") { answers += it }
        waitUntil { answers.size == 3 }
        assertTrue(answers.all { it.status == Status.ERROR })
        // The three calls can finish in any order, so the codes are sorted before comparing. They
        // are 500 from the thrown Failure, 503 from httpErrors, and 404 for the unrouted path.
        assertEquals(listOf(404, 500, 503), answers.map { it.code }.sorted())
        assertEquals("busy", answers.first { it.code == 500 }.msg)

        val url = HttpClient.baseUrl
        // Nothing listens on port 1 of the loopback address, so the call fails before any HTTP
        // answer.
        HttpClient.baseUrl = "http://127.0.0.1:1/"
        var offline: ApiResponse<Any>? = null
        helper.post<Any>("config") { offline = it }
        waitUntil { offline != null }
        // The base URL is restored before asserting, so a failed assertion cannot leave later
        // requests pointed at the dead port.
        HttpClient.baseUrl = url
        assertEquals(-1, offline!!.code)
        assertEquals(AppContextHolder.instance.getString(com.garrilix.walk.R.string.network_error), offline!!.msg)
    }

    @Test
    fun remoteConfigReplacesTheDefaults() {
        // 3 is the built-in default. It is checked before the server's value is loaded.
        assertEquals(3, AppConfigHolder.appConfig.home_per_chapin)
        CommonRoutes.config["home_per_chapin"] = 5
        AppConfigHolder.load()
        waitUntil { AppConfigHolder.appConfig.home_per_chapin == 5 }
    }
}
