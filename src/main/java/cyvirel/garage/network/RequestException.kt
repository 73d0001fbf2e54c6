/*
 * Exception carrying a status code and an error map; its localized message is the map's values
 * joined with ", ".
 */
package cyvirel.garage.network

open class RequestException(val statusCode: Int, val errorMap: Map<String, String>): Exception() {
    private val fullMessage: String = buildString {
        append(errorMap.values.joinToString())
    }

    override fun getLocalizedMessage(): String =
        fullMessage

    companion object {
        private const val NO_NETWORK_CODE = -1
    }
}
