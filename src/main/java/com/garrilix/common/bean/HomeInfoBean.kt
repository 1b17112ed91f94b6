/*
 * Every field is nullable with a null default, so an absent list or title reads as null.
 */
package com.garrilix.common.bean

/** The home list from the server ("home/data"): groups of tools, each with its title. */
class HomeInfoBean(val typeList: List<TypeGroup>? = null) {
    class TypeGroup(val typeTitle: String? = null, val list: MutableList<HomeItemBean>? = null)
}
