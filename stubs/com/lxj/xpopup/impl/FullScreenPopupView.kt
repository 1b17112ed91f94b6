// Stand-in for XPopup's FullScreenPopupView (not served here): content over the whole screen.
package com.lxj.xpopup.impl

import android.content.Context
import android.view.ViewGroup
import com.lxj.xpopup.core.BasePopupView

open class FullScreenPopupView(context: Context) : BasePopupView(context) {
    override fun getPopupWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT
    override fun getPopupHeight(): Int = ViewGroup.LayoutParams.MATCH_PARENT
}
