/*
 * Holds the unlock dialog's views (the unlock button, the watch-video view and the tip text), each
 * looked up once from the root view at construction.
 */
package com.garrilix.smzs.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.garrilix.smzs.R

class DialogScanUnLockBinding(root: View) : ViewDataBinding(root) {
    val btnUnlock: View = root.findViewById(R.id.btnUnlock)
    val tvWatchVideo: View = root.findViewById(R.id.tvWatchVideo)
    val tvTip: TextView = root.findViewById(R.id.tvTip)

    companion object {
        @JvmStatic fun bind(view: View) = DialogScanUnLockBinding(view)
    }
}
