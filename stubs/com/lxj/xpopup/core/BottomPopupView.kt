// Stand-in for XPopup's BottomPopupView (not served here): content along the bottom edge.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

/**
 * Never slides up or drags down to dismiss, unlike the library's BottomPopupView.
 */
open class BottomPopupView(context: Context) : BasePopupView(context) {
    override val contentGravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
}
