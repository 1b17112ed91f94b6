// Stand-in for BaseRecyclerViewAdapterHelper 3's MultiItemEntity (not served here).
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
