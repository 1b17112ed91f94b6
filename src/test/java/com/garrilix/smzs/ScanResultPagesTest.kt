/*
 * Checks the scan result pages, each hosted as a fragment in the page host with the server
 * running. Results are built as ToolScanResultModel values and passed through each page's
 * newInstance. For most pages the last number is varied: 1 for a fresh result, 3 for a saved
 * record opened again, and 2 for a page whose back button reopens the scan page. Photos are shared
 * through ToolCameraViewModel.bitmaps under the model's imageKey, which photo fills before the
 * page opens. Rows are read straight from the ToolScanResultListAdapter data, and dialogs through
 * latestPopup.
 */
package com.garrilix.smzs

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garrilix.backend.BackendServer
import com.garrilix.backend.ScanRoutes
import com.garrilix.common.app.appViewModel
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.common.model.scan.ToolScanResultModel
import com.garrilix.common.model.scan.ToolScanResultModel.Item
import com.garrilix.smzs.ui.adapter.ToolScanResultListAdapter
import com.garrilix.smzs.ui.dialog.SaveRecordDialog
import com.garrilix.smzs.ui.dialog.TextResultDialog
import com.garrilix.smzs.ui.fragment.ToolAllScanResultFragment
import com.garrilix.smzs.ui.fragment.ToolAnimalResultFragment
import com.garrilix.smzs.ui.fragment.ToolFoodResultFragment
import com.garrilix.smzs.ui.fragment.ToolLocationResultFragment
import com.garrilix.smzs.ui.fragment.ToolScanFragment
import com.garrilix.smzs.ui.fragment.ToolTextResultFragment
import com.garrilix.smzs.ui.fragment.ToolWeatherResultFragment
import com.garrilix.smzs.viewmodel.ToolCameraViewModel
import com.garrilix.startServer
import com.garrilix.tool.scan.R
import com.garrilix.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScanResultPagesTest {
    @Before
    fun setUp() = startServer()

    @After
    fun tearDown() = closePages()

    /**
     * One food result with a single item of name, confidence and calorie. imageKey stays null
     * unless a test has registered a photo under it.
     */
    private fun food(imageKey: String? = null) = ToolScanResultModel(type = 104, text = "红烧肉", imageKey = imageKey,
        items = listOf(Item("红烧肉", "95%", "350千卡/100克")))

    /**
     * Reads the adapter's data directly, so rows can be checked without laying the list out.
     */
    private fun rows(list: androidx.recyclerview.widget.RecyclerView) = (list.adapter as ToolScanResultListAdapter).data

    /**
     * A 60 by 30 all-white bitmap registered under key, so a page can find it and a test can
     * compare pixels against it.
     */
    private fun photo(key: String) = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).also {
        it.eraseColor(Color.WHITE)
        ToolCameraViewModel.bitmaps[key] = it
    }

    @Test
    fun eachPageShowsItsResult() {
        val plate = photo("/scan/food.jpg")
        val foodPage = host(ToolFoodResultFragment.newInstance("红烧肉", food("/scan/food.jpg"), 1)).page<ToolFoodResultFragment>()
        // The food list starts with a header row, so one recognised item gives two rows.
        assertEquals(listOf("菜品名", "红烧肉"), rows(foodPage.mDatabind.rvList).map { it.name })
        assertEquals("350千卡/100克", rows(foodPage.mDatabind.rvList)[1].calorie)
        // The preview shows the registered bitmap instance itself.
        assertEquals(plate, (foodPage.mDatabind.ivPreview.drawable as BitmapDrawable).bitmap)

        val plant = ToolScanResultModel(type = 106, text = "月季", items = listOf(Item("月季", "92%")))
        val plantPage = host(ToolAnimalResultFragment.newInstance("月季", "植物名", plant, 1)).page<ToolAnimalResultFragment>()
        // The label passed to newInstance becomes the header's name, paired with a confidence
        // heading.
        assertEquals(listOf("植物名" to "可信度", "月季" to "92%"), rows(plantPage.mDatabind.recyclerView).map { it.name to it.confidence })

        val things = ToolScanResultModel(type = 108, text = "水杯", items = listOf(Item("水杯", "88%"), Item("茶杯", "10%")))
        val thingsPage = host(ToolAllScanResultFragment.newInstance("水杯", things, 1)).page<ToolAllScanResultFragment>()
        // The general result has no header row, so two items give two rows.
        assertEquals(listOf("水杯", "茶杯"), rows(thingsPage.mDatabind.rvResult).map { it.name })

        val place = host(ToolLocationResultFragment.newInstance("黄鹤楼", ToolScanResultModel(type = 105, text = "黄鹤楼", title = "黄鹤楼"), 1))
        // Type 105 shows the result title as its text.
        assertEquals("黄鹤楼", place.findViewById<TextView>(R.id.tvResultText).text.toString())

        val beans = photo("/scan/beans.jpg")
        // Three boxes whose first values are 0, 20 and 20, so the last two are identical.
        val boxes = listOf(0, 20, 20).map { left -> Item().apply { location = ToolScanResultModel.Location(left, 4, 8, 8) } }
        val count = host(ToolLocationResultFragment.newInstance("计数", ToolScanResultModel(type = 201, text = "计数", items = boxes, imageKey = "/scan/beans.jpg"), 1))
        // Type 201 counts boxes. With one duplicate among three boxes, the expected count is 2.
        waitUntil { count.findViewById<TextView>(R.id.tvResultText).text.toString() == "2颗" }
        val marked = (count.findViewById<ImageView>(R.id.ivResultImage).drawable as BitmapDrawable).bitmap
        // The boxes are drawn in red on a copy: the marked bitmap is red at (0, 4), while the
        // registered photo stays white there.
        assertEquals(Color.RED, marked.getPixel(0, 4))
        assertEquals(Color.WHITE, beans.getPixel(0, 4))

        // Type 101 shows its text in a TextResultDialog rather than on the page.
        host(ToolTextResultFragment.newInstance("春眠不觉晓", ToolScanResultModel(type = 101, text = "春眠不觉晓"), 1))
        assertEquals("春眠不觉晓", latestPopup().findViewById<TextView>(R.id.tvContent).text.toString())
    }

    @Test
    fun saveStoresTheRecordOnceAndHistoryDeletesIt() {
        val activity = host(ToolFoodResultFragment.newInstance("红烧肉", food(), 1))
        val save = activity.findViewById<TextView>(R.id.btnSave)
        // Opened as a fresh result (last argument 1), the button offers to save.
        assertEquals("保存记录", save.text.toString())
        save.performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null && latestPopup() is SaveRecordDialog }
        // One save stores exactly one record on the server.
        assertEquals(1, ScanRoutes.records.size)
        assertEquals("记录已保存，可在个人中心查看", latestPopup().findViewById<TextView>(R.id.tcContent).text.toString())
        latestPopup().findViewById<View>(R.id.tvConfirm).performClick()
        // A second save is answered with the already-saved toast.
        save.performClick()
        assertEquals("记录已保存过了", ShadowToast.getTextOfLatestToast())

        // Reuses the stored record's id, so the page opened with last argument 3 deletes that
        // record.
        val saved = food().apply { id = ScanRoutes.records.single().id }
        val history = host(ToolFoodResultFragment.newInstance("红烧肉", saved, 3))
        history.findViewById<TextView>(R.id.btnSave).apply { assertEquals("删除记录", text.toString()) }.performClick()
        waitUntil { history.isFinishing }
        assertEquals("记录已删除", ShadowToast.getTextOfLatestToast())
        assertTrue(ScanRoutes.records.isEmpty())

        // An empty name makes the result one that cannot be saved.
        host(ToolFoodResultFragment.newInstance("", food(), 1)).findViewById<View>(R.id.btnSave).performClick()
        assertEquals("该结果暂不支持保存", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun textDialogCopiesRetakesAndClosesThePage() {
        val activity = host(ToolTextResultFragment.newInstance("春眠不觉晓", ToolScanResultModel(type = 101, text = "春眠不觉晓"), 1))
        val dialog = latestPopup() as TextResultDialog
        // Copying puts the text on the clipboard and shows a confirming popup.
        dialog.findViewById<View>(R.id.tvCopy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("春眠不觉晓", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("文本已复制至剪切板", latestPopup().findViewById<TextView>(R.id.tcContent).text.toString())
        // Taking another photo closes the result page.
        dialog.findViewById<View>(R.id.tvTakePhoto).performClick()
        assertTrue(activity.isFinishing)

        val other = host(ToolTextResultFragment.newInstance("春眠不觉晓", ToolScanResultModel(type = 101, text = "春眠不觉晓"), 1))
        // Dismissing the dialog without a button also finishes its page.
        latestPopup().dismiss()
        assertTrue(other.isFinishing)
    }

    @Test
    fun backFromAPageOfType2ReopensTheScanPage() {
        // One tool entry with id and scanType 107, published through appViewModel before the page
        // opens.
        val tools = ToolScanMainModel.Result.Type(listOf(ToolScanMainModel.Result.Type.MyList().apply { id = 107; scanType = 107; flag = "1" }))
        appViewModel.typeLive.value = tools
        val activity = host(ToolAnimalResultFragment.newInstance("橘猫", "动物名", ToolScanResultModel(type = 107), 2))
        activity.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(activity.isFinishing)
        // Back from a type-2 page starts ToolScanFragment and passes the published tool list as
        // ITEM_LIST.
        val scan = shadowOf(activity).nextStartedActivity
        assertEquals(ToolScanFragment::class.java.name, scan.pageClass())
        assertEquals(107, scan.getParcelableExtra<ToolScanMainModel.Result.Type>("ITEM_LIST")!!.list.single().scanType)
    }

    @Test
    fun weatherPageShowsTheItemsOfThePlaceAndTheTappedDetail() {
        val activity = host(ToolWeatherResultFragment.newInstance("杭州", "120.1,30.2", "330100"))
        val page = activity.page<ToolWeatherResultFragment>()
        // Waits for the seven weather items. The request names the place by its adCode.
        waitUntil { page.mDatabind.rvResult.adapter?.itemCount == 7 }
        assertEquals("330100", BackendServer.requests.single { it.path == "scan/weather" }.param("adCode"))
        assertEquals("杭州", page.mDatabind.titleLayout.titleBar.title.toString())
        assertEquals("19", activity.findViewById<TextView>(R.id.tvMainValue).text.toString())
        assertEquals("体感温度:21℃", activity.findViewById<TextView>(R.id.tvDescription).text.toString())
        // Tapping row 5 moves that item's value and description into the main display.
        page.mDatabind.rvResult.clickRow(5)
        assertEquals("12", activity.findViewById<TextView>(R.id.tvMainValue).text.toString())
        assertEquals("能见度(KM/公里)", activity.findViewById<TextView>(R.id.tvDescription).text.toString())
    }
}
