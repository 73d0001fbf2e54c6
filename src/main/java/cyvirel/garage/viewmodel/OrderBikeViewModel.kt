package cyvirel.garage.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import cyvirel.garage.api.APIBikeRepository
import cyvirel.garage.api.response.OrderBikeListResponseModel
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
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.HashMap
import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

/**
 * Holds the LiveData for the bike order screens and loads the bike order list,
 * mapping the server reply or any failure into a LiveData event.
 */
class OrderBikeViewModel(app: Application, apiRepo: APIBikeRepository) :
    BaseViewModelBike(app, apiRepo) {
    private lateinit var bikeOrderListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var getDashBoardliveData: MutableLiveData<Event<ResultState>>
    private lateinit var inventoryLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var inventorySave: MutableLiveData<Event<ResultState>>
    private lateinit var orderEstimateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderDetailsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderJobCardLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var packageDetailsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var allPackageDetailsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var subPartDetailLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var subPartDetailInsuranceLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderLeadCountLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderInvoiceGenerateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var downloadBikeBillLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var paymentLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateDeliveredOrderLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderEstimateUpdateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var sendToCRLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateOrderPaymentLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var markOrderCompleteLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var remarkUpdateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var paymentDataLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var saveJobCardLiveData: MutableLiveData<Event<ResultState>>

    /**
     * The outcome is delivered through bikeOrderListLiveData, not returned; callers observe that
     * LiveData.
     */
    suspend fun getBikeOrderList(param: HashMap<String, Any>) {
        launch {
            val call = apiRepo.getBikeOrderList(param)
            val result: Result<ServerResponse<OrderBikeListResponseModel>> =
                try {
                    val response = call.await()
                    if (response.isSuccessful) {
                        when (val serverResponse = response.body() as? ServerResponse<*>) {
                            // Responses that follow the `ServerResponse<T>` schema
                            is ServerResponse<*> -> {
                                // A 2xx reply whose status is false still becomes a failure, with
                                // an empty message and code 2.
                                if (serverResponse.status)
                                    Result.Success(response.body() as ServerResponse<OrderBikeListResponseModel>, response.code())
                                else
                                    Result.Failure("", 2)
                            }

                            // All other (non-`ServerResponse`) bodies
                            else -> Result.Success(response.body() as ServerResponse<OrderBikeListResponseModel>, response.code())
                        }
                    } else {

                        // The error body's source is consumed by this read, so the text is kept
                        // once and reused for every format attempt below.
                        val jsonError = response.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()
                        // 1. Try to parse known format 1
                        val msg1: String? = try {
                            // Each attempt is wrapped on its own so a body that fails to parse as
                            // one format yields null and the next format is still tried.
                            moshi.adapter(DefaultErrorResponse::class.java).fromJson(jsonError ?: "{}")?.message
                        } catch (_: Exception) { null }


                        // 2. Try to parse known format 2 (dynamic errors map)
                        val msg2: String? = try {
                            // Messages under every key are flattened into one string; errors
                            // {"a":["x","y"],"b":["z"]} give "x, y, z".
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(jsonError)?.errors
                                ?.values
                                ?.flatten()
                                ?.joinToString(", ")
                        } catch (_: Exception) { null }

                        // 3. Try to parse known format 3 (single message string)
                        val msg3: String? = try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(jsonError)?.error
                        } catch (_: Exception) { null }

                        // 4. Try to parse known format 4 (List of errors array)
                        val msg4: String? = try {
                            val errorObject = moshi.adapter(JsonApiErrorResponse::class.java).fromJson(jsonError)
                            // Only the first entry's message is used; an empty list gives null.
                            errorObject?.errorList?.getOrNull(0)?.message
                        } catch (_: Exception) {
                            null
                        }

                        // 5. Combine all possible backend error formats and return the first one found
                        val finalMessage = msg1 ?: msg2 ?: msg3 ?: msg4 ?: "Internal Server Error"

                        Result.Failure(finalMessage, response.code())

                    }
                } catch (e: UnknownHostException) {
                    Result.Failure("Failed to connect to server", 101)
                } catch (e: SocketTimeoutException) {
                    Result.Failure("Timeout", 500)
                } catch (e: CancellationException) {
                    // Cancellation is caught before the general Exception branch, so it is posted
                    // as a failure with an empty message and code 204 instead of propagating.
                    Result.Failure("", 204)
                } catch (e: Exception) {
                    // Both branches show the same text; only the code tells a protocol error (204)
                    // from any other exception (500).
                    if (e is ProtocolException)
                        Result.Failure("No data found", 204)
                    else
                        Result.Failure("No data found", 500)
                }
            // Success keeps only the data field of the envelope; status and other fields are
            // dropped here.
            val state: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(result.body.data)
            }
            // postValue can be called off the main thread; if several posts land before the main
            // thread runs, only the last is delivered.
            bikeOrderListLiveData.postValue(Event(state))
        }
    }
}
