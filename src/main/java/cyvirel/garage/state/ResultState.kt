package cyvirel.garage.state

sealed class ResultState
{
    // ResultState itself isn't generic, so a receiver must cast data to use it.
    data class Success<V> (val data : V) : ResultState();
    data class Failure (val errorMessage: String, val errorCode: Int) : ResultState();
}
