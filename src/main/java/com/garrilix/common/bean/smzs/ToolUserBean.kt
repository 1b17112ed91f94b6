/*
 * Holds the "my" page's answer as mutable nullable fields. A null list_two means no menu rows were
 * sent, and zx_url is a link.
 */
package com.garrilix.common.bean.smzs

/** The "my" page's user ("user/info"): id, name, avatar, the cancellation notice and the menu. */
class ToolUserBean {
    var user_id: String? = null
    var user_name: String? = null
    var user_pic: String? = null
    var zx_url: String? = null
    var list_two: List<Item>? = null

    /** A menu row: type 1 settings, 3 about, any other opens [url]. */
    class Item {
        var type: Int? = null
        var title: String? = null
        var url: String? = null
    }
}
