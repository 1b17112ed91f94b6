/*
 * Holds the free-use dialog's views, looked up once from the given root: an ad slot, the close and
 * unlock buttons, and two texts. The caller fills and wires them.
 */
package com.garrilix.walk.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.garrilix.walk.R

class DialogHomeFreeUseBinding(root: View) : ViewDataBinding(root) {
    val adLayout: FrameLayout = root.findViewById(R.id.adLayout)
    val ivClose: View = root.findViewById(R.id.ivClose)
    val btnAdUnlock: View = root.findViewById(R.id.btnAdUnlock)
    val tvCloseTips: TextView = root.findViewById(R.id.tvCloseTips)
    val tvAutoUnlock: TextView = root.findViewById(R.id.tvAutoUnlock)

    companion object {
        @JvmStatic fun bind(view: View) = DialogHomeFreeUseBinding(view)
    }
}
