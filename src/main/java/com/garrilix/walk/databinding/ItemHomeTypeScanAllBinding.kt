/*
 * Binds a home list item by looking up its background image view once, when the binding is built
 * from the root view.
 */
package com.garrilix.walk.databinding

import android.view.View
import android.widget.ImageView
import androidx.databinding.ViewDataBinding
import com.garrilix.walk.R

class ItemHomeTypeScanAllBinding(root: View) : ViewDataBinding(root) {
    val bgIv: ImageView = root.findViewById(R.id.bgIv)

    companion object {
        @JvmStatic fun bind(view: View) = ItemHomeTypeScanAllBinding(view)
    }
}
