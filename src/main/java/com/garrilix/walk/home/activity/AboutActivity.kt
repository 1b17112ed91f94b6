/*
 * Shows the about page: the title bar's back button finishes the activity, and the version text is
 * filled from the installed package's version name.
 */
package com.garrilix.walk.home.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.walk.R
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/** About us: the app's name and version. */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) = finish()
        })
        // versionName can be null, so orEmpty() formats an empty version rather than the text
        // "null".
        val version = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        findViewById<TextView>(R.id.tvVersion).text = getString(R.string.welfare_version, version)
    }
}
