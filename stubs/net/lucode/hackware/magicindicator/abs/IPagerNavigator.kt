// Stand-in for MagicIndicator's navigator interface (not served here).
package net.lucode.hackware.magicindicator.abs

/**
 * Holds only two of the library's methods; attach, detach, scroll state and data-set-changed calls
 * are absent.
 */
interface IPagerNavigator {
    fun onPageSelected(position: Int)
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
}
