package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.response.OrderEstimateResponseModel
import cyvirel.garage.api.response.subparts.WorkDone
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.network.Result
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.network.error.DefaultErrorResponse
import cyvirel.garage.network.error.DynamicErrorResponse
import cyvirel.garage.network.error.JsonApiErrorResponse
import cyvirel.garage.network.error.SingleErrorResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.Event
import kotlinx.coroutines.launch

class OrderViewModel : BaseViewModel() {

    fun getSubPartDetailInsurance(params: HashMap<String, Any>) {
        launch {
            val result: Result<ServerResponse<List<WorkDone>>> =
                try {
                    val response = getApiRepo().getPartDetailInsurance(params).await()
                    if (response.isSuccessful) {
                        if (response.body() is ServerResponse<*>) {
                            // An HTTP success whose status flag is false is reported as a Failure
                            // with an empty message and code 2.
                            if ((response.body() as ServerResponse<*>).status)
                                Result.Success(response.body(), response.code())
                            else
                                Result.Failure("", 2)
                        } else
                            Result.Success(response.body(), response.code())
                    } else {
                        // The error body is read once into a string, so all four parses below
                        // reuse the same text.
                        val errorBody = response.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()
                        // Try each known error format in turn
                        val defaultMessage = try {
                            // A missing body parses as an empty object, which leaves the message
                            // null and lets the later formats be tried.
                            moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBody ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }
                        val dynamicMessage = try {
                            // If parsing gives null, the !! throws, and the catch turns that into
                            // null so the next format is tried.
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)!!
                                .errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                        val singleMessage = try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(errorBody)!!.error
                        } catch (e: Exception) {
                            null
                        }
                        val jsonApiMessage = try {
                            // An empty error list makes get(0) throw, which is caught and treated
                            // as no message.
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)
                                ?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }
                        // The first non-null message wins. For example, a body of {"error":"x"}
                        // yields no default message, so "x" comes from the single-error format.
                        // The literal fallback applies only when all four parses give nothing.
                        val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage
                            ?: jsonApiMessage ?: "Internal Server Error"
                        Result.Failure(errorMessage, response.code())
                    }
                } catch (e: java.net.UnknownHostException) {
                    //no internet
                    Result.Failure("Failed to connect to server", 101)
                } catch (e: java.net.SocketTimeoutException) {
                    //Your server timeout response code.
                    Result.Failure("Timeout", 500)
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // Cancellation is caught before the general Exception branch and reported as a
                    // Failure with code 204, so an empty message still reaches observers.
                    Result.Failure("", 204)
                }
                catch (e: Exception) {
                    // A protocol error maps to 204 and any other exception maps to 500. Both use
                    // the same message.
                    if (e is java.net.ProtocolException)
                        Result.Failure("No data found", 204)
                    else
                        Result.Failure("No data found", 500)
                }
            val state: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
            }
            // getSubPartDetailInsuranceStatus() must have run before this point, or the lateinit
            // field is unset and this access throws. postValue works from whatever thread the
            // coroutine resumes on.
            subPartDetailInsuranceLiveData.postValue(Event(state))
        }
    }

    private lateinit var subPartDetailInsuranceLiveData: MutableLiveData<Event<ResultState>>
    fun getSubPartDetailInsuranceStatus():
             LiveData<Event<ResultState>>{
        // The LiveData is created on the first call, and later calls return that same instance.
        if (!::subPartDetailInsuranceLiveData.isInitialized) {
            subPartDetailInsuranceLiveData =
                MutableLiveData()
        }
        return subPartDetailInsuranceLiveData
    }


    private lateinit var orderEstimateLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Unlike getSubPartDetailInsurance, this does not launch its own coroutine, so the caller
     * supplies the scope.
     */
    suspend fun getOrderEstimate(params: HashMap<String, Any>) {

        val result: Result<ServerResponse<OrderEstimateResponseModel>> =
            try {
                val response = getApiRepo().getOrderEstimate(params).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", 2)
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Try each known error format in turn
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage
                        ?: jsonApiMessage ?: "Internal Server Error"
                    Result.Failure(errorMessage, response.code())
                }
            } catch (e: java.net.UnknownHostException) {
                //no internet
                Result.Failure("Failed to connect to server", 101)
            } catch (e: java.net.SocketTimeoutException) {
                //Your server timeout response code.
                Result.Failure("Timeout", 500)
            } catch (e: kotlinx.coroutines.CancellationException) {
                Result.Failure("", 204)
            }
            catch (e: Exception) {
                if (e is java.net.ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
        val state: ResultState = when (result) {
            is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
        }
        // getOrderEstimateStatus() must have run before this point, or the lateinit field is unset
        // and this access throws.
        orderEstimateLiveData.postValue(Event(state))
    }

    fun getOrderEstimateStatus():
             LiveData<Event<ResultState>>{
        if (!::orderEstimateLiveData.isInitialized) {
            orderEstimateLiveData =
                MutableLiveData()
        }
        return orderEstimateLiveData
    }

}
