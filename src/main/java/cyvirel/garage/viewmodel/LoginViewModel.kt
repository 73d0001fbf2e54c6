/*
 * Runs a login by mobile number, then an OTP check, and hands each outcome to the UI as a one-shot
 * Event on LiveData. Each request runs in a coroutine through the API repository, is wrapped by
 * safeCall into a Result, and is mapped to a ResultState that is posted to its LiveData. Each
 * LiveData is created lazily by its getter, so the getter must be called before its request
 * method, or posting throws on the uninitialized lateinit field. A passed OTP check also stores
 * fleet values in shared preferences.
 */
package cyvirel.garage.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cyvirel.garage.api.APIRepository
import cyvirel.garage.api.createorder.FleetDetails
import cyvirel.garage.api.response.otp.GarageDataResponse
import cyvirel.garage.api.response.otp.LoginMobileResponse
import cyvirel.garage.api.response.otp.OtpResponse
import cyvirel.garage.database.repository.RoomRepository
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.network.Result
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.Event

import kotlinx.coroutines.launch

class LoginViewModel(val app: Application, apiRepo: APIRepository,private val roomRepository: RoomRepository) :
    BaseViewModel(
        app,
        apiRepo
    ) {

    /**
     * Created on the first getSignInUser call; only ResultState values are ever posted to it.
     */
    private lateinit var signInliveData: MutableLiveData<Event<Any>>
    private lateinit var otpVerifyliveData: MutableLiveData<Event<ResultState>>

    fun loginWithMobile(mobile: String) {
        launch {
            val responseLiveData = apiRepo.loginWithMobile(mobile)

            // safeCall turns the response or any network error into a Result
            val result: Result<ServerResponse<LoginMobileResponse>> = safeCall { responseLiveData.await() }

            // postValue works from any thread; if several values are posted before the main thread
            // runs, observers see only the latest one.
            signInliveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success(result.body!!.data)
                    }
                )
            )
        }
    }

    fun getSignInUser(): LiveData<Event<Any>> {
        // Later calls return the same instance, so existing observers keep receiving results.
        if (!::signInliveData.isInitialized) {
            signInliveData = MutableLiveData<Event<Any>>()
        }
        return signInliveData
    }

    fun otpVerify(param: HashMap<String, Any>) {
        launch {
            val responseLiveData = apiRepo.otpVerify(param)

            // safeCall turns the response or any network error into a Result
            val result: Result<ServerResponse<OtpResponse>> = safeCall { responseLiveData.await() }

            otpVerifyliveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> {
                            var garageData: GarageDataResponse? = result.body!!.data.garageData
                            var fleetData: FleetDetails? = garageData?.fleetData
                            // A successful response without fleet data becomes Failure with code
                            // 2, so Success is only emitted after both fleet values are stored.
                            if (fleetData==null) {
                                ResultState.Failure("Fleet info not found, please click resend OTP and retry", 2)
                            }
                            else {
                                putStringSharedPreference("fleet_id",
                                    fleetData.id.toString()
                                )
                                // A null fleetType is stored as "0".
                                putStringSharedPreference(
                                    "fleet_type",
                                    (fleetData.fleetType ?: 0).toString()
                                )
                                ResultState.Success(result.body!!.data)
                            }
                        }
                    }
                )
            )
        }
    }

    fun otpVerifyStatus(): LiveData<Event<ResultState>> {
        if (!::otpVerifyliveData.isInitialized) {
            otpVerifyliveData = MutableLiveData<Event<ResultState>>()
        }
        return otpVerifyliveData
    }
}
