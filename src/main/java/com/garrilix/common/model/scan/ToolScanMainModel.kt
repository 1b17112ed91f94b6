/*
 * Models the tool page. Result holds the tool groups (types), the encyclopedia sections, and the
 * page's texts and links. Type and its MyList tools extend JsonParcelable and declare a CREATOR,
 * so a group or a single tool can go into a Bundle and be rebuilt with all its fields; Result and
 * Section cannot.
 */
package com.garrilix.common.model.scan

/** The tool page's data from the server ("scan/main"). */
class ToolScanMainModel {

    /**
     * types defaults to an empty list, so it can be iterated without a null check, but sections
     * may be null.
     */
    class Result(
        val types: List<Type> = emptyList(),
        val sections: List<Section>? = null,
        /** The link opened by the page's "more" button. */
        val title: String? = null,
        /** The page's main picture. */
        val subtitle: String? = null,
        val hasMore: Int? = null,
        /** The customer-service link. */
        val buttonText: String? = null,
        val showButton: Int? = null,
        val activistUrl: String? = null,
        val iconUrl: String? = null
    ) {
        /** An encyclopedia entry: its title, picture and page. */
        class Section(val title: String? = null, val pic: String? = null, val url: String? = null)

        /** A group of tools. */
        class Type(val list: List<MyList> = emptyList(), val name: String? = "") : JsonParcelable() {

            /**
             * One tool: [id] names the tool (402 measure, 501 thermometry, others recognition),
             * [scanType] the recognition it asks for, [flag] "1" when it is a tab of the scan page,
             * [mode] 1 when its photo is cropped freely; [needsAd], [adType], [unlockType],
             * [perChapin] and [freeNum] drive its unlock by ad; [pic], [top_text], [bottom_text]
             * are its icon and texts.
             */
            class MyList : JsonParcelable() {
                var id: Int = 0
                var scanType: Int = 0
                var type: Int? = null
                var style: Int = 0
                var spanSize: Int = 1
                var needsAd: Int = 0
                var adType: Int = 0
                var unlockType: Int? = null
                var perChapin: Int? = null
                var freeNum: Int? = null
                var flag: String? = null
                var mode: Int? = null
                var pic: String? = null
                var top_text: String? = null
                var bottom_text: String? = null

                companion object {
                    @JvmField
                    val CREATOR = Creator(MyList::class.java)
                }
            }

            companion object {
                @JvmField
                val CREATOR = Creator(Type::class.java)
            }
        }
    }
}
