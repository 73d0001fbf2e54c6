/*
 * Holds one filter chip's title, selection flag, id and day count.
 */
package cyvirel.garage.api.request

data class FilterChipModel(
    val title: String = "",
    var isSelected: Boolean = false,
    var id: String = "",
    var days: Int = -100
)
