/*
 * Fetches a workshop's business metrics on a coroutine through the repository and safeApiCall,
 * then publishes each outcome as an Event-wrapped ResultState. Call getBusinessMetricsLiveData
 * before getBusinessMetricsDetail, since the fetch writes to a lateinit field that only the getter
 * creates.
 */
package cyvirel.garage.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cyvirel.garage.api.APIRepository
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.network.Result
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.Event

import kotlinx.coroutines.launch

class BusinessMetricsViewModel(app: Application, apiRepo: APIRepository) :
    BaseViewModel(app, apiRepo) {

    private lateinit var businessMetricsLiveData: MutableLiveData<Event<ResultState>>

    fun getBusinessMetricsLiveData(): LiveData<Event<ResultState>> {
        if (!::businessMetricsLiveData.isInitialized) {
            businessMetricsLiveData = MutableLiveData()
        }
        return businessMetricsLiveData
    }

    fun getBusinessMetricsDetail(workshopId: String, param: HashMap<String, String>) {
        launch {
            // The parameters are copied into a new HashMap, so later caller edits don't reach this
            // request.
            val result = safeApiCall(apiRepo.getBusinessMetricsDetail(workshopId, HashMap(param)))
            // postValue allows posting from the coroutine's thread; Failure keeps both message and
            // code.
            businessMetricsLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success(result.body!!.data)
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }
}
