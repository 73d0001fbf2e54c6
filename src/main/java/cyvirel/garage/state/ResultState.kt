package cyvirel.garage.state

sealed class ResultState
{
    // ResultState itself isn't generic, so a receiver must cast data to use it; Success isn't
    // either, so that the receivers' plain `is ResultState.Success` checks compile.
    data class Success (val data : Any?) : ResultState();
    data class Failure (val errorMessage: String, val errorCode: Int) : ResultState();
}
