/*
 * Tests of the "my" page against BackendServer. The page loads the user into its header and a
 * five-row menu, and each row opens a different screen. When the load fails it shows an error
 * view, and tapping that view loads again. The last test saves two results, opens one from the
 * scan record list, deletes it on its result page, and checks that the list and ScanRoutes.records
 * both shrink to the other record.
 */
package com.garrilix.smzs

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.ad.msdk.presenter.AdStandIn
import com.garrilix.backend.BackendServer
import com.garrilix.backend.ScanRoutes
import com.garrilix.common.model.scan.ToolScanResultModel
import com.garrilix.common.webview.WebActivity
import com.garrilix.jxjb.ui.activity.ScanRecordActivity
import com.garrilix.scan_smzs.ui.fragment.SettingFragment
import com.garrilix.smzs.ui.fragment.ToolAnimalResultFragment
import com.garrilix.smzs.ui.fragment.ToolFoodResultFragment
import com.garrilix.smzs.ui.fragment.ToolUserFragment
import com.garrilix.startServer
import com.garrilix.waitUntil
import com.garrilix.walk.home.activity.AboutActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToolUserFragmentTest {
    @Before
    fun setUp() {
        startServer()
        // AdStandIn.shown is shared by all tests, so clearing it keeps one test's ads out of the
        // next test's checks.
        AdStandIn.shown.clear()
    }

    @After
    fun tearDown() = closePages()

    @Test
    fun myPageShowsTheUserAndOpensItsMenu() {
        val activity = host(ToolUserFragment())
        val page = activity.page<ToolUserFragment>()
        val list = page.mDatabind.recyclerView
        // The menu arrives asynchronously, and five rows mean that the user info has loaded.
        waitUntil { list.adapter?.itemCount == 5 }
        // The server's default user is 10001, and both the ID label and the name label reflect it.
        assertEquals("ID：10001", page.mDatabind.tvId.text.toString())
        assertEquals("用户10001", page.mDatabind.tvName.text.toString())
        // The first visit with the interstitial switch off shows no interstitial.
        assertFalse(10010 in AdStandIn.shown)
        val started = shadowOf(activity)
        // Each nextStartedActivity call takes the intent that the latest click started. Every
        // assertion therefore checks only the screen opened by the row clicked just before it,
        // even though the rows are clicked out of order.
        list.clickRow(0)
        // Settings opens as a fragment inside a host activity, so its class is read with
        // pageClass() and not from the component.
        assertEquals(SettingFragment::class.java.name, started.nextStartedActivity.pageClass())
        list.clickRow(3)
        assertEquals(AboutActivity::class.java.name, started.nextStartedActivity.component?.className)
        list.clickRow(1)
        val web = started.nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component?.className)
        // The agreement link is built from the server's base URL, so web_url shows which server
        // the page's links come from.
        assertEquals(BackendServer.baseUrl + "page/agreement", web.getStringExtra("web_url"))
        list.clickRow(4)
        // Row 4 gets no link from this server, so it shows a toast and starts nothing.
        assertEquals("暂无链接", ShadowToast.getTextOfLatestToast())
        page.mDatabind.stvScanRecord.performClick()
        assertEquals(ScanRecordActivity::class.java.name, started.nextStartedActivity.component?.className)
    }

    @Test
    fun failedLoadOffersARetryThatReloads() {
        // A 503 on user/info makes the first load fail. Clearing httpErrors before tapping the
        // error view lets the retry succeed.
        BackendServer.httpErrors["user/info"] = 503
        val page = host(ToolUserFragment()).page<ToolUserFragment>()
        val error = page.view!!.findViewById<TextView>(R.id.tvError)
        waitUntil { error.visibility == View.VISIBLE }
        BackendServer.httpErrors.clear()
        error.performClick()
        waitUntil { page.mDatabind.recyclerView.adapter?.itemCount == 5 }
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun aSavedRecordOpensFromScanRecordsAndIsDeletedOnItsResultPage() {
        // Each result page is hosted and its save button tapped straight away: the food record is
        // saved first and the animal record second.
        host(ToolFoodResultFragment.newInstance("红烧肉", ToolScanResultModel(type = 104, text = "红烧肉"), 1)).findViewById<View>(R.id.btnSave).performClick()
        host(ToolAnimalResultFragment.newInstance("橘猫", "动物名", ToolScanResultModel(type = 107, text = "橘猫"), 1)).findViewById<View>(R.id.btnSave).performClick()
        waitUntil { ScanRoutes.records.size == 2 }
        val my = host(ToolUserFragment())
        my.page<ToolUserFragment>().mDatabind.stvScanRecord.performClick()
        // The intent that the my page started is built into a real ScanRecordActivity, so its list
        // can be driven.
        val records = Robolectric.buildActivity(ScanRecordActivity::class.java, shadowOf(my).nextStartedActivity).setup().get()
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter?.itemCount == 2 }
        list.clickRow(0)
        // The record saved last, the animal one, is listed first.
        assertEquals("橘猫", (list.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.toString())
        // The record list opens the result page for a result, and the receiveResult call below
        // answers that request.
        val opened = shadowOf(records).nextStartedActivityForResult.intent
        assertEquals(ToolAnimalResultFragment::class.java.name, opened.pageClass())
        val result = host(opened)
        // On a page opened from a record, the save button has become a delete button. Tapping it
        // deletes the record and finishes the page.
        result.findViewById<TextView>(R.id.btnSave).apply { assertEquals("删除记录", text.toString()) }.performClick()
        waitUntil { result.isFinishing }
        // Even a RESULT_CANCELED answer makes the list reload. It then holds only the food record,
        // whose type is 104.
        shadowOf(records).receiveResult(opened, Activity.RESULT_CANCELED, null)
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(104, ScanRoutes.records.single().type)
    }
}
