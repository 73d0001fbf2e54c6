/*
 * Request outcome: a possibly null body with a code, or a message with a code.
 */
package cyvirel.garage.network

sealed class Result<out T> {
    data class Success<out T>(val body: T?, val code: Int) : Result<T>()
    data class Failure(val errorMessage: String, val code: Int) : Result<Nothing>()
}
