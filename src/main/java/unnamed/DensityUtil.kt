/*
 * Converts dp to pixels with the app's display density; adding 0.5 before truncating rounds, so 10
 * dp at 2.75 gives 28.
 */
package unnamed

import com.garrilix.common.app.AppContextHolder

object DensityUtil {
    /** dp to whole pixels on this screen, rounded. */
    @JvmStatic
    fun dp2px(dp: Number): Int = (dp.toFloat() * AppContextHolder.instance.resources.displayMetrics.density + 0.5f).toInt()
}
