package cyvirel.garage.viewmodel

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
import okhttp3.ResponseBody

class OrderViewModel : BaseViewModel() {
    private lateinit var downloadJobCardLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Sends the job-card download request and posts either the raw ResponseBody or a failure
     * message and code.
     */
    fun downloadJobCard(params: HashMap<String, Any>) {
        launch {
            val deffered = getApiRepo().downloadJobCard(params)
            val result = try {
                val response = deffered.await()
                if(response.isSuccessful) {
                    if(response.body() is ServerResponse<*>){
                        if((response.body() as ServerResponse<*>).status){
                            Result.Success(response.body(),response.code())
                        }
                        else{
                         
                            // An HTTP success whose ServerResponse has status false is reported as
                            // a failure with code 2 and an empty message.
                            Result.Failure("", 2)
                        }
                    }
                    else {
                        Result.Success(response.body(),response.code())
                    }
                }
                else {
                    var error : String? = null
                    // The error body can only be read once, so it is read into one string and that
                    // string is reused by every parser below.
                    val jsonString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    try {
                        // Each format is tried in its own try block with the exception swallowed,
                        // so a body that doesn't match a format just leaves that variable null.
                        val errorResponse = moshi.adapter(DefaultErrorResponse::class.java).fromJson(jsonString ?: "{}")
                        error = errorResponse?.message
                    }catch (e: Exception){}
                    
                    var dynamicError : String? = null
                    try {
                        // A null parse result is turned into an exception so that dynamicError
                        // stays null.
                        val errorResponse = moshi.adapter(DynamicErrorResponse::class.java).fromJson(jsonString)?:throw NullPointerException()
                        // Every message from every key is joined, e.g.
                        // {"name":["required"],"phone":["invalid","too short"]} becomes "required,
                        // invalid, too short".
                        dynamicError = errorResponse.errors.values.flatten().joinToString(", ")
                    }catch (e: Exception){}

                    var singleError : String? = null
                    try {
                        val errorResponse = moshi.adapter(SingleErrorResponse::class.java).fromJson(jsonString)?:throw NullPointerException()
                        singleError = errorResponse.error
                    }catch (e: Exception){}
                    var jsonApiError : String? = null
                    try {
                        // Only the first entry's message is used.
                        jsonApiError = moshi.adapter(JsonApiErrorResponse::class.java).fromJson(jsonString)?.errorList?.get(0)?.message
                    }catch (e: Exception){}
                    // The first error format that yields a message wins
                    if(error == null) error = dynamicError ?: singleError ?: jsonApiError ?: "Internal Server Error"
                    Result.Failure(error, response.code())
                }
            }catch (e: UnknownHostException){
                // Network exceptions map to fixed codes: an unknown host gives 101, a timeout
                // gives 500, and cancellation gives 204 with an empty message.
                Result.Failure("Failed to connect to server", 101)
            }catch (e: SocketTimeoutException){
                Result.Failure("Timeout", 500)
            }catch (e: CancellationException){
                // This handler must stay above the generic Exception handler, or cancellation
                // would be reported as 500.
                Result.Failure("", 204)
            }catch (e: Exception){
                // A ProtocolException gives 204, and any other exception gives 500.
                if (e is ProtocolException) Result.Failure("No data found", 204)
                else Result.Failure("No data found", 500)
            }
            // postValue may be called from any thread, and Event wraps the state so that each
            // result is handled once.
            downloadJobCardLiveData.postValue(Event(when(result){
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(result.body as ResponseBody?)
            }))
        }
    }

    fun getDownloadJobCardStatus(): LiveData<Event<ResultState>> {
        // getDownloadJobCardStatus must be called before the launched request finishes, because
        // the request posts to this lateinit field and would throw if it were still uninitialized.
        if(!::downloadJobCardLiveData.isInitialized) downloadJobCardLiveData = MutableLiveData()
        return downloadJobCardLiveData
    }
    
    private lateinit var updateTaxTypeLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Sends the tax-type update request and posts the result the same way downloadJobCard does.
     */
    fun updateTaxTypeOrder(params: HashMap<String, Any>){
        launch {
            val deffered = getApiRepo().updateTaxTypeOrder(params)
            val result = try {
                val response = deffered.await()
                if(response.isSuccessful) {
                    if(response.body() is ServerResponse<*>){
                        if((response.body() as ServerResponse<*>).status){
                            Result.Success(response.body(),response.code())
                        }
                        else{
                         
                            Result.Failure("", 2)
                        }
                    }
                    else {
                        Result.Success(response.body(),response.code())
                    }
                }
                else {
                    var error : String? = null
                    val jsonString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    try {
                        val errorResponse = moshi.adapter(DefaultErrorResponse::class.java).fromJson(jsonString ?: "{}")
                        error = errorResponse?.message
                    }catch (e: Exception){}
                    
                    var dynamicError : String? = null
                    try {
                        val errorResponse = moshi.adapter(DynamicErrorResponse::class.java).fromJson(jsonString)?:throw NullPointerException()
                        dynamicError = errorResponse.errors.values.flatten().joinToString(", ")
                    }catch (e: Exception){}

                    var singleError : String? = null
                    try {
                        val errorResponse = moshi.adapter(SingleErrorResponse::class.java).fromJson(jsonString)?:throw NullPointerException()
                        singleError = errorResponse.error
                    }catch (e: Exception){}
                    var jsonApiError : String? = null
                    try {
                        jsonApiError = moshi.adapter(JsonApiErrorResponse::class.java).fromJson(jsonString)?.errorList?.get(0)?.message
                    }catch (e: Exception){}
                    // The first error format that yields a message wins
                    if(error == null) error = dynamicError ?: singleError ?: jsonApiError ?: "Internal Server Error"
                    Result.Failure(error, response.code())
                }
            }catch (e: UnknownHostException){
                Result.Failure("Failed to connect to server", 101)
            }catch (e: SocketTimeoutException){
                Result.Failure("Timeout", 500)
            }catch (e: CancellationException){
                Result.Failure("", 204)
            }catch (e: Exception){
                if (e is ProtocolException) Result.Failure("No data found", 204)
                else Result.Failure("No data found", 500)
            }
            // On success the ServerResponse body is passed on.
            updateTaxTypeLiveData.postValue(Event(when(result){
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(result.body as ServerResponse<Any>?)
            }))
        }
    }

    fun getUpdateTaxTypeStatus(): LiveData<Event<ResultState>> {
        // getUpdateTaxTypeStatus must be called before updateTaxTypeOrder's request finishes,
        // because that request posts to this lateinit field.
        if(!::updateTaxTypeLiveData.isInitialized) updateTaxTypeLiveData = MutableLiveData()
        return updateTaxTypeLiveData
    }
}
