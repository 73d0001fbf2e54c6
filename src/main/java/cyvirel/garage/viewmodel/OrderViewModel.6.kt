package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.request.EstimateItemsAddedDeletedRequest
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.network.Result.Failure
import cyvirel.garage.network.Result.Success
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.network.error.DefaultErrorResponse
import cyvirel.garage.network.error.DynamicErrorResponse
import cyvirel.garage.network.error.JsonApiErrorResponse
import cyvirel.garage.network.error.SingleErrorResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.Event
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Each request posts one Event<ResultState> to its own LiveData, and both flows share the same
 * response and error mapping.
 */
class OrderViewModel : BaseViewModel() {
    /**
     * Created only by getCalculateEstimateStatus. That must run before calculateEstimate, or the
     * postValue below throws UninitializedPropertyAccessException.
     */
    private lateinit var calculateEstimateLiveData: MutableLiveData<Event<ResultState>>

    fun calculateEstimate(
        params: EstimateItemsAddedDeletedRequest
    ) {
        launch {
            val deferred = apiRepo.calculateEstimate(params)
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Success(response.body(), response.code())
                        } else {
                            // A 2xx reply whose ServerResponse status is false becomes a Failure
                            // with an empty message and code 2, not the HTTP code.
                            Failure(
                                "",
                                2
                            )
                        }
                    } else {
                        Success(response.body(), response.code())
                    }
                } else {
                    // The error body can be read only once, so it is kept as a string and given to
                    // each format in turn. It is null when there is no body.
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorMsg = try {
                        // Only this parse swaps a missing body for "{}". The other parses fail on
                        // null, and their catch blocks yield null.
                        val model = defaultAdapter.fromJson(errorBody ?: "{}")
                        model?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMsg = try {
                        val model = dynamicAdapter.fromJson(errorBody)!!
                        // For errors of a: [x] and b: [y, z] this gives "x, y, z". An empty map
                        // gives "", which is non-null and so wins over the later formats.
                        model.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMsg = try {
                        singleAdapter.fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonErrorMsg = try {
                        // An empty errorList makes get(0) throw, which the catch turns into null.
                        jsonApiAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // The first error format that yields a message wins
                    var errorMsg: String? = defaultErrorMsg ?: dynamicErrorMsg
                    errorMsg = errorMsg ?: singleErrorMsg
                    errorMsg = errorMsg ?: jsonErrorMsg

                    Failure(errorMsg ?: "Internal Server Error", response.code())
                }
            } catch (e: UnknownHostException) {
                // These codes reach ResultState unchanged. Since 204 and 500 also stand for local
                // failures, a code alone does not tell a transport error from an HTTP status.
                Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Coroutine cancellation is caught here instead of propagating, so a cancelled
                // call still posts Failure("", 204).
                Failure("", 204)
            } catch (e: Exception) {
                // ProtocolException is also an IOException; it is split out only to report 204
                // rather than 500.
                if (e is ProtocolException) {
                    Failure("No data found", 204)
                } else {
                    Failure("No data found", 500)
                }
            }

            // postValue may be called from any thread. If several values are posted before the
            // main thread handles them, only the last is delivered.
            calculateEstimateLiveData.postValue(
                Event(
                    when (result) {
                        is Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Success -> {
                            // Every Success is cast to ServerResponse here, so a body of any other
                            // type, or a null body, throws at this point.
                            val response = (result.body as ServerResponse<*>)
                            ResultState.Success(response.data)
                        }
                    }
                )
            )
        }
    }

    fun getCalculateEstimateStatus(): LiveData<Event<ResultState>> {
        // Creates the LiveData once; later calls return the same instance.
        if (!::calculateEstimateLiveData.isInitialized) {
            calculateEstimateLiveData = MutableLiveData()
        }

        return calculateEstimateLiveData
    }

    /**
     * Same rule: getInsuranceSurveyorBillItemsStatus must run before
     * getInsuranceSurveyorBillItems.
     */
    private lateinit var getInsuranceSurveyorBillItemsLiveData: MutableLiveData<Event<ResultState>>

    fun getInsuranceSurveyorBillItems(
         orderId : String?
    ) {
        launch {
            // orderId is passed on as is, including null.
            val deferred = apiRepo.getInsuranceSurveyorBillItems(
                orderId
            )
            // Response and error handling match calculateEstimate exactly.
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Success(response.body(), response.code())
                        } else {
                            Failure(
                                "",
                                2
                            )
                        }
                    } else {
                        Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorMsg = try {
                        val model = defaultAdapter.fromJson(errorBody ?: "{}")
                        model?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMsg = try {
                        val model = dynamicAdapter.fromJson(errorBody)!!
                        model.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMsg = try {
                        singleAdapter.fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonErrorMsg = try {
                        jsonApiAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // The first error format that yields a message wins
                    var errorMsg: String? = defaultErrorMsg ?: dynamicErrorMsg
                    errorMsg = errorMsg ?: singleErrorMsg
                    errorMsg = errorMsg ?: jsonErrorMsg

                    Failure(errorMsg ?: "Internal Server Error", response.code())
                }
            } catch (e: UnknownHostException) {
                Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Failure("No data found", 204)
                } else {
                    Failure("No data found", 500)
                }
            }

            getInsuranceSurveyorBillItemsLiveData.postValue(
                Event(
                    when (result) {
                        is Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Success -> {
                            val response = (result.body as ServerResponse<*>)
                            ResultState.Success(response.data)
                        }
                    }
                )
            )
        }
    }


    fun getInsuranceSurveyorBillItemsStatus(): LiveData<Event<ResultState>> {
        if (!::getInsuranceSurveyorBillItemsLiveData.isInitialized) {
            getInsuranceSurveyorBillItemsLiveData = MutableLiveData()
        }

        return getInsuranceSurveyorBillItemsLiveData
    }
}
