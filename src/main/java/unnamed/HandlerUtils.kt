/*
 * Posts runnables to the main looper after a delay, from any thread.
 */
package unnamed

import android.os.Handler
import android.os.Looper

object HandlerUtils {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDelayed(task: Runnable, delayMs: Long) {
        main.postDelayed(task, delayMs)
    }
}
