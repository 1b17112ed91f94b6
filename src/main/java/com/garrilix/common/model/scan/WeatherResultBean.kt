/*
 * Models the weather answer. The server fills the WeatherItem constructor fields, while spanSize
 * and isSelected are mutable values outside it that default to 1 and false.
 */
package com.garrilix.common.model.scan

/** The weather of a place ("scan/weather"): its name and its items. */
class WeatherResultBean(val title: String? = null, val list: List<WeatherItem>? = null) {

    /**
     * One weather item: [type] 1 temperature, 2 weather, 3 humidity, 4 wind, 5 pressure,
     * 6 visibility (m), 7 air quality; [subValue] and [description] complete it.
     */
    class WeatherItem(
        val type: Int = 0,
        val name: String? = null,
        val value: String = "",
        val unit: String? = null,
        val subValue: String? = null,
        val description: String? = null
    ) {
        var spanSize: Int = 1
        var isSelected: Boolean = false
    }
}
