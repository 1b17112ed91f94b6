/*
 * Gives a page a single entry point for loading its data again.
 */
package com.garrilix.common.network

/** A page that can load its data again (the retry button of its error view). */
interface Reloadable {
    fun onRetry()
}
