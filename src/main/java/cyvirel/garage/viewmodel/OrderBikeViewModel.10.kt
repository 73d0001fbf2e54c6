package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.network.BaseViewModelBike
import cyvirel.garage.network.Result
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.network.error.DefaultErrorResponse
import cyvirel.garage.network.error.DynamicErrorResponse
import cyvirel.garage.network.error.JsonApiErrorResponse
import cyvirel.garage.network.error.SingleErrorResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.Event
import java.net.ProtocolException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Both result streams carry ResultState wrapped in Event. The backing LiveData for each is created
 * on first call to its status getter.
 */
class OrderBikeViewModel : BaseViewModelBike() {
    private lateinit var allPackageDetailsLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var subPartDetailLiveData: MutableLiveData<Event<ResultState>>

    fun getPackageDetails(locationId: String?, bikeId: String?, serviceId: String?){
        launch {

            // 1. Call the api through coroutines
            val deferred = apiRepo.getPackageDetails(locationId,bikeId,serviceId)
            // A 2xx ServerResponse whose status is false becomes Failure with an empty message and
            // code 2. A 2xx body of any other type is passed on as Success.
            val response =
                try {
                    val res = deferred.await()
                    // 2. Check response is success
                    if (res.isSuccessful) {
                        // 3. Check response has data encapsulated in response
                        if (res.body() is ServerResponse<*>) {
                            val serverResponse: ServerResponse<*> = res.body() as ServerResponse<*>
                            //4. Status true will mean it returns success result
                            if (serverResponse.status)
                                Result.Success(res.body(), res.code())
                            else
                                Result.Failure("", 2)
                        } else
                            Result.Success(res.body(), res.code())
                    } else {
                        // The error body is read into one string, and all four parsers below reuse
                        // it. Each parser runs in its own try, so a body that fits none of them
                        // just leaves every candidate null.
                        val errorBody = res.errorBody()?.source()?.readUtf8()
                        var errorMessage: String? = null

                        val moshi = Moshi.Builder().build()

                        val defaultErrorAdapter =
                            moshi.adapter(DefaultErrorResponse::class.java)
                        try {
                            // Only this parser turns a missing error body into "{}". The other
                            // three get null, and the failure or null result is swallowed.
                            errorMessage = defaultErrorAdapter.fromJson(errorBody ?: "{}")?.message
                        } catch (e: Exception) {
                        }

                        val dynamicErrorAdapter =
                            moshi.adapter(DynamicErrorResponse::class.java)
                        var dynamicErrorMessage: String? = null
                        try {
                            val errorObj = dynamicErrorAdapter.fromJson(errorBody)
                            // Every list in the errors map is flattened and joined, so lists [x]
                            // and [y, z] give "x, y, z". An empty map gives "" rather than null,
                            // which still counts as a message.
                            dynamicErrorMessage = errorObj!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                        }

                        val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                        var singleErrorMessage: String? = null
                        try {
                            singleErrorMessage = singleErrorAdapter.fromJson(errorBody)!!.error
                        } catch (e: Exception) {
                        }

                        val errorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                        var jsonApiErrorMessage: String? = null
                        try {
                            // Only the first entry's message is used. An empty list throws here,
                            // and the catch leaves the value null.
                            jsonApiErrorMessage =
                                errorAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                        }

                        // The fallbacks are tried in this order: default, dynamic, single,
                        // JSON:API, then fixed text. Only null falls through, so an empty string
                        // from an earlier parser wins.
                        errorMessage = errorMessage ?: dynamicErrorMessage
                        errorMessage = errorMessage ?: singleErrorMessage
                        errorMessage = errorMessage ?: jsonApiErrorMessage
                        errorMessage = errorMessage ?: "Internal Server Error"

                        // This cannot be null, because the line above always supplies the fixed
                        // text.
                        Result.Failure(errorMessage!!, res.code())
                    }
                } catch (e: UnknownHostException) {
                    Result.Failure("Failed to connect to server", 101)
                } catch (e: java.net.SocketTimeoutException) {
                    Result.Failure("Timeout", 500)
                } catch (e: CancellationException) {
                    Result.Failure("", 204) // CancellationExceptionHandling
                } catch (e: Exception) {
                    if (e is ProtocolException)// A protocol exception is reported as an empty 204 response
                    {
                        Result.Failure("No data found", 204)
                    } else
                        Result.Failure("No data found", 500)
                }

            // postValue may be called from any thread. If several posts happen before the main
            // thread runs, only the last one is delivered.
            packageDetailsLiveData!!.postValue(
                Event(
                    when (response) {
                        is Result.Failure -> ResultState.Failure(
                            response.errorMessage,
                            response.code
                        )
                        is Result.Success ->
                            ResultState.Success((response.body as ServerResponse<*>).data)
                    }
                )
            )
        }
    }

    /**
     * This must be called before getAllPackageDetails. Otherwise posting to the lateinit field
     * throws UninitializedPropertyAccessException.
     */
    fun getAllPackageDetailsStatus(): LiveData<Event<ResultState>> {
        if (!::allPackageDetailsLiveData.isInitialized)
            allPackageDetailsLiveData = MutableLiveData()
        return allPackageDetailsLiveData
    }

    /**
     * The ids default to "". An explicit null is still passed to the API unchanged.
     */
    fun getAllPackageDetails(locationId:String?="",bikeId:String?=""){
        launch {

            // 1. Call the api through coroutines
            val deferred = apiRepo.getAllPackageDetails(locationId,bikeId)
            // The response mapping matches getPackageDetails step for step, including the message
            // fallback order and the failure codes.
            val response =
                try {
                    val res = deferred.await()
                    // 2. Check response is success
                    if (res.isSuccessful) {
                        // 3. Check response has data encapsulated in response
                        if (res.body() is ServerResponse<*>) {
                            val serverResponse: ServerResponse<*> = res.body() as ServerResponse<*>
                            //4. Status true will mean it returns success result
                            if (serverResponse.status)
                                Result.Success(res.body(), res.code())
                            else
                                Result.Failure("", 2)
                        } else
                            Result.Success(res.body(), res.code())
                    } else {
                        val errorBody = res.errorBody()?.source()?.readUtf8()
                        var errorMessage: String? = null

                        val moshi = Moshi.Builder().build()

                        val defaultErrorAdapter =
                            moshi.adapter(DefaultErrorResponse::class.java)
                        try {
                            errorMessage = defaultErrorAdapter.fromJson(errorBody ?: "{}")?.message
                        } catch (e: Exception) {
                        }

                        val dynamicErrorAdapter =
                            moshi.adapter(DynamicErrorResponse::class.java)
                        var dynamicErrorMessage: String? = null
                        try {
                            val errorObj = dynamicErrorAdapter.fromJson(errorBody)
                            dynamicErrorMessage = errorObj!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                        }

                        val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                        var singleErrorMessage: String? = null
                        try {
                            singleErrorMessage = singleErrorAdapter.fromJson(errorBody)!!.error
                        } catch (e: Exception) {
                        }

                        val errorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                        var jsonApiErrorMessage: String? = null
                        try {
                            jsonApiErrorMessage =
                                errorAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                        }

                        errorMessage = errorMessage ?: dynamicErrorMessage
                        errorMessage = errorMessage ?: singleErrorMessage
                        errorMessage = errorMessage ?: jsonApiErrorMessage
                        errorMessage = errorMessage ?: "Internal Server Error"

                        Result.Failure(errorMessage!!, res.code())
                    }
                } catch (e: UnknownHostException) {
                    Result.Failure("Failed to connect to server", 101)
                } catch (e: java.net.SocketTimeoutException) {
                    Result.Failure("Timeout", 500)
                } catch (e: CancellationException) {
                    Result.Failure("", 204) // CancellationExceptionHandling
                } catch (e: Exception) {
                    if (e is ProtocolException)// A protocol exception is reported as an empty 204 response
                    {
                        Result.Failure("No data found", 204)
                    } else
                        Result.Failure("No data found", 500)
                }

            // Only the data field of the ServerResponse is published on success.
            allPackageDetailsLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Failure -> ResultState.Failure(
                            response.errorMessage,
                            response.code
                        )
                        is Result.Success ->
                            ResultState.Success((response.body as ServerResponse<*>).data)
                    }
                )
            )
        }
    }

    fun getSubPartDetailStatus(): LiveData<Event<ResultState>> {
            if (!::subPartDetailLiveData.isInitialized)
                subPartDetailLiveData = MutableLiveData()
            return subPartDetailLiveData
        }


}
