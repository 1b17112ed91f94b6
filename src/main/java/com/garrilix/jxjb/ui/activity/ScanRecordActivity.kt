package com.garrilix.jxjb.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.model.scan.ToolScanResultModel
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import com.garrilix.mvvm.ext.linear
import com.garrilix.walk.R
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/** The user's saved scan records, newest first, as the server lists them. */
class ScanRecordActivity : AppCompatActivity() {
    private val recordAdapter = object : BaseQuickAdapter<ToolScanResultModel, BaseViewHolder>(android.R.layout.simple_list_item_1) {
        override fun convert(holder: BaseViewHolder, item: ToolScanResultModel) {
            holder.setText(android.R.id.text1, item.title ?: item.text)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_record)
        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) = finish()
        })
        findViewById<RecyclerView>(R.id.recyclerView).linear(LinearLayoutManager(this), recordAdapter)
        val empty = findViewById<TextView>(R.id.tvEmpty)
        HttpRequestHelper.getInstance(this).post<List<ToolScanResultModel>>("scan/record/list") { response ->
            if (isFinishing) return@post
            recordAdapter.setList(response.data)
            empty.visibility = if (recordAdapter.data.isEmpty()) View.VISIBLE else View.GONE
            empty.text = if (response.status == Status.ERROR) response.msg else getString(R.string.welfare_no_record)
        }
    }
}
