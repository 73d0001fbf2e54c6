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
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import retrofit2.Response

class SparesViewModel : BaseViewModel() {

    private lateinit var searchCategoriesLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var skuOrdersForCarOrderLiveData: MutableLiveData<Event<ResultState>>

    fun searchPart(params: HashMap<String, Any>) {
        launch {
            val value = resultOf(getApiRepo().searchCarBasedAvailableSkus(params))
            val resultState: ResultState = when(value) {
                is Result.Failure -> ResultState.Failure(value.errorMessage, value.code)
                is Result.Success -> ResultState.Success((value.body as ServerResponse<*>).data)
            }
            searchPartLiveData.postValue(Event(resultState))
        }
    }

    fun getSearchCategoriesStatus(): LiveData<Event<ResultState>> {
        // Created on first call. searchCategories posts into this lateinit property, so this
        // getter must run before a search result arrives.
        if (!::searchCategoriesLiveData.isInitialized) {
            this.searchCategoriesLiveData = MutableLiveData()
        }
        return this.searchCategoriesLiveData
    }

    fun searchCategories(params: HashMap<String, Any>) {
        launch {
            val value = resultOf(getApiRepo().searchSpareCategories(params))
            val resultState: ResultState = when(value) {
                is Result.Failure -> ResultState.Failure(value.errorMessage, value.code)
                is Result.Success -> ResultState.Success((value.body as ServerResponse<*>).data)
            }
            // postValue can be called from any thread. If several values are posted before the
            // main thread handles them, only the last one is delivered.
            searchCategoriesLiveData.postValue(Event(resultState))
        }
    }

    fun getSkuOrdersForCarOrderStatus(): LiveData<Event<ResultState>> {
        if (!::skuOrdersForCarOrderLiveData.isInitialized) {
            this.skuOrdersForCarOrderLiveData = MutableLiveData()
        }
        return this.skuOrdersForCarOrderLiveData
    }

    // Awaits the request and maps the response, its error body or a thrown exception into a Result.
    private suspend fun <T : Any> resultOf(deferred: Deferred<Response<ServerResponse<T>>>): Result<out Any> {
        return try {
            val response = deferred.await()
            if (response.isSuccessful) {
                val body = response.body()
                when(body){
                    is ServerResponse<*> -> {
                        // An HTTP success whose status flag is false still counts as a failure,
                        // with an empty message and code 2.
                        if (body.status)
                            Result.Success(body, response.code())
                        else
                            Result.Failure("", 2)
                    }
                    else -> Result.Success(body, response.code())
                }
            } else {
                var errorBody: String? = null
                response.errorBody()?.let {
                    errorBody = it.source().readUtf8()
                }
                val adapter = Moshi.Builder().build()
                // Each error shape is parsed in its own try block, so a body that does not match
                // gives null and the next shape is tried.
                val defaultErrorResponse = try {
                    // A missing error body is parsed as "{}", which gives a null message and falls
                    // through to the next shape.
                    adapter.adapter(DefaultErrorResponse::class.java)
                            .fromJson(errorBody?:"{}")?.message
                } catch (ex: Exception) {
                    null
                }
                val dynamicErrorResponse = try {
                    // fromJson(null) or a null parse result throws here and is caught, so it
                    // becomes null.
                    with(adapter.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)!!){
                        errors.values.flatten().joinToString(", ")
                    }
                } catch (ex: Exception) {
                    null
                }
                val singleErrorResponse = try {
                    with(adapter.adapter(SingleErrorResponse::class.java).fromJson(errorBody)!!){
                        this.error
                    }
                } catch (ex: Exception) {
                    null
                }
                val jsonApiErrorResponse = try {
                    with(adapter.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)!!){
                        errorList?.get(0)?.message
                    }
                } catch (ex: Exception) {
                    null
                }

                // The first non-null message wins, in this fixed order. If none match, the generic
                // text is used.
                val errorMessage = defaultErrorResponse
                        ?: dynamicErrorResponse
                        ?: singleErrorResponse
                        ?: jsonApiErrorResponse
                        ?: "Internal Server Error"
                Result.Failure(errorMessage, response.code())
            }
        } catch (ex: UnknownHostException) {
            Result.Failure("Failed to connect to server", 101)
        } catch (ex: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (ex: CancellationException) {
            Result.Failure("", 204)
        } catch (ex: Exception) {
            // Any other exception maps to code 204 for ProtocolException and to 500 otherwise.
            when(ex){
                is ProtocolException -> {
                    Result.Failure("No data found", 204)
                }
                else -> Result.Failure("No data found", 500)
            }
        }
    }

}
