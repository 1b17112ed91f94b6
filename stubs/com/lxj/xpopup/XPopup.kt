// Stand-in for XPopup (com.lxj.xpopup, not served here): the Builder that configures a popup and
// hands it back.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView

class XPopup {
    class Builder(private val context: Context?) {
        private var backPressed = true
        private var touchOutside = true
        private var maxWidth = 0
        private var shadowColor: Int? = null

        fun dismissOnBackPressed(value: Boolean) = apply { backPressed = value }
        fun dismissOnTouchOutside(value: Boolean) = apply { touchOutside = value }
        fun maxWidth(value: Int) = apply { maxWidth = value }
        fun shadowBgColor(color: Int) = apply { shadowColor = color }

        fun asCustom(popup: BasePopupView): BasePopupView {
            popup.dismissOnBackPressed = backPressed
            popup.dismissOnTouchOutside = touchOutside
            if (maxWidth > 0) popup.builderMaxWidth = maxWidth
            shadowColor?.let { popup.shadowBgColor = it }
            return popup
        }
    }
}
