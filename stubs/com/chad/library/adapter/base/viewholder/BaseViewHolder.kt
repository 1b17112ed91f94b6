// Stand-in for BaseRecyclerViewAdapterHelper 3's BaseViewHolder (not served here).
package com.chad.library.adapter.base.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Uncached here, with no own missing-id check; the library's getView throws.
     */
    fun <T : View> getView(id: Int): T = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence?): BaseViewHolder = apply { getView<TextView>(id).text = text }

    fun setImageResource(id: Int, resId: Int): BaseViewHolder = apply { getView<ImageView>(id).setImageResource(resId) }

    fun setGone(id: Int, gone: Boolean): BaseViewHolder = apply { getView<View>(id).visibility = if (gone) View.GONE else View.VISIBLE }
}
