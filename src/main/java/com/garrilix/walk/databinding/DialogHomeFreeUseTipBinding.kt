/*
 * Holds the tip dialog's views, looked up once from the root: an ad slot, the content text, and
 * the cancel and confirm buttons, left for the caller to fill and wire.
 */
package com.garrilix.walk.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.garrilix.walk.R

class DialogHomeFreeUseTipBinding(root: View) : ViewDataBinding(root) {
    val adContainerFly: FrameLayout = root.findViewById(R.id.adContainerFly)
    val contentTv: TextView = root.findViewById(R.id.contentTv)
    val cancelBtn: View = root.findViewById(R.id.cancelBtn)
    val confirmBtn: View = root.findViewById(R.id.confirmBtn)

    companion object {
        @JvmStatic fun bind(view: View) = DialogHomeFreeUseTipBinding(view)
    }
}
