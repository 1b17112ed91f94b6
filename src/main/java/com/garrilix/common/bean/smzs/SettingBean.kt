/*
 * Holds the settings rows as mutable fields. list_set stays null when the answer has no list, so
 * it must be null-checked before use.
 */
package com.garrilix.common.bean.smzs

/** The settings list ("user/settings"). */
class SettingBean {
    var list_set: MutableList<MineItem>? = null

    /** A row: type 3 about, 6 account cancellation, 7 cache, 8 revoke authorization, others open [url]. */
    class MineItem {
        var type: Int = 0
        var title: String? = null
        var url: String? = null
        var content: String? = null
    }
}
