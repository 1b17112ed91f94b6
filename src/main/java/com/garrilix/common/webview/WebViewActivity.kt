/*
 * Builds its layout in code: a title bar above a WebView, with the title and URL read from the
 * launch intent under keys that subclasses may change. Back, from the title bar or the system,
 * steps through the page's history before it closes the screen.
 */
package com.garrilix.common.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/** A web page: the title bar with the page's title and back, over a WebView that loads the URL extra. */
open class WebViewActivity : AppCompatActivity() {
    /**
     * Subclasses override these to read other extra names; start writes only these defaults.
     */
    protected open val urlKey = "Url"
    protected open val titleKey = "Title"

    lateinit var webView: WebView
        private set

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titleBar = TitleBar(this).apply {
            title = intent.getStringExtra(titleKey).orEmpty()
            setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(titleBar: TitleBar) = onBackPressed()
            })
        }
        webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleBar)
            // Zero height with weight 1 lets the WebView take all the height left under the title
            // bar.
            addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        // Without a URL extra the page stays blank.
        intent.getStringExtra(urlKey)?.let { webView.loadUrl(it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, url: String?, title: String, isShowClose: Boolean) {
            context ?: return
            context.startActivity(Intent(context, WebViewActivity::class.java)
                .putExtra("Url", url).putExtra("Title", title).putExtra("isShowClose", isShowClose))
        }
    }
}
