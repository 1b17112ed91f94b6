// Stand-in for BaseRecyclerViewAdapterHelper 3's BaseMultiItemQuickAdapter (not served here):
// each item's itemType picks its row layout.
package com.chad.library.adapter.base

import android.util.SparseIntArray
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseMultiItemQuickAdapter<T : MultiItemEntity, VH : BaseViewHolder>(data: MutableList<T>? = null) :
    BaseQuickAdapter<T, VH>(0, data) {
    private val layouts = SparseIntArray()

    protected fun addItemType(type: Int, layoutResId: Int) {
        layouts.put(type, layoutResId)
    }

    override fun getDefItemViewType(position: Int): Int = data[position].itemType

    /**
     * Unregistered types yield layout 0 here; the library fails a require instead.
     */
    override fun layoutFor(viewType: Int): Int = layouts.get(viewType)
}
