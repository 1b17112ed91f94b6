/*
 * Holds a common home list item's views, looked up once from the item's root: its picture and its
 * top and bottom texts, for the caller to bind.
 */
package com.garrilix.walk.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.garrilix.walk.R

class ItemHomeTypeCommonBinding(root: View) : ViewDataBinding(root) {
    val itemPicIv: ImageView = root.findViewById(R.id.itemPicIv)
    val commonTopText: TextView = root.findViewById(R.id.commonTopText)
    val commonBottomText: TextView = root.findViewById(R.id.commonBottomText)

    companion object {
        @JvmStatic fun bind(view: View) = ItemHomeTypeCommonBinding(view)
    }
}
