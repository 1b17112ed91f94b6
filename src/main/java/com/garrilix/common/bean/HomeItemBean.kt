/*
 * A mutable row bean: its nullable fields default to null, and itemType and ad_type default to 0.
 */
package com.garrilix.common.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One row of the home list: a group header ([type_title]) or a tool of the group ([ai_type] the
 * scan type it opens, 0 none; [pic], [top_text], [bottom_text] its picture and texts; [unlock_num],
 * [free_use_count], [ad_type] its unlock by ad). [itemType] picks the row layout.
 */
class HomeItemBean : MultiItemEntity {
    /**
     * A multi-type adapter reads it through MultiItemEntity to pick the row layout; it stays 0
     * unless set.
     */
    override var itemType: Int = 0
    var type_title: String? = null
    var ai_type: Int? = null
    var pic: String? = null
    var top_text: String? = null
    var bottom_text: String? = null
    var unlock_num: Int? = null
    var free_use_count: Int? = null
    var ad_type: Int = 0
}
