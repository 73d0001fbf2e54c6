package cyvirel.garage.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class SparesViewModel : BaseViewModel() {

    private lateinit var allBulkBasedSkuOrdersLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var skuOrderDetailsLiveData: MutableLiveData<Event<ResultState>>
    fun getAllBulkBasedSkuOrders(
        params: HashMap<String, Any>
    ) {

        this.launch {

            val result = try {
                val response = apiRepo.getAllBulkBasedSkuOrders(
                    params
                ).await()

                if (response.isSuccessful) {
                    // A body that is a ServerResponse is also checked for its own status flag, so
                    // an HTTP success can still end up as a Failure with an empty message.
                    if (response.body() is ServerResponse<*>) {
                        val serverResponse = response.body() as ServerResponse<*>
                        if (serverResponse.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("")
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body is read once here and the string is reused by every parser
                    // below.
                    val errorJsonString = (response.errorBody()?.source())?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Each error format is tried in its own try block, so a body that doesn't
                    // match one format gives null instead of ending the chain.
                    val compositeError = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(errorJsonString ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicError = try {
                        moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errorJsonString)!!.errors.values.flatten()
                            .joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val textError = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorJsonString)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    var jsonError: String? = null
                    try {
                        val error =
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(
                                errorJsonString
                            )
                        if (error != null) {
                            error.errorList?.let {
                                // Only the first entry's message is kept.
                                jsonError = it[0]?.message
                            }
                        }
                    } catch (e: Exception) {

                    }

                    // The first non-null message wins, so the order of these formats decides which
                    // text the user sees.
                    val errorMessage =
                        compositeError ?: dynamicError ?: textError ?: jsonError
                        ?: "Internal Server Error"
                    Result.Failure(errorMessage, response.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // A cancellation is posted as a Failure with an empty message and code 204 rather
                // than being rethrown.
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }
            // postValue is used so the result can be delivered from any thread.
            allBulkBasedSkuOrdersLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            val serverResponse = result.body as ServerResponse<*>
                            ResultState.Success(serverResponse.data)
                        }
                    }
                )
            )
        }
    }
    fun getSkuOrderDetailsStatus(): LiveData<Event<ResultState>> {
        // Created on first access, and the same instance is returned after that.
        if (!::skuOrderDetailsLiveData.isInitialized) {
            skuOrderDetailsLiveData = MutableLiveData()
        }
        return skuOrderDetailsLiveData
    }
}
