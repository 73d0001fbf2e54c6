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
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class SparesViewModel : BaseViewModel() {

    private lateinit var downloadBillLiveData: MutableLiveData<Event<ResultState>>
    /**
     * API call - get SKU order details for a car based or bulk based sku order.
     *
     * @param isBulkOrder Boolean
     * @param skuOrderId String
     */
    fun getSkuOrderDetails(
        isBulkOrder: Boolean,
        skuOrderId: String
    ) {
        launch {
            val result = try {
                val response = if (!isBulkOrder) {
                    apiRepo.getAllPartsForCarBasedSkuOrder(skuOrderId).await()
                } else {
                    apiRepo.getAllPartsForBulkBasedSkuOrder(skuOrderId).await()
                }

                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            // A successful HTTP reply whose status flag is false becomes a failure
                            // with an empty message and code 2.
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body can be read only once, so it is read into a string here and
                    // reused for every parse attempt.
                    val errorString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val msg = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorString ?: "{}")?.message} catch (e: Exception){null}
                    val msgTwo = try { moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorString)!!.errors.values.flatten().joinToString(", ") } catch (e: Exception){null}
                    val msgThree = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorString)!!.error} catch (e: Exception){null}
                    val msg4 = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorString)?.errorList?.get(0)?.message} catch (e: Exception){null}
                    // The first non-null message wins, trying the formats in this order: default
                    // message, all dynamic field errors joined by ", ", a single error, then the
                    // first JSON:API error. If none yields a message, the text falls back to
                    // "Internal Server Error".
                    val message = msg ?: msgTwo ?: msgThree ?: msg4 ?: "Internal Server Error"

                    Result.Failure(message, response.code())
                }
            } catch (h: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            }catch (c:CancellationException){
                Result.Failure("", 204)

            } catch (e: Exception) {
                // A ProtocolException maps to 204. Any other exception maps to 500.
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // postValue allows posting from a background thread. Each result is wrapped in an
            // Event.
            return@launch skuOrderDetailsLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
            }))
        }
    }
    /**
     * Returns the downloadBillLiveData, creating it on first use
     *
     * @return downloadBillLiveData LiveData
     */
    fun getDownloadBillStatus(): LiveData<Event<ResultState>> {
        // The LiveData is created lazily, so every caller gets the same instance.
        if (!this::downloadBillLiveData.isInitialized) {
            downloadBillLiveData = MutableLiveData()
        }
        return downloadBillLiveData
    }

}
