package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.response.OrderBikeListResponseModel
import cyvirel.garage.network.BaseViewModelBike
import cyvirel.garage.network.Result.Failure
import cyvirel.garage.network.Result.Success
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

class OrderBikeViewModel : BaseViewModelBike() {

   private var bikeOrderListLiveData: MutableLiveData<Event<ResultState>>? = null

    /**
     * Created on first call and the same instance is returned after that, so all callers observe
     * one stream.
     */
    fun getBikeOrderListLiveData(): LiveData<Event<ResultState>> {
        if (bikeOrderListLiveData == null) {
            bikeOrderListLiveData = MutableLiveData()
        }
        return bikeOrderListLiveData!!
    }

    private var downloadBikeBillLiveData: MutableLiveData<Event<ResultState>>? = null
    fun downloadBikeBill(orderId: String) {
        launch {
            val response = try {
                val data = apiRepo.downloadBikeBill(orderId).await()
                if (data.isSuccessful){
                    // A 2xx reply whose ServerResponse status is false still counts as a failure,
                    // reported with an empty message and code 2 rather than an HTTP code.
                    if (data.body() is ServerResponse<*>
                        && !(data.body() as ServerResponse<*>).status) Failure("", 2)
                    else Success(data.body(), data.code())
                }else{
                    // The error body is read into a string once so the same text can be tried
                    // against all four error formats below.
                    val errorBody = data.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    // Only this parse falls back to "{}" for a missing body; the other parses fail
                    // on null and fall back to null through their catch.
                    val defaultErrorMessage = try { defaultErrorAdapter.fromJson(errorBody ?: "{}")?.message } catch (e: Exception) { null }

                    val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    // Every message list is joined in one line, e.g.
                    // {"errors":{"a":["x","y"],"b":["z"]}} gives "x, y, z".
                    val dynamicErrorMessage = try { dynamicErrorAdapter.fromJson(errorBody)!!.errors.values.flatten().joinToString(", ") } catch (e: Exception) { null }

                    val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMessage = try { singleErrorAdapter.fromJson(errorBody)!!.error } catch (e: Exception) { null }

                    val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    // Only the first entry is used; an empty list throws inside the try and yields
                    // null.
                    val jsonApiErrorMessage = try { jsonApiErrorAdapter.fromJson(errorBody)?.errorList?.get(0)?.message } catch (e: Exception) { null }

                    // The first error format that yields a message wins
                    var mError = defaultErrorMessage
                    if (mError == null) mError = dynamicErrorMessage
                    if (mError == null) mError = singleErrorMessage
                    if (mError == null) mError = jsonApiErrorMessage

                    // Keeps the HTTP status code even when no format gave a message.
                    Failure(mError ?: "Internal Server Error",data.code())
                }
            } catch (e: java.net.UnknownHostException) {
                // 101 here is this class's own code for a host that cannot be resolved, not an
                // HTTP status.
                Failure("Failed to connect to server",101)
            } catch (e: SocketTimeoutException) {
               Failure("Timeout",500)
            } catch (e: CancellationException) { Failure("",204) } catch (e: Exception) {
                // Other exceptions all report "No data found"; only ProtocolException gets 204,
                // the rest get 500.
                if (e is ProtocolException) {
                   Failure("No data found",204)
                }else {
                    Failure("No data found",500)
                }
            }
            // getDownloadBikeBillStatus() must be called before this post runs, since this field
            // is only created there and the !! throws while it is still null.
            downloadBikeBillLiveData!!.postValue(Event(
                when (response) {
                    is Success<*> -> ResultState.Success(response.body as ResponseBody)
                    is Failure -> ResultState.Failure(response.errorMessage, response.code)
                }
            ))
        }

    }

    fun getDownloadBikeBillStatus(): LiveData<Event<ResultState>> {
        if (downloadBikeBillLiveData == null) {
            downloadBikeBillLiveData = MutableLiveData<Event<ResultState>>()
        }
        return downloadBikeBillLiveData!!
    }


    private var orderDetailsLiveData: MutableLiveData<Event<ResultState>>? = null
    /**
     * Maps the reply into Success or Failure by the same rules as downloadBikeBill.
     */
    fun getOrderDetails(param: HashMap<String, Any>) {
        launch {
            val response = try {
                val data = apiRepo.getOrderDetails(param).await()
                if (data.isSuccessful){
                    if (data.body() is ServerResponse<*>
                        && !(data.body() as ServerResponse<*>).status) Failure("", 2)
                    else Success(data.body(), data.code())
                }else{
                    val errorBody = data.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorMessage = try { defaultErrorAdapter.fromJson(errorBody ?: "{}")?.message } catch (e: Exception) { null }

                    val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try { dynamicErrorAdapter.fromJson(errorBody)!!.errors.values.flatten().joinToString(", ") } catch (e: Exception) { null }

                    val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMessage = try { singleErrorAdapter.fromJson(errorBody)!!.error } catch (e: Exception) { null }

                    val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorMessage = try { jsonApiErrorAdapter.fromJson(errorBody)?.errorList?.get(0)?.message } catch (e: Exception) { null }

                    // The first error format that yields a message wins
                    var mError = defaultErrorMessage
                    if (mError == null) mError = dynamicErrorMessage
                    if (mError == null) mError = singleErrorMessage
                    if (mError == null) mError = jsonApiErrorMessage

                    Failure(mError ?: "Internal Server Error",data.code())
                }
            } catch (e: java.net.UnknownHostException) {
                Failure("Failed to connect to server",101)
            } catch (e: SocketTimeoutException) {
                Failure("Timeout",500)
            } catch (e: CancellationException) { Failure("",204) } catch (e: Exception) {
                if (e is ProtocolException) {
                    Failure("No data found",204)
                }else {
                    Failure("No data found",500)
                }
            }

            // getOrderDetailsLiveData() must be called first. On success only the data field of
            // the ServerResponse is posted, not the wrapper.
            orderDetailsLiveData!!.postValue(Event(
                when (response) {
                    is Success<*> -> ResultState.Success((response.body as ServerResponse<OrderBikeListResponseModel>).data)
                    is Failure -> ResultState.Failure(response.errorMessage, response.code)
                }
            ))
        }
    }

    fun getOrderDetailsLiveData(): LiveData<Event<ResultState>> {
        if (orderDetailsLiveData == null) {
            orderDetailsLiveData = MutableLiveData<Event<ResultState>>()
        }
        return orderDetailsLiveData!!
    }




    private var updateDeliveredOrderLiveData: MutableLiveData<Event<ResultState>>? = null
  
    fun updateDeliveredOrderStatus(): LiveData<Event<ResultState>> {
        if (updateDeliveredOrderLiveData == null) {
            updateDeliveredOrderLiveData = MutableLiveData<Event<ResultState>>()
        }
        return updateDeliveredOrderLiveData!!
    }




}
