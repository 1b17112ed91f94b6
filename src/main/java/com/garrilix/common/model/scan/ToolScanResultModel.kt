/*
 * Models one recognition result. It is JsonParcelable with its own CREATOR, so a result travels
 * through a Bundle together with its Item rows and their Locations, as one JSON string. Every
 * field is mutable, with a null or 0 default.
 */
package com.garrilix.common.model.scan

/**
 * One recognition result ("scan/recognize"), also a saved record ("scan/record/..."): its [type]
 * (101 text, 102 QR, 104 food, 105 place, 106 plant, 107 animal, 108 all, 201-203 counts), the
 * whole [text], a [title] and [description], the rows in [items], the image in [imageKey] (a file
 * path on this device, or the server's image path of a saved record) and the record's [id].
 */
class ToolScanResultModel(
    var type: Int = 0,
    var text: String? = null,
    var title: String? = null,
    var description: String? = null,
    var items: List<Item>? = null,
    var imageKey: String? = null,
    var id: String? = null
) : JsonParcelable() {

    /** A row: name, confidence and calories for a list; [text] for a line of text; [location] for a counted mark. */
    class Item(
        var name: String? = null,
        var confidence: String? = null,
        var calorie: String? = null
    ) {
        /**
         * text and location are declared outside the constructor, so they stay null unless set or
         * parsed.
         */
        var text: String? = null
        /**
         * Example: latitude 10, longitude 20, altitude 30 and timestamp 40 give a box from x 10 to
         * 40 and from y 20 to 60.
         */
        var location: Location? = null
    }

    /**
     * The box of a counted object in image pixels, under the recognition service's names:
     * [latitude] left, [longitude] top, [altitude] width, [timestamp] height.
     */
    class Location(
        var latitude: Int = 0,
        var longitude: Int = 0,
        var altitude: Int = 0,
        var timestamp: Int = 0
    )

    companion object {
        @JvmField
        val CREATOR = Creator(ToolScanResultModel::class.java)
    }
}
