/*
 * Holds a home list header's title text, looked up once from the item's root for the caller to
 * fill.
 */
package com.garrilix.walk.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.garrilix.walk.R

class ItemHomeHeaderBinding(root: View) : ViewDataBinding(root) {
    val headerTitle: TextView = root.findViewById(R.id.headerTitle)

    companion object {
        @JvmStatic fun bind(view: View) = ItemHomeHeaderBinding(view)
    }
}
