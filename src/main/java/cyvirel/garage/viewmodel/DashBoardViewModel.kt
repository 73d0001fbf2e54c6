/*
 * getDashBoard launches on BaseViewModel's IO scope. It reads the workshop id from preferences,
 * calls the dashboard endpoint and posts one Event wrapping the outcome, which the screen observes
 * through getDashBoardLiveData. Each call posts a new Event, so each outcome is handled once.
 */
package cyvirel.garage.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cyvirel.garage.api.APIRepository
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.network.Result
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.Event

import kotlinx.coroutines.launch

/**
 * The dashboard of a car garage: today's rows and the month's figures of the workshop.
 */
class DashBoardViewModel(app: Application, apiRepo: APIRepository) : BaseViewModel(app, apiRepo) {

    private val dashBoardLiveData = MutableLiveData<Event<ResultState>>()

    fun getDashBoardLiveData(): LiveData<Event<ResultState>> = dashBoardLiveData

    fun getDashBoard(param: HashMap<String, Any>) {
        launch {
            val result = handleAPIResponse(apiRepo.getDashBoard(getStringSharedPreference("workshop_id"), param))
            // Only the data of the ServerResponse envelope is passed on; a body of any other type
            // gives Success(null).
            dashBoardLiveData.postValue(Event(when (result) {
                is Result.Success -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            }))
        }
    }
}
