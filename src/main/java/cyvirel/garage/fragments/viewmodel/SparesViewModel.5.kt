package cyvirel.garage.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.request.spares.OrderStatusChangeRequest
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
import kotlinx.coroutines.launch

// This file is part 5 of 11 of the SparesViewModel class. It holds the
// mark-part-received and cancel-part requests, their result handling, and
// the live-data getters for cancel and search status.
// Members used here but declared in other parts:
//   markPartReceivedLiveData: MutableLiveData<Event<ResultState>>
class SparesViewModel : BaseViewModel() {

    fun markPartReceived(uuid: String?, orderStatusChangeRequest: OrderStatusChangeRequest) {
        launch {

            val result: Result<*> = try {
                val response = apiRepo.markPartReceived(uuid, orderStatusChangeRequest).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // A successful HTTP reply whose ServerResponse status is false still
                        // becomes a Failure, with an empty message and code 2.
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // readUtf8 consumes the error source, so it is read once into a string that
                    // every adapter below reuses.
                    val bodyString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultAdapter =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorResMsg = try {
                        // A null body is parsed as "{}" here. The later parsers get bodyString as
                        // it is, and any exception in them yields null for that format.
                        val errRes = defaultAdapter.fromJson(bodyString ?: "{}")
                        errRes?.message
                    } catch (ex: Exception) {
                        null
                    }
                    val dynamicAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorResError = try {
                        val errRes = dynamicAdapter.fromJson(bodyString)
                        // Field error lists are merged in map order. For example {"qty":["too
                        // low"],"uuid":["bad","missing"]} gives "too low, bad, missing". An empty
                        // map gives "", which is not null, so it wins over the formats after it.
                        errRes!!.errors.values.flatten().joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }
                    val singleAdapter =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorResSingleError = try {
                        val errRes = singleAdapter.fromJson(bodyString)
                        errRes!!.error
                    } catch (ex: Exception) {
                        null
                    }
                    val jsonApiAdapter =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorResApiErrorRes = try {
                        val errRes = jsonApiAdapter.fromJson(bodyString)
                        // Only the first entry is used. An empty list throws in get(0), which is
                        // caught and gives null.
                        errRes?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    // The first format that parses, in this order, supplies the message. The HTTP
                    // status code is kept as the failure code.
                    val message = errorResMsg ?: errorResError ?: errorResSingleError
                    ?: errorResApiErrorRes ?: "Internal Server Error"
                    Result.Failure(message, response.code())
                }
            } catch (ex: UnknownHostException) {
                // Code 101 marks an unreachable host. Timeouts and unexpected errors share 500.
                Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: CancellationException) {
                Result.Failure("", 204)
            } catch (ex: Exception) {
                when (ex) {
                    is ProtocolException -> {
                        Result.Failure("No data found", 204)
                    }
                    else -> {
                        Result.Failure("No data found", 500)
                    }
                }
            }
            val state = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
            }
            // postValue is used because the coroutine may not be on the main thread. If several
            // values are posted before the main thread runs, only the latest is delivered.
            markPartReceivedLiveData.postValue(Event(state))
        }
    }

    /*Cancel Part*/
    private lateinit var cancelPartLiveData: MutableLiveData<Event<ResultState>>
    val cancelPartStatus: LiveData<Event<ResultState>>
        get() {
            // The backing LiveData is created on first read of this getter.
            if (!::cancelPartLiveData.isInitialized) {
                cancelPartLiveData = MutableLiveData()
            }
            return cancelPartLiveData
        }

    /**
     * Parsing and error mapping are identical to markPartReceived. Only the API call and the
     * target LiveData differ.
     */
    fun cancelPart(uuid: String? = "", orderStatusChangeRequest: OrderStatusChangeRequest) {
        launch {

            val result: Result<*> = try {
                val response = apiRepo.cancelPart(uuid, orderStatusChangeRequest).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val bodyString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultAdapter =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorResMsg = try {
                        val errRes = defaultAdapter.fromJson(bodyString ?: "{}")
                        errRes?.message
                    } catch (ex: Exception) {
                        null
                    }
                    val dynamicAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorResError = try {
                        val errRes = dynamicAdapter.fromJson(bodyString)
                        errRes!!.errors.values.flatten().joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }
                    val singleAdapter =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorResSingleError = try {
                        val errRes = singleAdapter.fromJson(bodyString)
                        errRes!!.error
                    } catch (ex: Exception) {
                        null
                    }
                    val jsonApiAdapter =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorResApiErrorRes = try {
                        val errRes = jsonApiAdapter.fromJson(bodyString)
                        errRes?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val message = errorResMsg ?: errorResError ?: errorResSingleError
                    ?: errorResApiErrorRes ?: "Internal Server Error"
                    Result.Failure(message, response.code())
                }
            } catch (ex: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: CancellationException) {
                Result.Failure("", 204)
            } catch (ex: Exception) {
                when (ex) {
                    is ProtocolException -> {
                        Result.Failure("No data found", 204)
                    }
                    else -> {
                        Result.Failure("No data found", 500)
                    }
                }
            }
            val state = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
            }
            // cancelPartLiveData exists only once cancelPartStatus has been read, so observers
            // must read it before a cancel result is posted.
            cancelPartLiveData.postValue(Event(state))
        }
    }

    //SEARCHED PART STATUS
    private lateinit var searchPartLiveData: MutableLiveData<Event<ResultState>>
    val searchedPartStatus: LiveData<Event<ResultState>>
        get() {
            // The backing LiveData is created on first read of this getter, the same way as
            // cancelPartStatus.
            if (!::searchPartLiveData.isInitialized) {
                searchPartLiveData = MutableLiveData()
            }
            return searchPartLiveData
        }

}
