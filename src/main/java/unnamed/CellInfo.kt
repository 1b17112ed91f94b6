package unnamed

/** The serving cell as the radio reports it, with the ids of the cells heard around it. */
class CellInfo(
    val mobileCountryCode: Int,
    val mobileNetworkCode: Int,
    val areaCode: Int,
    val cellId: Int,
    val neighborCellIds: List<Int> = emptyList()
)
