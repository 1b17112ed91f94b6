/*
 * Lists the user's scan records from "scan/record/list" and opens each record's result page.
 * onCreate wires the back button, the list and the click handler, then loads once. A tap picks a
 * result fragment by the record's type, wraps it in an intent from BaseReplaceFragmentActivity and
 * starts it through resultLauncher. Whenever that page comes back, with any result, loadRecords
 * runs again, so the list follows the server after every visit.
 */
package com.garrilix.jxjb.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.model.scan.ToolScanResultModel
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import com.garrilix.mvvm.ext.linear
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.smzs.ui.fragment.ToolAllScanResultFragment
import com.garrilix.smzs.ui.fragment.ToolAnimalResultFragment
import com.garrilix.smzs.ui.fragment.ToolFoodResultFragment
import com.garrilix.smzs.ui.fragment.ToolLocationResultFragment
import com.garrilix.smzs.ui.fragment.ToolTextResultFragment
import com.garrilix.walk.R
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/** The user's saved scan records, newest first, as the server lists them. */
class ScanRecordActivity : AppCompatActivity() {
    /**
     * Each row shows the record's title, or its text when the title is null.
     */
    private val recordAdapter = object : BaseQuickAdapter<ToolScanResultModel, BaseViewHolder>(android.R.layout.simple_list_item_1) {
        override fun convert(holder: BaseViewHolder, item: ToolScanResultModel) {
            holder.setText(android.R.id.text1, item.title ?: item.text)
        }
    }

    // Back from a record's result page (maybe deleted there), the list is loaded again.
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { loadRecords() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_record)
        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) = finish()
        })
        findViewById<RecyclerView>(R.id.recyclerView).linear(LinearLayoutManager(this), recordAdapter)
        // A record opens the result page of its scan type with 删除 (mode 2).
        recordAdapter.setOnItemClickListener { _, _, position ->
            val record = recordAdapter.data[position]
            // A null id becomes an empty string and is passed to the result page as it is.
            val id = record.id.orEmpty()
            // Only the listed types pick a specific page; every other type opens the location
            // result page. Types 106 and 107 share the animal page and differ only in the label
            // passed to it.
            val page = when (record.type) {
                101 -> ToolTextResultFragment.newInstance(id, record, 2)
                104 -> ToolFoodResultFragment.newInstance(id, record, 2)
                106 -> ToolAnimalResultFragment.newInstance(id, "植物名", record, 2)
                107 -> ToolAnimalResultFragment.newInstance(id, "动物名", record, 2)
                108 -> ToolAllScanResultFragment.newInstance(id, record, 2)
                else -> ToolLocationResultFragment.newInstance(id, record, 2)
            }
            // Launched through resultLauncher rather than startActivity, so returning from the
            // page triggers a reload.
            resultLauncher.launch(BaseReplaceFragmentActivity.intentFor(page, this))
        }
        loadRecords()
    }

    private fun loadRecords() {
        // Looked up before the request so the callback can use it.
        val empty = findViewById<TextView>(R.id.tvEmpty)
        HttpRequestHelper.getInstance(this).post<List<ToolScanResultModel>>("scan/record/list") { response ->
            if (isFinishing) return@post
            recordAdapter.setList(response.data)
            // Visibility follows the adapter's data after setList, not response.data directly.
            empty.visibility = if (recordAdapter.data.isEmpty()) View.VISIBLE else View.GONE
            // On an ERROR status the empty view shows the server's msg, otherwise the no-record
            // string; the text is set even when the view is hidden.
            empty.text = if (response.status == Status.ERROR) response.msg else getString(R.string.welfare_no_record)
        }
    }
}
