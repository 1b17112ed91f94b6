// Stand-in for XPopup's CenterPopupView (not served here): content centred, at most 80% of the screen wide.
package com.lxj.xpopup.core

import android.content.Context

open class CenterPopupView(context: Context) : BasePopupView(context) {
    override fun getMaxWidth(): Int =
        if (builderMaxWidth > 0) builderMaxWidth else (resources.displayMetrics.widthPixels * 0.8f).toInt()
}
