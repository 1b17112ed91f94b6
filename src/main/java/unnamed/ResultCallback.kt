/*
 * A single-method interface, so Kotlin callers can pass a lambda.
 */
package unnamed

/** Receives the data of one request, or null when the request failed or had no data. */
fun interface ResultCallback<T> {
    fun onResult(data: T?)
}
