/*
 * Holds a grid home list item's views, looked up once from its root: the root area, the logo, and
 * the top and bottom texts, filled and wired by the caller.
 */
package com.garrilix.walk.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.garrilix.walk.R

class ItemHomeTypeGridBinding(root: View) : ViewDataBinding(root) {
    val itemGridRoot: View = root.findViewById(R.id.itemGridRoot)
    val gridTopText: TextView = root.findViewById(R.id.gridTopText)
    val gridBottomText: TextView = root.findViewById(R.id.gridBottomText)
    val itemGridLogo: ImageView = root.findViewById(R.id.itemGridLogo)

    companion object {
        @JvmStatic fun bind(view: View) = ItemHomeTypeGridBinding(view)
    }
}
