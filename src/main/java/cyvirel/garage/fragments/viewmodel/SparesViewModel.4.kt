package cyvirel.garage.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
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
import okhttp3.ResponseBody
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

class SparesViewModel : BaseViewModel() {


    private lateinit var markPartReceivedLiveData: MutableLiveData<Event<ResultState>>


    /* Bulk orders and car based orders use different bill endpoints */
    fun downloadBill(isBulkOrder: Boolean, skuOrderId: String) {
        launch {
            val spareBillRequest = if (isBulkOrder) apiRepo.downloadBulkBasedOrderSparesBill(skuOrderId)
            else apiRepo.downloadCarBasedOrderSparesBill(skuOrderId)
            val result: Result<Any?> = try {
                val response = spareBillRequest.await()
                if (response.isSuccessful) {
                    val res = response.body()
                    if (res is ServerResponse<*>) {
                        // A 2xx response whose ServerResponse status is false still fails, with an
                        // empty message and code 2.
                        if (res.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        // Bodies that are not a ServerResponse are passed on unchanged as success.
                        Result.Success(response.body(), response.code())
                    }

                } else {
                    // The error body is read once here and reused as text by every adapter below.
                    // It is null when there is no error body.
                    val errorText = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val defaultAdapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    var shownMessage: String? = try {
                        // "{}" parses to an object with no message, so a missing body falls
                        // through to the other formats.
                        val errorResponse = defaultAdapter.fromJson(errorText ?: "{}")
                        errorResponse?.message
                    } catch (ex: Exception) {
                        null
                    }

                    //{"errors" : {title : ["Server Error"]}}
                    val dynamicAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val isDynamicError = try {
                        // All value lists are merged and joined. For example,
                        // {"errors":{"title":["A","B"],"x":["C"]}} gives "A, B, C".
                        dynamicAdapter.fromJson(errorText)!!.errors.values.flatten()
                            .joinToString(separator = ", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val singleAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val isSingleError = try {
                        singleAdapter.fromJson(errorText)!!.error
                    } catch (ex: Exception) {
                        null
                    }

                    val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    var error: String? = try {
                        // Only the first entry is read. An empty list makes get(0) throw, which
                        // the catch turns into null.
                        jsonApiAdapter.fromJson(errorText)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    // Message precedence: the default "message" field wins, then the joined
                    // dynamic errors, then the single "error" field, and the first JSON:API entry
                    // is used only when all of these are null.
                    if (shownMessage == null) {
                        shownMessage = isDynamicError
                    }

                    if (shownMessage == null) {
                        shownMessage = isSingleError
                    }

                    if (shownMessage != null) {
                        error = shownMessage
                    }

                    Result.Failure(error ?: "Internal Server Error", response.code())
                }
            } catch (ex: UnknownHostException) {
                //no internet
                Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation is reported as code 204 with an empty message, not rethrown.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // A ProtocolException maps to 204; any other exception maps to 500.
                if (e is ProtocolException) {
                    Result.Failure(
                        "No data found", 204
                    )
                } else {
                    Result.Failure(
                        "No data found", 500
                    )
                }
            }


            // postValue is used because this may run off the main thread. A success body must be a
            // ResponseBody or null, since the cast happens outside the try.
            downloadBillLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                        is Result.Success -> ResultState.Success(result.body as ResponseBody?)
                    }
                )
            )
        }
    }
    fun getMarkPartReceivedStatus(): LiveData<Event<ResultState>> {

        // The LiveData is created on first request, and every later call returns the same
        // instance.
        if (!::markPartReceivedLiveData.isInitialized) {
            markPartReceivedLiveData = MutableLiveData()
        }
        return markPartReceivedLiveData
    }
}
