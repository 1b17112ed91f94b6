/*
 * Reuses the whole web page screen and only changes the two extra keys it reads.
 */
package com.garrilix.common.webview

/** The same web page, started with the extras "web_url" and "web_title". */
class WebActivity : WebViewActivity() {
    override val urlKey = "web_url"
    override val titleKey = "web_title"
}
