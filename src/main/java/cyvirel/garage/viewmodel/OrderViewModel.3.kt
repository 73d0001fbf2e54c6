package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.response.ServicePartModel
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.network.Result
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

/**
 * Runs service-part and insurance searches and posts each outcome, success or failure, as an Event
 * on one shared LiveData.
 */
class OrderViewModel : BaseViewModel() {

    /**
     * Created only by getServiceListLiveData(), so that method must be called before either search
     * posts a result.
     */
    private lateinit var serviceListLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Every outcome ends in a single post: a success carries the data's service list; a failure
     * carries a message and a code.
     */
    suspend fun searchServicePartNames(value: String? = "", orderId: String) {
        var result: Result<*>? = null


        val deferred = getApiRepo().getServicePartNames(value, orderId)
        try {
            var response = deferred.await()
            if (response.isSuccessful) {
                if (response.body() is ServerResponse<*>) {
                    val serverResponse = (response.body()!! as ServerResponse<*>)
                    if (serverResponse.status) {
                        result = Result.Success(response.body(), code = response.code())
                    } else {
                        // A 2xx reply whose status is false gets code 2 and an empty message, so
                        // observers cannot tell it apart by message alone.
                        result = Result.Failure("", code = 2)
                    }
                } else {
                    result = Result.Success(response.body(), code = response.code())
                }
            } else {
                var body: String? = null
                var message: String? = null
                if (response.errorBody() != null) {
                    // The error body is read once into a string because its source is consumed;
                    // all four adapters below parse that string.
                    body = response.errorBody()!!.source().readUtf8()
                }

                // Each known error format is tried in turn; the first message found is used
                val moshi = Moshi.Builder().build()
                val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)

                val defaultErrorResponse = try {
                    // With no error body, "{}" is parsed, so this format can only give a null
                    // message.
                    defaultAdapter.fromJson(body ?: "{}")
                } catch (e: Exception) {
                    null
                }
                var message1: String? = null
                defaultErrorResponse?.let {
                    message1 = it.message
                }

                val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                var message2: String? = null
                try {
                    dynamicAdapter.fromJson(body)?.let {
                        // Every message list under errors is flattened into one line; for example,
                        // {"a":["x","y"],"b":["z"]} gives "x, y, z".
                        message2 = it.errors.flatMap { entry -> entry.value }.joinToString(", ")
                    } ?: throw NullPointerException()

                } catch (e: Exception) {
                }


                val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)

                var message3: String? = null
                try {
                    singleAdapter.fromJson(body)?.let {
                        message3 = it.error
                    } ?: throw NullPointerException()
                } catch (e: Exception) {
                }


                val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)

                var message4: String? = null
                try {
                    // Only the first entry of the error list is used; an empty or missing list
                    // leaves message4 null.
                    jsonApiAdapter.fromJson(body)?.errorList?.getOrNull(0)?.let {
                        message4 = it.message
                    }
                } catch (exception: Exception) {
                }


                // Priority is default, dynamic, single, then JSON:API. An earlier non-null message
                // wins even if a later format also matched.
                message = message1
                if (message == null)
                    message = message2
                if (message == null)
                    message = message3
                if (message == null)
                    message = message4
                if (message == null)
                    message = "Internal Server Error"

                result = Result.Failure(message, code = response.code())
            }
        } catch (exception: UnknownHostException) {
            // Codes 101 and 204 here are set locally, not HTTP statuses from the server.
            result = Result.Failure("Failed to connect to server", 101)
        } catch (exception: SocketTimeoutException) {
            result = Result.Failure("Timeout", 500)
        } catch (exception: CancellationException) {
            // On the JVM, coroutine cancellation arrives as this type, so it is posted as a
            // Failure with code 204 and an empty message instead of propagating.
            result = Result.Failure("", 204)
        } catch (exception: java.lang.Exception) {
            // This must stay after the specific catches; as the first match, it would take over
            // their exceptions.
            when (exception) {
                is ProtocolException -> {
                    result = Result.Failure("No data found", 204)
                }
                else -> {
                    result = Result.Failure("No data found", 500)
                }
            }
        }


        when (result) {
            is Result.Success<*> -> {
                val serverResponse = result.body as ServerResponse<*>

                (result.body as ServerResponse<ServicePartModel>).data.let {
                    // postValue can be called from any thread. If several values are posted before
                    // the main thread runs, observers see only the last.
                    serviceListLiveData.postValue(Event(ResultState.Success(it.service)))
                }
            }

            is Result.Failure -> {
                serviceListLiveData.postValue(Event(ResultState.Failure(result.errorMessage, result.code)))
            }

        }
    }



    /**
     * Follows the same flow as searchServicePartNames and posts to the same LiveData, so observers
     * receive both searches' results on one stream.
     */
    suspend fun searchInsurance(value: String? = "",
                                carId: Int? = 0,
                                dealId: Int? = 0,
                                packageCarId: String? = "0") {
        var result: Result<*>? = null


        val deferred = getApiRepo().searchInsurance(value, carId, dealId, "0")
        try {
            var response = deferred.await()
            if (response.isSuccessful) {
                if (response.body() is ServerResponse<*>) {
                    val serverResponse = (response.body()!! as ServerResponse<*>)
                    if (serverResponse.status) {
                        result = Result.Success(response.body(), code = response.code())
                    } else {
                        result = Result.Failure("", code = 2)
                    }
                } else {
                    result = Result.Success(response.body(), code = response.code())
                }
            } else {
                var body: String? = null
                var message: String? = null
                if (response.errorBody() != null) {
                    body = response.errorBody()!!.source().readUtf8()
                }

                // Each known error format is tried in turn; the first message found is used
                val moshi = Moshi.Builder().build()
                val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)

                val defaultErrorResponse = try {
                    defaultAdapter.fromJson(body ?: "{}")
                } catch (e: Exception) {
                    null
                }
                var message1: String? = null
                defaultErrorResponse?.let {
                    message1 = it.message
                }

                val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                var message2: String? = null
                try {
                    dynamicAdapter.fromJson(body)?.let {
                        message2 = it.errors.flatMap { entry -> entry.value }.joinToString(", ")
                    } ?: throw NullPointerException()

                } catch (e: Exception) {
                }


                val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)

                var message3: String? = null
                try {
                    singleAdapter.fromJson(body)?.let {
                        message3 = it.error
                    } ?: throw NullPointerException()
                } catch (e: Exception) {
                }


                val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)

                var message4: String? = null
                try {
                    jsonApiAdapter.fromJson(body)?.errorList?.getOrNull(0)?.let {
                        message4 = it.message
                    }
                } catch (exception: Exception) {
                }


                message = message1
                if (message == null)
                    message = message2
                if (message == null)
                    message = message3
                if (message == null)
                    message = message4
                if (message == null)
                    message = "Internal Server Error"

                result = Result.Failure(message, code = response.code())
            }
        } catch (exception: UnknownHostException) {
            result = Result.Failure("Failed to connect to server", 101)
        } catch (exception: SocketTimeoutException) {
            result = Result.Failure("Timeout", 500)
        } catch (exception: CancellationException) {
            result = Result.Failure("", 204)
        } catch (exception: java.lang.Exception) {
            when (exception) {
                is ProtocolException -> {
                    result = Result.Failure("No data found", 204)
                }
                else -> {
                    result = Result.Failure("No data found", 500)
                }
            }
        }


        when (result) {
            is Result.Success<*> -> {
                val serverResponse = result.body as ServerResponse<*>

                (result.body as ServerResponse<ServicePartModel>).data.let {
                    serviceListLiveData.postValue(Event(ResultState.Success(it.service)))
                }
            }

            is Result.Failure -> {
                serviceListLiveData.postValue(Event(ResultState.Failure(result.errorMessage, result.code)))
            }

        }
    }


    fun getServiceListLiveData(): LiveData<Event<ResultState>> {
        // Created on first call and reused afterwards, so every caller observes the same instance.
        if (!::serviceListLiveData.isInitialized) {
            serviceListLiveData = MutableLiveData()
        }
        return serviceListLiveData
    }
}
