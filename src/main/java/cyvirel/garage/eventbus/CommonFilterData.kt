/*
 * Filter entry with three nullable strings that sorts by heading.
 */
package cyvirel.garage.eventbus

data class CommonFilterData(
        var heading: String? = "",
        var subHeading: String? = "",
        var searchParameterName: String? = ""
) : Comparable<CommonFilterData> {
    /**
     * Compares headings alone, so entries that are unequal may still compare as 0. A null heading
     * on either side throws through `!!`.
     */
    override fun compareTo(other: CommonFilterData): Int {
        return heading!!.compareTo(other.heading!!)
    }
}
