/*
 * Robolectric tests that place tool pages in an activity with host() and then read the page's
 * views to check that they show the data passed as arguments. The measure page test opens the rule
 * popup and closes it. It then drives the height dialog three times through latestPopup() and
 * checks the height label after each confirm. closePages() runs after every test, so each test
 * starts with no pages from earlier ones.
 */
package com.garrilix.smzs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.garrilix.common.model.scan.ToolScanMainModel.Result.Type.MyList
import com.garrilix.common.model.scan.ToolScanResultModel
import com.garrilix.smzs.dw.ToolThermometryFragment
import com.garrilix.smzs.ui.dialog.MeasureResultRuleDialog
import com.garrilix.smzs.ui.fragment.ToolMeasureDistanceFragment
import com.garrilix.smzs.ui.fragment.ToolQRCodeResultFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.JsonUtil

@RunWith(RobolectricTestRunner::class)
class ToolPagesTest {
    @After
    fun tearDown() = closePages()

    @Test
    fun measurePageShowsTheHeightSetInItsDialog() {
        val tool = MyList().apply { id = 402; top_text = "智能测距" }
        // The tool is passed as JSON under the "measure_data" argument key, so the page's title
        // comes from the serialized top_text.
        val activity = host(ToolMeasureDistanceFragment().apply { arguments = bundleOf("measure_data" to JsonUtil.toJson(tool)) })
        val height = activity.findViewById<TextView>(R.id.tvHeight)
        assertEquals("智能测距", activity.findViewById<TextView>(R.id.title_tv).text.toString())
        // Before any edit the height label shows 150, the value the page starts with.
        assertEquals("拍摄高度：150厘米", height.text.toString())
        activity.findViewById<View>(R.id.rule_tv).performClick()
        assertTrue(latestPopup() is MeasureResultRuleDialog)
        latestPopup().findViewById<View>(R.id.ivClose).performClick()
        // Each pair is the text typed and the height the label must then show. 180 is accepted,
        // and an empty entry or a zero that follows leaves the earlier 180 in place.
        listOf("180" to "180", "" to "180", "0" to "180").forEach { (typed, shown) ->
            idle()
            activity.findViewById<View>(R.id.tvModifyHeight).performClick()
            latestPopup().findViewById<EditText>(R.id.etHeight).setText(typed)
            latestPopup().findViewById<View>(R.id.btnConfirm).performClick()
            assertEquals("拍摄高度：${shown}厘米", height.text.toString())
        }
    }

    @Test
    fun thermometryAndQrPagesShowWhatTheyAreHanded() {
        val tool = MyList().apply { id = 501; top_text = "拍照测温"; bottom_text = "拍照智能识别温度" }
        val thermometry = host(ToolThermometryFragment.newInstance(tool))
        assertEquals("拍照智能识别温度", thermometry.findViewById<TextView>(R.id.tvDesc).text.toString())
        // Type 102 carries a link as its text, and the QR result page must show that text
        // unchanged in tvName.
        val qr = host(ToolQRCodeResultFragment.newInstance(ToolScanResultModel(type = 102, text = "https://garrilix.example/qr")))
        assertEquals("https://garrilix.example/qr", qr.findViewById<TextView>(R.id.tvName).text.toString())
    }
}
