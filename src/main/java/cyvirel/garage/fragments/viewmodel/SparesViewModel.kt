package cyvirel.garage.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.APIRepository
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
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class SparesViewModel(
    app: Application,
    apiRepo: APIRepository
) :
    BaseViewModel(app, apiRepo) {
    private lateinit var carBrandsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var carModelsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var carVariantsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var carFuelTypesLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var searchCategoriesLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var searchPartLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var createPartLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var cancelPartLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var updateOrderLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var placeOrderLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var placeSingleItemOrderLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var skuOrdersForCarOrderLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var skuOrderDetailsLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var markPartReceivedLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var deletePartLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var downloadBillLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var allCarBasedSkuOrdersLiveData: MutableLiveData<Event<ResultState>>

    fun getAllCarBasedSkuOrdersStatus(): LiveData<Event<ResultState>> {
        // Created on first request, so every caller observes the same instance.
        if (!::allCarBasedSkuOrdersLiveData.isInitialized)
            allCarBasedSkuOrdersLiveData = MutableLiveData<Event<ResultState>>()

        return allCarBasedSkuOrdersLiveData
    }

    /**
     * Posts exactly one Event per call, either Success with the ServerResponse data or Failure
     * with a message and code.
     */
    fun getAllCarBasedSkuOrders(params: HashMap<String, Any>) {
        launch {
            val allCarBasedSkuOrders = apiRepo.getAllCarBasedSkuOrders(params)
            val result = try {
                val response = allCarBasedSkuOrders.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        val serverRes = response.body() as ServerResponse<*>
                        // A successful HTTP response whose status flag is false still fails, with
                        // an empty message and code 2.
                        if (serverRes.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // Try each known error body format; the first message found wins
                    val errorString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                    var error = try {
                        // A missing error body is parsed as "{}". Any parse exception becomes
                        // null, so the next format is tried.
                        adapter.fromJson(errorString ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val adapter2 =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    var error2 = try {
                        // All messages from every key are joined, e.g. {"a":["x","y"],"b":["z"]}
                        // gives "x, y, z".
                        adapter2.fromJson(errorString)!!.errors.values
                            .flatten()
                            .joinToString(separator = ", ")
                    } catch (e: Exception) {
                        null
                    }
                    val adapter3 =
                        moshi.adapter(SingleErrorResponse::class.java)
                    var error3 = try {
                        adapter3.fromJson(errorString)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val adapter4 =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    var error4 = try {
                        // Only the first error's message is kept; an empty list throws inside the
                        // try and yields null.
                        adapter4.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // Precedence when several formats parse: DefaultErrorResponse, then
                    // DynamicErrorResponse, then SingleErrorResponse, then JsonApiErrorResponse.
                    if (error == null)
                        error = error2
                    if (error == null)
                        error = error3
                    if (error == null)
                        error = error4

                    // Falls back to a fixed message, keeping the HTTP code.
                    Result.Failure(error ?: "Internal Server Error", response.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }

            // The status LiveData must be fetched before this call; otherwise this lateinit
            // property is unset and posting throws. postValue can be called from any thread.
            allCarBasedSkuOrdersLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            // Every Success body is read as a ServerResponse here, including the
                            // branch that skipped the status check.
                            ResultState.Success((result.body as ServerResponse<*>).data)
                        }
                    }
                )
            )
        }
    }

    private lateinit var allBulkBasedSkuOrdersLiveData: MutableLiveData<Event<ResultState>>

    fun getAllBulkBasedSkuOrdersStatus(): LiveData<Event<ResultState>> {
        if (!::allBulkBasedSkuOrdersLiveData.isInitialized)
            allBulkBasedSkuOrdersLiveData = MutableLiveData<Event<ResultState>>()

        return allBulkBasedSkuOrdersLiveData
    }

}
