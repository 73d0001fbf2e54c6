/*
 * Holds an outcome: data with an Int position, or an error message and code.
 */
package cyvirel.garage.state

sealed class ResultPositionState
{
    data class Success (val data : Any?, val position : Int): ResultPositionState();
    data class Failure (val errorMessage : String, val errorCode : Int) : ResultPositionState();
}
