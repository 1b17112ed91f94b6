/*
 * Formats a CellInfo into query fragments: &cl= with country, network, area and cell joined by |,
 * and &clnb= with the neighbour ids joined by |, or null when there are none.
 */
package unnamed

/** Formats a cell for the location request: the serving cell, and the neighbours as extra info. */
object CellInfoManager {
    @JvmStatic
    fun getInstance(): CellInfoManager = this

    fun formatCellInfo(cell: CellInfo): String =
        "&cl=${cell.mobileCountryCode}|${cell.mobileNetworkCode}|${cell.areaCode}|${cell.cellId}"

    fun formatExtraInfo(cell: CellInfo?): String? =
        cell?.neighborCellIds?.takeIf { it.isNotEmpty() }?.joinToString("|", prefix = "&clnb=")
}
