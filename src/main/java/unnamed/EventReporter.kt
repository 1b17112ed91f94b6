package unnamed

import android.util.Log

/** Analytics stand-in: each event is logged and kept in [events], nothing is sent. */
object EventReporter {
    val events: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    @JvmStatic
    fun report(vararg parts: Any?) {
        val event = parts.filter { it !is android.content.Context }.joinToString("|")
        events += event
        Log.d("EventReporter", event)
    }

    /** Ends a page's reporting; the stand-in keeps nothing per page. */
    @JvmStatic
    fun release() {
        Log.d("EventReporter", "release")
    }
}

/** Marks a function whose call is an analytics event. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class EventTrack(val desc: String = "", val key: String = "", val name: String = "")
