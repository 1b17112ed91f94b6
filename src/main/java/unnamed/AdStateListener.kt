/*
 * Three callbacks that an ad's owner implements to follow its display.
 */
package unnamed

/** What an ad reports: shown, closed, or failed to load. */
interface AdStateListener {
    fun onAdShow()
    fun onAdClose()
    fun onAdFailed()
}
