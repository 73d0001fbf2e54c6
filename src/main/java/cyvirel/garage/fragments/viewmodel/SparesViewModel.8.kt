package cyvirel.garage.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi
import cyvirel.garage.api.request.spares.PlaceOrUpdateSkuCarWiseOrder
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

/**
 * Sends spare-part orders and reports each outcome once, as an Event, through LiveData.
 */
class SparesViewModel() : BaseViewModel() {

    /**
     * Created only by getUpdateOrderStatus, so that must be called before updateOrder posts a
     * result.
     */
    private lateinit var updateOrderLiveData: MutableLiveData<Event<ResultState>>



    fun placeSingleItemSkuOrder(placeOrUpdateSkuCarWiseOrder: PlaceOrUpdateSkuCarWiseOrder, uuid: String){

        launch {
            val deferred = apiRepo.placeSingleItemSkuOrder(placeOrUpdateSkuCarWiseOrder, uuid)
            // Transport errors are turned into Failure results here instead of propagating, so
            // observers always get exactly one posted value.
            val result: Result = try {
                deferred.await().run {

                    if (this.isSuccessful) {
                        if(this.body() is ServerResponse<*>){
                            if ((this.body() as ServerResponse<*>).status) {
                                Result.Success(this.body(), this.code())
                            } else {
                                // The HTTP call worked but the body's status flag is false, so
                                // this fails with an empty message and code 2.
                                Result.Failure("", 2)
                            }
                        } else{
                            Result.Success(this.body(), this.code())
                        }
                    } else {
                        val errorBody = this.errorBody()
                        // The error body is read once and the string is reused, because reading
                        // consumes the stream.
                        val errorString = errorBody?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()

                        // Each known error format is tried; the first message found wins
                        val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                        val defaultMessage = try {
                            // Only this parse substitutes "{}" for a missing body. The later
                            // parses throw on null and fall back to null.
                            adapter.fromJson(errorString ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }

                        val adapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                        val dynamicMessage = try {
                            // Joins every list in the errors map into one string, e.g.
                            // {"a":["x"],"b":["y","z"]} gives "x, y, z". An empty map gives "",
                            // which still wins over the later formats.
                            adapter2.fromJson(errorString)!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }

                        val adapter3 = moshi.adapter(SingleErrorResponse::class.java)
                        val singleMessage = try {
                            adapter3.fromJson(errorString)!!.error
                        } catch (e: Exception) {
                            null
                        }

                        val adapter4 = moshi.adapter(JsonApiErrorResponse::class.java)
                        val jsonApiMessage = try {
                            // An empty errorList throws on get(0), which is caught and treated as
                            // no message.
                            adapter4.fromJson(errorString)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }

                        // Precedence is default, then dynamic, then single, then JSON:API, then
                        // the fixed fallback text.
                        val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                            ?: "Internal Server Error"

                        Result.Failure(errorMessage, this.code())
                    }
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation is also posted as an empty-message 204 failure and is not rethrown.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // A ProtocolException gets 204 and every other unexpected error gets 500, both
                // with the same message.
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }
            placeSingleItemOrderLiveData.postValue(Event(when (result) {
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            }))
        }
    }

    /**
     * The LiveData is created lazily on first call, and the same instance is returned after that.
     */
    fun getUpdateOrderStatus(): LiveData<Event<ResultState>> {
        if (!::updateOrderLiveData.isInitialized)
            updateOrderLiveData = MutableLiveData()
        return updateOrderLiveData
    }

    fun updateOrder(placeOrUpdateSkuCarWiseOrder: PlaceOrUpdateSkuCarWiseOrder) {

        launch {
            val deferred = apiRepo.updateSkuOrder(placeOrUpdateSkuCarWiseOrder)
            val result: Result = try {
                deferred.await().run {

                    if (this.isSuccessful) {
                        if(this.body() is ServerResponse<*>){
                            if ((this.body() as ServerResponse<*>).status) {
                                Result.Success(this.body(), this.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        } else{
                            Result.Success(this.body(), this.code())
                        }
                    } else {
                        val errorBody = this.errorBody()
                        val errorString = errorBody?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()

                        // Each known error format is tried; the first message found wins
                        val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                        val defaultMessage = try {
                            adapter.fromJson(errorString ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }

                        val adapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                        val dynamicMessage = try {
                            adapter2.fromJson(errorString)!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }

                        val adapter3 = moshi.adapter(SingleErrorResponse::class.java)
                        val singleMessage = try {
                            adapter3.fromJson(errorString)!!.error
                        } catch (e: Exception) {
                            null
                        }

                        val adapter4 = moshi.adapter(JsonApiErrorResponse::class.java)
                        val jsonApiMessage = try {
                            adapter4.fromJson(errorString)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }

                        val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                            ?: "Internal Server Error"

                        Result.Failure(errorMessage, this.code())
                    }
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }
            // Throws if getUpdateOrderStatus has never been called, because the lateinit field is
            // still unset.
            updateOrderLiveData.postValue(Event(when (result) {
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            }))
        }
    }
}
