/*
 * Adjusts an activity's status bar. setTransparent lets content draw under a transparent bar,
 * setLightMode switches to dark icons on API 23 and up, and getStatusBarHeight reads the system
 * dimen so that a spacer can be sized with setViewHeight.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/** The status bar over a page: drawn transparent over the content, with dark or light icons. */
object StatusBarUtils {
    fun setTransparent(activity: Activity?) {
        val window = activity?.window ?: return
        // Clearing the translucent flag and drawing bar backgrounds are both needed for
        // statusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // Existing flags are kept by or-ing, so calling this after setLightMode keeps the dark
        // icons.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** Dark status-bar icons, for a light page. */
    fun setLightMode(activity: Activity?) {
        val decor = activity?.window?.decorView ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    fun getStatusBarHeight(context: Context?): Int {
        val res = (context ?: return 0).resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the dimen is not found.
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}

/** Gives the view this height in pixels (a spacer the height of the status bar, say). */
fun View.setViewHeight(height: Int) {
    val params = layoutParams ?: return
    params.height = height
    // Reassigning the params requests a new layout; a view without layout params is skipped.
    layoutParams = params
}
