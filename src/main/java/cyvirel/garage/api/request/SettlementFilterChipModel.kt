/*
 * Mutable state for one settlement filter chip; id defaults to -1.
 */
package cyvirel.garage.api.request

data class SettlementFilterChipModel(
    val title: String = "",
    var isSelected: Boolean = false,
    var recon: String = "",
    var payment: String = "",
    var id: Int = -1
)
