/*
 * Collects analytics events locally. report drops Context arguments, joins the other parts with |,
 * then appends the result to a synchronized list and logs it. track is the around-advice that
 * reports an annotated method's key, name and desc before proceeding.
 */
package unnamed

import android.util.Log
import org.aspectj.lang.ProceedingJoinPoint
import org.aspectj.lang.reflect.MethodSignature

/** Analytics stand-in: each event is logged and kept in [events], nothing is sent. */
object EventReporter {
    /**
     * The list is synchronized for single calls only: iterating it needs a lock on the list
     * itself. Nothing removes entries, so it keeps growing.
     */
    val events: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    @JvmStatic
    fun report(vararg parts: Any?) {
        val event = parts.filter { it !is android.content.Context }.joinToString("|")
        events += event
        Log.d("EventReporter", event)
    }

    /** The advice of [EventTrack]: reports the tracked method's event (key, name, desc), then runs its body. */
    @JvmStatic
    fun track(joinPoint: ProceedingJoinPoint): Any? {
        (joinPoint.signature as? MethodSignature)?.method?.getAnnotation(EventTrack::class.java)?.let { report(it.key, it.name, it.desc) }
        return joinPoint.proceed()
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
