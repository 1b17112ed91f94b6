// Stand-in for BaseRecyclerViewAdapterHelper 3's BaseDataBindingHolder (not served here): a row
// holder with the row layout's binding.
package com.chad.library.adapter.base.viewholder

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

open class BaseDataBindingHolder<DB : ViewDataBinding>(view: View) : BaseViewHolder(view) {
    val dataBinding: DB? = DataBindingUtil.bind(view)
}
