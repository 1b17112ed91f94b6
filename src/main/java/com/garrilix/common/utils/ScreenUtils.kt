/*
 * Reads the current width from the given context's display metrics, falling back to the
 * application context when none is passed.
 */
package com.garrilix.common.utils

import android.content.Context
import com.garrilix.common.app.AppContextHolder

object ScreenUtils {
    /** Screen width in pixels. */
    @JvmStatic
    fun getScreenWidth(context: Context?): Int = (context ?: AppContextHolder.instance).resources.displayMetrics.widthPixels
}
