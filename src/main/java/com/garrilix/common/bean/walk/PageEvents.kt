/*
 * Holds plain event and tab objects. HomeViewPageEvent.page takes the constants below, TabBean.id
 * picks a tab, and BindWXEvent carries WeChat's code.
 */
package com.garrilix.common.bean.walk

/** Asks the main screen to show one of its pages. */
class HomeViewPageEvent(val page: Int) {
    companion object {
        const val HOME_MAIN_PAGE = 0
        const val HOME_HBY_PAGE = 2
    }
}

/** A bottom-bar tab, by id. */
class TabBean {
    var id: Int = 0
}

/** WeChat answered an authorisation with this code, for the page at [position]. */
class BindWXEvent(val code: String?, val position: String?)
