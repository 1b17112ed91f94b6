/*
 * Builds the withdraw-records page in code: a title bar above a scrolling vertical list. One POST
 * then fills the list with a text row per record, an empty-state line or the error message. The
 * rule action appears and works only when the intent carries a non-empty ruleLink.
 */
package com.garrilix.walk.home.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import com.garrilix.common.webview.WebViewActivity
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/** The user's withdraw records from the server, newest first; "规则" opens the "ruleLink" page when given. */
class NewWithDrawDataActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ruleLink = intent.getStringExtra("ruleLink")
        val titleBar = TitleBar(this).apply {
            title = "提现明细"
            // Without a link the right view gets no text, and its click does nothing because the
            // same check guards the handler.
            if (!ruleLink.isNullOrEmpty()) rightView.text = "规则"
            setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(titleBar: TitleBar) = finish()
                override fun onRightClick(titleBar: TitleBar) {
                    if (!ruleLink.isNullOrEmpty()) WebViewActivity.start(this@NewWithDrawDataActivity, ruleLink, "提现规则", false)
                }
            })
        }
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleBar)
            addView(ScrollView(context).apply { addView(list) })
        })
        HttpRequestHelper.getInstance(this).post<List<Map<String, Any>>>("withdraw/records") { response ->
            val rows = when (response.status) {
                // Rows are reversed from the server's order. Each reads the time, the amount in
                // yuan and the channel, where pay_type "1" is WeChat and any other value, a
                // missing one included, is Alipay.
                Status.SUCCESS -> response.data.orEmpty().reversed().map { "${it["time"]}  ${it["money"]}元  ${if (it["pay_type"] == "1") "微信" else "支付宝"}" }
                Status.EMPTY -> listOf("暂无提现记录")
                Status.ERROR -> listOf(response.msg.orEmpty())
            }
            rows.forEach { row -> list.addView(TextView(this).apply { text = row; setPadding(32, 24, 32, 24) }) }
        }
    }
}
