/*
 * Sends an order to the server on a coroutine and turns the HTTP reply, or any thrown network
 * error, into a ResultState posted to a LiveData the UI observes. The no-argument saveOrder() must
 * be called before saveOrder(params) finishes, because it creates the lateinit LiveData that the
 * post writes to; an unset field would throw at that point. Error bodies are parsed against four
 * JSON shapes in turn, and the first message found is reported.
 */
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

class SaveOrderViewModel(
    app: Application, apiRepo: APIRepository
    ) : BaseViewModel(app, apiRepo)  {

    /**
     * Stays unset until the matching getter creates it, so every read goes through that getter's
     * isInitialized check.
     */
    private lateinit var saveOrderLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var newCarSavedLiveData: MutableLiveData<Event<ResultState>>

    fun saveOrder(params:HashMap<String, Any?>) {
        launch {
            val result = try {
                // Unchecked cast: the map is passed as is, so null values still reach the
                // repository.
                val callbackAwait = apiRepo.saveOrder(params as HashMap<String, Any>).await()
                if(callbackAwait.isSuccessful){
                   if(callbackAwait.body() is ServerResponse<*>) {
                       // A 2xx reply whose ServerResponse status is false becomes a Failure with
                       // an empty message and code 2, not the HTTP code.
                       if((callbackAwait.body() as ServerResponse<*>).status){
                           Result.Success(callbackAwait.body(), callbackAwait.code())
                       }else{
                           Result.Failure("", 2)
                       }
                   }else{
                       // Bodies of other types still count as success, but the final mapping gives
                       // them null data because the ServerResponse cast fails.
                       Result.Success(callbackAwait.body(), callbackAwait.code())
                   }
                }else{
                    // Read once into a string so that every parser below works from the same text.
                    var errorMessage:String?=callbackAwait.errorBody()?.source()?.readUtf8()
                    var moshi = Moshi.Builder().build()

                    // Default { "message": "..." }
                    var defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    var defaultError: String? = null
                    try {
                        // Only this parser swaps a missing body for "{}"; the later ones get null
                        // and end in their catch blocks, leaving their message null.
                        val response = defaultAdapter.fromJson(errorMessage ?: "{}")
                        defaultError = response?.message
                    } catch (e: Exception) {
// Ignore and continue to next case
                    }

                    var dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    var dynamicError: String? = null
                    try {
                        val response = dynamicAdapter.fromJson(errorMessage)
                        // A null parse result throws here and is swallowed below, so dynamicError
                        // stays null.
                        val errors = response!!.errors
                        val allMessages = errors.values.flatten()
                        // Example: errors {"a":["x"],"b":["y","z"]} yields "x, y, z".
                        dynamicError = allMessages.joinToString(", ")
                    } catch (e: Exception) {
                    }

                    var singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    var singleError: String? = null
                    try {
                        val response = singleAdapter.fromJson(errorMessage)
                        singleError = response!!.error
                    } catch (e: Exception) {
                    }

                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    var jsonApiError: String? = null
                    try {
                        val response = jsonApiAdapter.fromJson(errorMessage)
                        // Only the first entry's message is used; an empty list makes get(0)
                        // throw, which is caught and leaves jsonApiError null.
                        jsonApiError = response?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }

                    // The first non-null message wins, so a body matching both the default and
                    // single shapes reports the default message.
                    errorMessage = defaultError ?: dynamicError ?: singleError ?: jsonApiError ?: "Internal Server Error"

                    Result.Failure(errorMessage,callbackAwait.code())
                }
            } catch (throwable: UnknownHostException) {
                // Codes here are the app's own: 101 for an unknown host, 500 for a timeout, and
                // 204 for cancellation and ProtocolException; these specific catches come before
                // the general Exception branch.
                Result.Failure("Failed to connect to server", 101)
            } catch (throwable: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            }
            catch (throwable: CancellationException) {
                Result.Failure("", 204)
            } catch (throwable: Exception) {
                when (throwable) {
                    is ProtocolException -> {
                        Result.Failure("No data found", 204)
                    }
                    else -> {
                        Result.Failure("No data found", 500)
                    }
                }
            }
            // postValue is used so the result can be delivered from a background thread; Success
            // carries only the ServerResponse data, or null.
            saveOrderLiveData.postValue(Event(when(result){
                is Result.Success-> ResultState.Success((result.body as? ServerResponse<*>)?.data)
                is Result.Failure-> ResultState.Failure(result.errorMessage,result.code)
            }))
        }
    }

    /**
     * Creates the LiveData on first call and returns the same instance after that, so observers
     * and the post share one stream.
     */
    fun saveOrder():LiveData<Event<ResultState>>{
        if(!::saveOrderLiveData.isInitialized){
            saveOrderLiveData = MutableLiveData()
        }
        return saveOrderLiveData
    }

    /**
     * Same lazy creation as the order stream, kept in a separate field.
     */
    fun saveNewCar():LiveData<Event<ResultState>>{
        if(!::newCarSavedLiveData.isInitialized){
            newCarSavedLiveData = MutableLiveData()
        }
        return newCarSavedLiveData
    }

}
