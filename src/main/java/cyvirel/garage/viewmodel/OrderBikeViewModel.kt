/*
 * Runs the network requests behind the bike order screens and reports each outcome to the screen
 * through LiveData. Each request method calls one APIBikeRepository method, awaits the deferred
 * reply, turns it into a Result and then into a ResultState wrapped in an Event, and posts that to
 * the LiveData for that action. Every LiveData field is created only by its matching getter or
 * property, and each request method reads its field directly, so the getter must run before the
 * request posts. All methods share one failure scheme. A 2xx reply whose ServerResponse status is
 * false becomes code 2 with an empty message. A non-2xx reply takes the first message found among
 * four error-body shapes, or "Internal Server Error", together with the HTTP code. Exceptions map
 * to fixed codes 101, 500 or 204. Methods that call launch return at once, while the suspend
 * methods that do not launch post before they return.
 */
package cyvirel.garage.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import cyvirel.garage.api.APIBikeRepository
import cyvirel.garage.api.request.BikePaymentPostModel
import cyvirel.garage.api.request.SaveEstimateRequest
import cyvirel.garage.api.request.bikes.BikeSaveJobCardEstimateRequest
import cyvirel.garage.api.response.CountResponseModel
import cyvirel.garage.api.response.DashBoardResponse
import cyvirel.garage.api.response.OrderBikeListResponseModel
import cyvirel.garage.api.response.PostInventoryResponse
import cyvirel.garage.api.response.bikes.InventoryResponseModel
import cyvirel.garage.network.BaseViewModelBike
import cyvirel.garage.network.Result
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
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Holds the LiveData for the bike order screens and loads the bike order list,
 * mapping the server reply or any failure into a LiveData event.
 */
class OrderBikeViewModel(app: Application, apiRepo: APIBikeRepository) :
    BaseViewModelBike(app, apiRepo) {
    /**
     * Each lateinit LiveData field below exists only after its own status getter has run. Reading
     * one earlier, as a post from a request method would, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var getDashBoardliveData: MutableLiveData<Event<ResultState>>
    private lateinit var inventoryLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Shared by postInventory and updateInventory, so one observer receives results from both and
     * cannot tell them apart by the event alone.
     */
    private lateinit var inventorySave: MutableLiveData<Event<ResultState>>
    private lateinit var orderEstimateLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Filled by getJobCardByOrderId. Created by getOrderJobCardStatus.
     */
    private lateinit var orderJobCardLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var allPackageDetailsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var subPartDetailLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var subPartDetailInsuranceLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderLeadCountLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderInvoiceGenerateLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Receives the results of updatePaymentData and is created by updatePaymentLiveData. It is
     * separate from paymentDataLiveData, which carries the reads made by getPaymentData.
     */
    private lateinit var paymentLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderEstimateUpdateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var sendToCRLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateOrderPaymentLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var remarkUpdateLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Receives getPaymentData results and is created by getPaymentLiveData.
     */
    private lateinit var paymentDataLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var saveJobCardLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Although declared suspend, the body only starts a coroutine with launch, so the caller
     * resumes before the reply arrives. The outcome reaches observers only through
     * getBikeOrderListLiveData, which must already have been called so that the field used at the
     * end is non-null.
     */
    suspend fun getBikeOrderList(param: HashMap<String, Any>) {
        launch {
            // The repository call sits before the try, so the exception mapping below covers
            // awaiting the request but not building it.
            val call = apiRepo.getBikeOrderList(param)
            val result: Result<ServerResponse<OrderBikeListResponseModel>> =
                try {
                    // await suspends until the HTTP exchange ends. Connection and timeout problems
                    // are thrown here and handled by the catch clauses at the end of the try.
                    val response = call.await()
                    // isSuccessful covers HTTP codes 200 to 299. Any other code goes to the branch
                    // that parses the error body.
                    if (response.isSuccessful) {
                        // The safe cast gives null for a null body or a body of another type, so
                        // the when takes its else branch instead of throwing at this point.
                        when (val serverResponse = response.body() as? ServerResponse<*>) {
                            // Responses that follow the `ServerResponse<T>` schema
                            is ServerResponse<*> -> {
                                // A 2xx reply can still carry status false. That case is reported
                                // as Failure with an empty message and code 2, so a 200 reply with
                                // status false posts ResultState.Failure("", 2) rather than a
                                // success.
                                if (serverResponse.status)
                                    Result.Success(response.body() as ServerResponse<OrderBikeListResponseModel>, response.code())
                                else
                                    Result.Failure("", 2)
                            }

                            // All other (non-`ServerResponse`) bodies
                            else -> Result.Success(response.body() as ServerResponse<OrderBikeListResponseModel>, response.code())
                        }
                    } else {

                        // The error body is a stream that can be read only once, so it is read
                        // into one string that all four parses reuse. The string is null when the
                        // reply has no error body.
                        val jsonError = response.errorBody()?.source()?.readUtf8()
                        // A new Moshi instance with only its built-in adapters is built for each
                        // failed reply.
                        val moshi = Moshi.Builder().build()
                        // 1. Try to parse known format 1
                        val msg1: String? = try {
                            // Only this first parse replaces a missing body with "{}". Each parse
                            // has its own try, so a body in some other shape just gives null for
                            // that format and the chain continues.
                            moshi.adapter(DefaultErrorResponse::class.java).fromJson(jsonError ?: "{}")?.message
                        } catch (_: Exception) { null }


                        // 2. Try to parse known format 2 (dynamic errors map)
                        val msg2: String? = try {
                            // Every message list in the errors map is flattened into one
                            // comma-separated string in the map's iteration order. For example,
                            // errors {name: [a, b], phone: [c]} gives "a, b, c".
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
                            // getOrNull keeps an empty error list from throwing. Only the first
                            // entry's message is used, and an empty list gives null.
                            errorObject?.errorList?.getOrNull(0)?.message
                        } catch (_: Exception) {
                            null
                        }

                        // 5. Combine all possible backend error formats and return the first one found
                        val finalMessage = msg1 ?: msg2 ?: msg3 ?: msg4 ?: "Internal Server Error"

                        // The reply's real HTTP code is kept. A 422 reply whose body matches the
                        // default shape with message "Bad input" posts Failure("Bad input", 422),
                        // even if a later shape would also have matched.
                        Result.Failure(finalMessage, response.code())

                    }
                } catch (e: UnknownHostException) {
                    // The order of the catch clauses matters: the specific exceptions must come
                    // before the generic Exception clause, or they would never be reached. Code
                    // 101 is not an HTTP status; it is the value this class uses when the host
                    // cannot be resolved.
                    Result.Failure("Failed to connect to server", 101)
                } catch (e: SocketTimeoutException) {
                    // A timeout is reported as code 500 with the text "Timeout". By code alone it
                    // looks the same as the generic 500 fallback below, so only the message tells
                    // them apart.
                    Result.Failure("Timeout", 500)
                } catch (e: CancellationException) {
                    // On the JVM, coroutine cancellation uses this same exception type. A
                    // cancelled await is therefore caught here and posted as Failure("", 204)
                    // instead of propagating.
                    Result.Failure("", 204)
                } catch (e: Exception) {
                    // ProtocolException has no catch clause of its own, so it is picked out here
                    // and reported as 204. Every other exception thrown inside the try, including
                    // a failed cast, becomes "No data found" with code 500.
                    if (e is ProtocolException)
                        Result.Failure("No data found", 204)
                    else
                        Result.Failure("No data found", 500)
                }
            // Converts the Result into the UI-facing ResultState. A failure keeps its message and
            // code. A success exposes only the data field of the ServerResponse, so the status
            // flag and the envelope are dropped.
            val state: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(result.body?.data)
            }
            // postValue may be called from this coroutine's thread. LiveData delivers on the main
            // thread, and if several posts arrive before that thread runs, observers see only the
            // last. The !! throws if getBikeOrderListLiveData was never called.
            bikeOrderListLiveData!!.postValue(Event(state))
        }
    }

   /**
    * Nullable rather than lateinit. It stays null until getBikeOrderListLiveData creates it.
    */
   private var bikeOrderListLiveData: MutableLiveData<Event<ResultState>>? = null

    /**
     * Creates the LiveData on the first call and returns the same instance afterwards, so all
     * observers share one stream. Callers receive it only as read-only LiveData.
     */
    fun getBikeOrderListLiveData(): LiveData<Event<ResultState>> {
        if (bikeOrderListLiveData == null) {
            bikeOrderListLiveData = MutableLiveData()
        }
        return bikeOrderListLiveData!!
    }

    /**
     * Created by getDownloadBikeBillStatus. downloadBikeBill dereferences it with !!, so that
     * getter must run first.
     */
    private var downloadBikeBillLiveData: MutableLiveData<Event<ResultState>>? = null
    /**
     * Fetches the bill for orderId in a new coroutine. On success it posts the reply body cast to
     * ResponseBody rather than a parsed model, so the observer deals with the raw content itself.
     */
    fun downloadBikeBill(orderId: String) {
        launch {
            val response = try {
                // The await is inside the try here, so an exception thrown while building the call
                // is mapped to a Failure as well.
                val data = apiRepo.downloadBikeBill(orderId).await()
                if (data.isSuccessful){
                    // The envelope check applies only when the body is a ServerResponse. A body of
                    // any other type counts as a success and is passed on unchanged.
                    if (data.body() is ServerResponse<*>
                        && !(data.body() as ServerResponse<*>).status) Failure("", 2)
                    else Success(data.body(), data.code())
                }else{
                    // Read once into a string, because the error stream cannot be read a second
                    // time for the later parses.
                    val errorBody = data.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    // Only this parse replaces a missing body with "{}". Any exception, such as a
                    // body in a different shape, makes the message null.
                    val defaultErrorMessage = try { defaultErrorAdapter.fromJson(errorBody ?: "{}")?.message } catch (e: Exception) { null }

                    val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    // The !! turns a null parse result into an exception. The catch then gives
                    // null, just as it does for a shape mismatch.
                    val dynamicErrorMessage = try { dynamicErrorAdapter.fromJson(errorBody)!!.errors.values.flatten().joinToString(", ") } catch (e: Exception) { null }

                    val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMessage = try { singleErrorAdapter.fromJson(errorBody)!!.error } catch (e: Exception) { null }

                    val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    // get(0) on an empty error list throws, and the catch turns that into null.
                    val jsonApiErrorMessage = try { jsonApiErrorAdapter.fromJson(errorBody)?.errorList?.get(0)?.message } catch (e: Exception) { null }

                    // The first error format that yields a message wins
                    var mError = defaultErrorMessage
                    // Example: if only the single-error parse gives "Invalid id", the default and
                    // dynamic values are null, this line leaves mError null, and the next line
                    // sets it, so Failure("Invalid id", code) is posted.
                    if (mError == null) mError = dynamicErrorMessage
                    if (mError == null) mError = singleErrorMessage
                    if (mError == null) mError = jsonApiErrorMessage

                    Failure(mError ?: "Internal Server Error",data.code())
                }
            } catch (e: java.net.UnknownHostException) {
                // Fully qualified, but it is the same class as the imported UnknownHostException,
                // so the mapping to 101 matches the other methods.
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
            // A success is posted with the body cast to ResponseBody. A failure keeps its message
            // and its HTTP or fixed code.
            downloadBikeBillLiveData!!.postValue(Event(
                when (response) {
                    is Success<*> -> ResultState.Success(response.body as ResponseBody)
                    is Failure -> ResultState.Failure(response.errorMessage, response.code)
                }
            ))
        }

    }

    /**
     * Lazily creates the bill-download LiveData and returns the same instance on later calls. It
     * must be called before downloadBikeBill posts.
     */
    fun getDownloadBikeBillStatus(): LiveData<Event<ResultState>> {
        if (downloadBikeBillLiveData == null) {
            downloadBikeBillLiveData = MutableLiveData<Event<ResultState>>()
        }
        return downloadBikeBillLiveData!!
    }


    /**
     * Created by getOrderDetailsLiveData. getOrderDetails dereferences it with !!.
     */
    private var orderDetailsLiveData: MutableLiveData<Event<ResultState>>? = null
    /**
     * Loads one order's details using the query map in params, in a new coroutine, and posts only
     * the data field of the envelope.
     */
    fun getOrderDetails(param: HashMap<String, Any>) {
        launch {
            val response = try {
                val data = apiRepo.getOrderDetails(param).await()
                if (data.isSuccessful){
                    // A 2xx reply whose envelope status is false becomes Failure("", 2) even
                    // though the HTTP exchange succeeded.
                    if (data.body() is ServerResponse<*>
                        && !(data.body() as ServerResponse<*>).status) Failure("", 2)
                    else Success(data.body(), data.code())
                }else{
                    // Read into a string once, so the four shape parses below can share it.
                    val errorBody = data.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorMessage = try { defaultErrorAdapter.fromJson(errorBody ?: "{}")?.message } catch (e: Exception) { null }

                    val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    // The flattened lists are joined with ", ". A null parse result or a body in
                    // another shape gives null through the catch.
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

            // The success body is cast to a ServerResponse of OrderBikeListResponseModel. Type
            // arguments are erased at runtime, so only the envelope type is checked, and data is
            // posted without any further type check.
            orderDetailsLiveData!!.postValue(Event(
                when (response) {
                    is Success<*> -> ResultState.Success((response.body as ServerResponse<OrderBikeListResponseModel>).data)
                    is Failure -> ResultState.Failure(response.errorMessage, response.code)
                }
            ))
        }
    }

    /**
     * Lazily creates the order-details LiveData that getOrderDetails posts to.
     */
    fun getOrderDetailsLiveData(): LiveData<Event<ResultState>> {
        if (orderDetailsLiveData == null) {
            orderDetailsLiveData = MutableLiveData<Event<ResultState>>()
        }
        return orderDetailsLiveData!!
    }




    /**
     * Created only by updateDeliveredOrderStatus, which starts no request. updateDeliveredOrder
     * dereferences it with !!.
     */
    private var updateDeliveredOrderLiveData: MutableLiveData<Event<ResultState>>? = null
  
    /**
     * Only creates the LiveData on first use and returns it. The request itself is started by
     * updateDeliveredOrder.
     */
    fun updateDeliveredOrderStatus(): LiveData<Event<ResultState>> {
        if (updateDeliveredOrderLiveData == null) {
            updateDeliveredOrderLiveData = MutableLiveData<Event<ResultState>>()
        }
        return updateDeliveredOrderLiveData!!
    }





    //region SpecificOrderDetail


    //region updateDeliveredOrder

    fun updateDeliveredOrder(orderId: String?, params: HashMap<String, Any>) {
        // Starts a coroutine that sends params, then posts either the envelope's data or a failure
        // to updateDeliveredOrderLiveData.
        launch {
            // The deferred is created before the try, so only awaiting it is covered by the
            // exception mapping.
            val defOrderDetailInfo = apiRepo.updateDeliveredOrder(params)
            // Typed as Result<Any>, so the success and failure branches share one type. The body
            // stays untyped until the cast at the end.
            val apiResult: Result<Any> = try {
                val response = defOrderDetailInfo.await()
                if (response.isSuccessful) {
                    // Binding the body in the when lets the is-check smart-cast it, so status can
                    // be read without a cast.
                    when (val responseData = response.body()) {
                        is ServerResponse<*> -> {
                            when (responseData.status) {
                                true -> Result.Success(response.body(), response.code())
                                else -> Result.Failure("", 2)
                            }
                        }

                        else -> {
                            Result.Success(response.body(), response.code())
                        }
                    }
                } else {
                    // Read once into a string, because the error stream cannot be consumed twice.
                    val responseString = response.errorBody()?.source()?.readUtf8()
                    val moshiAdapter = Moshi.Builder().build()
                    val defaultErrorAdapter =
                        moshiAdapter.adapter(DefaultErrorResponse::class.java)
                    // The whole DefaultErrorResponse is kept here, and its message is read later,
                    // in the chain that builds failureMessage.
                    val defaultErrorResponse = try {
                        defaultErrorAdapter.fromJson(responseString ?: "{}")
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorAdapter = moshiAdapter.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        // The !! makes a null parse result throw, which the catch turns into null.
                        dynamicErrorAdapter.fromJson(responseString)!!.errors.values.flatten()
                            .joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorAdapter = moshiAdapter.adapter(SingleErrorResponse::class.java)
                    // Keeps the whole SingleErrorResponse. Its error field is read later, inside
                    // the let in the fallback chain.
                    val singleErrorResponse = try {
                        singleErrorAdapter.fromJson(responseString)!!
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorAdapter =
                        moshiAdapter.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorMessage = try {
                        jsonApiErrorAdapter.fromJson(responseString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // Despite the nested parentheses, the chain reads from left to right: default
                    // message, then the joined dynamic errors, then the single error, then the
                    // JSON:API message, then the fixed fallback.
                    val failureMessage =
                        defaultErrorResponse?.message ?: (dynamicErrorMessage
                            ?: (singleErrorResponse?.let { errorResponse ->
                                errorResponse.error
                            } ?: (jsonApiErrorMessage
                                ?: "Internal Server Error")))

                    Result.Failure(failureMessage, response.code())
                }
            } catch (exception: Exception) {
                // A single catch with a when gives the same mapping as the separate catch clauses
                // elsewhere: 101 for an unknown host, 500 for a timeout, 204 for cancellation or a
                // protocol error, and 500 for anything else. The branch order matters for the same
                // reason.
                when (exception) {
                    is UnknownHostException -> Result.Failure(
                        "Failed to connect to server",
                        101
                    )

                    is SocketTimeoutException -> Result.Failure("Timeout", 500)
                    is CancellationException -> Result.Failure("", 204)
                    else -> {
                        if (exception is ProtocolException) Result.Failure(
                            "No data found",
                            204
                        ) else Result.Failure("No data found", 500)
                    }
                }
            }
            // The success body is cast to ServerResponse to read its data. The !! throws if
            // updateDeliveredOrderStatus was never called.
            updateDeliveredOrderLiveData!!.postValue(Event(
                when (apiResult) {
                    is Result.Failure -> ResultState.Failure(
                        apiResult.errorMessage,
                        apiResult.code
                    )
                    is Result.Success<*> -> {
                        ResultState.Success(
                            (apiResult.body as ServerResponse<*>).data
                        )
                    }
                }
            ))

        }
    }
    //endregion

    //region updateRemarkOnOrderPayment

    fun updateRemarkOnOrderPayment(params: HashMap<String, Any>) {
        // Same flow as updateDeliveredOrder, but the result is posted to remarkUpdateLiveData, a
        // lateinit field created by updateRemarkUpdateLiveDataStatus.
        launch {
            // The deferred is obtained before the try, so an exception thrown while building the
            // request is not turned into a Failure.
            val defOrderDetailInfo = apiRepo.updateRemarkOnOrderPayment(params)
            val apiResult: Result<Any> = try {
                val response = defOrderDetailInfo.await()
                if (response.isSuccessful) {
                    when (val responseData = response.body()) {
                        is ServerResponse<*> -> {
                            when (responseData.status) {
                                // status true keeps the whole envelope as the success body. status
                                // false gives the empty-message Failure with code 2.
                                true -> Result.Success(response.body(), response.code())
                                else -> Result.Failure("", 2)
                            }
                        }

                        else -> {
                            Result.Success(response.body(), response.code())
                        }
                    }
                } else {
                    // Read into a string once, so the same text can feed all four parses.
                    val responseString = response.errorBody()?.source()?.readUtf8()
                    val moshiAdapter = Moshi.Builder().build()
                    val defaultErrorAdapter =
                        moshiAdapter.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorResponse = try {
                        defaultErrorAdapter.fromJson(responseString ?: "{}")
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorAdapter = moshiAdapter.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        dynamicErrorAdapter.fromJson(responseString)!!.errors.values.flatten()
                            .joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorAdapter = moshiAdapter.adapter(SingleErrorResponse::class.java)
                    val singleErrorResponse = try {
                        singleErrorAdapter.fromJson(responseString)!!
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorAdapter =
                        moshiAdapter.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorMessage = try {
                        jsonApiErrorAdapter.fromJson(responseString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // The first non-null message wins. If the body matches only the dynamic map
                    // shape with errors {amount: [Required]}, the default message is null and the
                    // result is "Required".
                    val failureMessage =
                        defaultErrorResponse?.message ?: (dynamicErrorMessage
                            ?: (singleErrorResponse?.let { errorResponse ->
                                errorResponse.error
                            } ?: (jsonApiErrorMessage
                                ?: "Internal Server Error")))

                    Result.Failure(failureMessage, response.code())
                }
            } catch (exception: Exception) {
                when (exception) {
                    is UnknownHostException -> Result.Failure(
                        "Failed to connect to server",
                        101
                    )

                    is SocketTimeoutException -> Result.Failure("Timeout", 500)
                    is CancellationException -> Result.Failure("", 204)
                    else -> {
                        if (exception is ProtocolException) Result.Failure(
                            "No data found",
                            204
                        ) else Result.Failure("No data found", 500)
                    }
                }
            }

            // Reading this lateinit field before updateRemarkUpdateLiveDataStatus has run throws
            // UninitializedPropertyAccessException, and that exception is not mapped to a Failure.
            remarkUpdateLiveData.postValue(Event(
                when (apiResult) {
                    is Result.Failure -> ResultState.Failure(
                        apiResult.errorMessage,
                        apiResult.code
                    )

                    is Result.Success<*> -> {
                        ResultState.Success(
                            (apiResult.body as ServerResponse<*>).data
                        )
                    }
                }
            ))

        }
    }

    //endregion

    //endregion
    fun updateRemarkUpdateLiveDataStatus(): LiveData<Event<ResultState>> {
        // isInitialized on the property reference checks the lateinit field without reading it, so
        // the LiveData is built once and then reused.
        if (!::remarkUpdateLiveData.isInitialized)
            remarkUpdateLiveData = MutableLiveData()
        return remarkUpdateLiveData
    }


    /**
     * Fetches the inventory for orderId in a new coroutine and posts the envelope's data to
     * inventoryLiveData, which getInventoryLiveData must already have created.
     */
    fun getInventoryDetail(orderId: String) {
        launch {
            val result = try {
                var res = apiRepo.getInventoryDetail(orderId).await()
                if (res.isSuccessful) {
                    if (res.body() is ServerResponse<*>) {
                        // The type argument in this cast is erased at runtime, so the cast
                        // confirms only the envelope type, and status is then read from it.
                        val data = res.body() as ServerResponse<InventoryResponseModel>
                        if (data.status)
                            Result.Success(res.body(), res.code())
                        else
                            Result.Failure("", 2)
                    } else {
                        Result.Success(res.body(), res.code())
                    }
                } else {

                    // Read once into a string, because the error stream cannot be read again for
                    // the later adapters.
                    val responseString = res.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Parse using DefaultErrorResponse
                    var errorMessage: String? = null
                    // Each format is parsed into its own variable. A failed parse leaves that
                    // variable null, and the elvis chain at the end picks the first non-null one.
                    val adapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        val errorResponse = adapter.fromJson(responseString ?: "{}")
                        errorMessage = errorResponse?.message
                    } catch (e: Exception) {
                        // Parsing failed for the first model
                    }

                    // Parse using DynamicErrorResponse
                    var dynamicErrorMessage: String? = null
                    val secondAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        val errorResponse = secondAdapter.fromJson(responseString)
                        // Safe calls here mean a parsed body without an errors map gives null
                        // without throwing.
                        dynamicErrorMessage = errorResponse?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        // Parsing failed for the second model
                    }

                    var singleErrorMessage: String? = null
                    val thiredAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        val errorResponse = thiredAdapter.fromJson(responseString)
                        singleErrorMessage = errorResponse?.error
                    } catch (e: Exception) {
                        // Parsing failed for the third model
                    }
                    var code: String? = null
                    val codeAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        val errorResponse = codeAdapter.fromJson(responseString)
                        // get(0) on an empty list throws, and the catch leaves the value null.
                        code = errorResponse?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        // Parsing failed for the fourth model
                    }
                    // Example: if only the JSON:API parse succeeds, with first entry "Order not
                    // found", the three earlier values are null and that message is used with the
                    // reply's HTTP code.
                    val finalErrorMessage =
                        errorMessage ?: dynamicErrorMessage ?: singleErrorMessage ?: code
                    ?: "Internal Server Error"
                    Result.Failure(finalErrorMessage, res.code())
                }
            } catch (ex: UnknownHostException) {
                // Each fixed code matches the other methods: 101 for an unknown host, 500 for a
                // timeout, 204 for cancellation.
                Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: CancellationException) {
                Result.Failure("", 204)
            } catch (ex: Exception) {
                if (ex is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // Every result that is not a Failure is read as a Success holding a ServerResponse,
            // and only its data is posted.
            inventoryLiveData.postValue(Event(if (result is Result.Failure) ResultState.Failure(result.errorMessage,result.code)
            else ResultState.Success(
                ((result as Result.Success<*>).body as ServerResponse<*>).data
            )))
        }
    }

    /**
     * Lazily creates the LiveData that getInventoryDetail posts to.
     */
    fun getInventoryLiveData(): LiveData<Event<ResultState>> {
        if (!::inventoryLiveData.isInitialized)
            inventoryLiveData = MutableLiveData()

        return inventoryLiveData
    }

    /**
     * Lazily creates inventorySave. Both postInventory and updateInventory post into it.
     */
    fun getInventorySave(): LiveData<Event<ResultState>> {
        if (!::inventorySave.isInitialized)
            inventorySave = MutableLiveData()

        return inventorySave
    }

    /**
     * Sends the RequestBody values in params in a new coroutine and posts the envelope's data to
     * inventorySave.
     */
    fun postInventory(params: HashMap<String, RequestBody>) {
        launch {
            val result = try {
                var res = apiRepo.postInventory(params).await()
                if (res.isSuccessful) {
                    if (res.body() is ServerResponse<*>) {
                        // A 2xx reply whose envelope status is false becomes Failure("", 2).
                        val data = res.body() as ServerResponse<PostInventoryResponse>
                        if (data.status)
                            Result.Success(res.body(), res.code())
                        else
                            Result.Failure("", 2)
                    } else {
                        Result.Success(res.body(), res.code())
                    }
                } else {

                    // Read into a string once, so the four parses below can share it.
                    val responseString = res.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Parse using DefaultErrorResponse
                    var errorMessage: String? = null
                    val adapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        // Only this parse replaces a missing error body with "{}".
                        val errorResponse = adapter.fromJson(responseString ?: "{}")
                        errorMessage = errorResponse?.message
                    } catch (e: Exception) {
                        // Parsing failed for the first model
                    }

                    // Parse using DynamicErrorResponse
                    var dynamicErrorMessage: String? = null
                    val secondAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        val errorResponse = secondAdapter.fromJson(responseString)
                        dynamicErrorMessage = errorResponse?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        // Parsing failed for the second model
                    }

                    var singleErrorMessage: String? = null
                    val thiredAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        val errorResponse = thiredAdapter.fromJson(responseString)
                        singleErrorMessage = errorResponse?.error
                    } catch (e: Exception) {
                        // Parsing failed for the third model
                    }
                    var code: String? = null
                    val codeAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        val errorResponse = codeAdapter.fromJson(responseString)
                        code = errorResponse?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        // Parsing failed for the fourth model
                    }
                    val finalErrorMessage =
                        errorMessage ?: dynamicErrorMessage ?: singleErrorMessage ?: code
                    ?: "Internal Server Error"
                    // The message comes from the first parse that produced one, and it is paired
                    // with the reply's HTTP code.
                    Result.Failure(finalErrorMessage, res.code())
                }
            } catch (ex: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: CancellationException) {
                Result.Failure("", 204)
            } catch (ex: Exception) {
                if (ex is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // Every result that is not a Failure is treated as a Success holding a ServerResponse,
            // and only its data is posted.
            inventorySave.postValue(Event(if (result is Result.Failure) ResultState.Failure(result.errorMessage,result.code)  else ResultState.Success(
                ((result as Result.Success<*>).body as ServerResponse<*>).data
            )))
        }
    }


    /**
     * Sends params for the inventory entry id in a new coroutine. Results go to the same
     * inventorySave LiveData that postInventory uses.
     */
    fun updateInventory(params: HashMap<String, RequestBody>, id: String?) {
        launch {
            // The deferred is created outside the try, so only awaiting it is covered by the
            // exception mapping.
            val deferred = apiRepo.updateInventory(params, id)

            val results1 = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    val body = response.body()
                    when {
                        body is ServerResponse<*> -> {
                            if ((body as ServerResponse<*>).status) {
                                // The whole envelope is kept as the success body, and its data is
                                // pulled out when the state is built.
                                Result.Success(body, response.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        }

                        else -> Result.Success(body, response.code())
                    }
                } else {
                    // Read into a string once. The error stream cannot be read again by the later
                    // adapters.
                    val rawError: String? = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultErrorResponseAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorMessage = try {
                        defaultErrorResponseAdapter.fromJson(rawError ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorResponseAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        // The !! throws when the parse gives null. The safe calls after it
                        // tolerate a missing errors map, and either case ends as null.
                        dynamicErrorResponseAdapter.fromJson(rawError)!!.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorResponseAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMessage = try {
                        singleErrorResponseAdapter.fromJson(rawError)!!.error
                    } catch (e: Exception) {
                        null
                    }

                    val errorResponseAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorResponseMessage = try {
                        errorResponseAdapter.fromJson(rawError)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // Earlier error formats take precedence over later ones
                    val errorResponseErrMsg = defaultErrorMessage
                        ?: dynamicErrorMessage
                        ?: singleErrorMessage
                        ?: errorResponseMessage
                        ?: "Internal Server Error"
                    // Combines the chosen message with the HTTP code. For a 500 reply with no
                    // parsable body, the result is Failure("Internal Server Error", 500).
                    Result.Failure(errorResponseErrMsg, response.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                // ProtocolException is matched inside the generic clause and gives 204. Every
                // other exception gives 500.
                when (e) {
                    is ProtocolException -> Result.Failure("No data found", 204)
                    else -> Result.Failure("No data found", 500)
                }
            }

            //Result parsing
            val result = when (results1) {
                is Result.Failure -> {
                    ResultState.Failure(results1.errorMessage, results1.code)
                }
                is Result.Success<*> -> {
                    // Because of the safe cast, a success body that is not a ServerResponse posts
                    // Success with null data instead of throwing.
                    ResultState.Success(((results1 as Result.Success<*>).body as? ServerResponse<*>)?.data)
                }
            }
            inventorySave.postValue(Event(result))
        }
    }

    /**
     * Runs in the caller's coroutine instead of launching one, so it returns only after the result
     * has been posted. The default empty orderId is passed to the repository as it is.
     */
    suspend fun getJobCardByOrderId(orderId: String = "") {
        // The deferred is obtained before the try, so only awaiting it is covered by the exception
        // mapping.
        val deferred = apiRepo.getJobCardByOrderId(orderId)
        val results1 = try {
            val response = deferred.await()
            if (response.isSuccessful) {
                val body = response.body()
                when {
                    body is ServerResponse<*> -> {
                        // status false on a 2xx reply gives Failure("", 2). status true keeps the
                        // whole envelope.
                        if ((body as ServerResponse<*>).status) {
                            Result.Success(body, response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    }

                    else -> Result.Success(body, response.code())
                }
            } else {
                // Read into a string once, so all four parses can use it.
                val rawError: String? = response.errorBody()?.source()?.readUtf8()
                val moshi = Moshi.Builder().build()
                val defaultErrorResponseAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                val defaultErrorMessage = try {
                    defaultErrorResponseAdapter.fromJson(rawError ?: "{}")?.message
                } catch (e: Exception) {
                    null
                }

                val dynamicErrorResponseAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                val dynamicErrorMessage = try {
                    // A null parse result hits the !! and, like a shape mismatch, is caught as
                    // null.
                    dynamicErrorResponseAdapter.fromJson(rawError)!!.errors?.values?.flatten()?.joinToString(", ")
                } catch (e: Exception) {
                    null
                }

                val singleErrorResponseAdapter = moshi.adapter(SingleErrorResponse::class.java)
                val singleErrorMessage = try {
                    singleErrorResponseAdapter.fromJson(rawError)!!.error
                } catch (e: Exception) {
                    null
                }

                val errorResponseAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                val errorResponseMessage = try {
                    errorResponseAdapter.fromJson(rawError)?.errorList?.get(0)?.message
                } catch (e: Exception) {
                    null
                }

                // Earlier error formats take precedence over later ones
                val errorResponseErrMsg = defaultErrorMessage
                    ?: dynamicErrorMessage
                    ?: singleErrorMessage
                    ?: errorResponseMessage
                    ?: "Internal Server Error"
                // Example: a 404 reply whose body matches only the single-error shape with "Not
                // found" posts Failure("Not found", 404).
                Result.Failure(errorResponseErrMsg, response.code())
            }
        } catch (e: UnknownHostException) {
            Result.Failure("Failed to connect to server", 101)
        } catch (e: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            Result.Failure("", 204)
        } catch (e: Exception) {
            when (e) {
                is ProtocolException -> Result.Failure("No data found", 204)
                else -> Result.Failure("No data found", 500)
            }
        }

        //Result parsing
        val result = when (results1) {
            is Result.Failure -> {
                ResultState.Failure(results1.errorMessage, results1.code)
            }
            is Result.Success<*> -> {
                // The safe cast gives Success(null) for a body that is not a ServerResponse.
                // Otherwise its data is posted.
                ResultState.Success(((results1 as Result.Success<*>).body as? ServerResponse<*>)?.data)
            }
        }
        // orderJobCardLiveData must already have been created by getOrderJobCardStatus, or this
        // access throws.
        orderJobCardLiveData.postValue(Event(result))
    }

    /**
     * Lazily creates the job-card LiveData that getJobCardByOrderId posts to.
     */
    fun getOrderJobCardStatus(): LiveData<Event<ResultState>> {
        if (!::orderJobCardLiveData.isInitialized) {
            orderJobCardLiveData = MutableLiveData()
        }

        return orderJobCardLiveData
    }




    // Pushes the job-card / estimate payload and posts success, a failure with a
    // server-supplied message pulled from any of the known error shapes, or one
    // of the fallback failures.
    fun saveJobCard(params: BikeSaveJobCardEstimateRequest) {
        // Unlike most methods in this class, this one posts the whole ServerResponse on success
        // rather than only its data field.
        launch {
            // The deferred is created outside the try, so only the await is mapped to failures.
            val deferred = apiRepo.saveJobCard(params)
            val resultData = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    when (response.body()) {
                        is ServerResponse<*> -> {
                            // The body is fetched again for the cast instead of being bound once.
                            // A status-false envelope becomes Failure("", 2).
                            if ((response.body() as ServerResponse<*>).status) {
                                Result.Success(response.body(), response.code())
                            } else
                                Result.Failure("", 2)
                        }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    // Read into a string once. The error stream can be consumed only a single
                    // time.
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    // dynamicMessage starts as null, and only a successful parse assigns it, so
                    // the empty catch leaves it null.
                    var dynamicMessage: String? = null
                    try {
                        dynamicMessage = moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errorBody)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                    }
                    var singleMessage: String? = null
                    try {
                        singleMessage = moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                    }
                    var jsonApiMessage: String? = null
                    try {
                        jsonApiMessage = moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }
                    // For example, if the default parse has no message but the JSON:API list holds
                    // "Card closed", the dynamic and single values are null too, and Failure("Card
                    // closed", code) is built.
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error",
                        response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                (if (e is ProtocolException) Result.Failure(
                    "No data found",
                    204
                ) else Result.Failure("No data found", 500))
            }
            // The body is cast to a nullable ServerResponse, so a null success body posts
            // Success(null). saveJobCardStatus must already have created the field.
            saveJobCardLiveData.postValue(
                Event(
                    when (resultData) {
                        is Result.Failure -> ResultState.Failure(
                            resultData.errorMessage,
                            resultData.code
                        )
                        is Result.Success<*> -> ResultState.Success(
                            resultData.body as ServerResponse<*>?
                        )
                    }
                )
            )
        }
    }

    /**
     * Lazily creates the LiveData that saveJobCard posts to.
     */
    fun saveJobCardStatus(): LiveData<Event<ResultState>> {
        if (!::saveJobCardLiveData.isInitialized)
            saveJobCardLiveData = MutableLiveData()
        return saveJobCardLiveData
    }

    // Sends the params to CR and posts success, a failure parsed from the
    // error body, or one of the fallback failures.
    fun sendToCR(params: HashMap<String, Any>) {
        // Posts the whole envelope on success, as saveJobCard does, to sendToCRLiveData, which
        // getSendToCRStatus creates.
        launch {
            val deferred = apiRepo.sendToCR(params)
            val resultData = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    when (response.body()) {
                        is ServerResponse<*> -> {
                            // A 2xx reply with status false is reported as Failure("", 2).
                            if ((response.body() as ServerResponse<*>).status) {
                                Result.Success(response.body(), response.code())
                            } else
                                Result.Failure("", 2)
                        }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    // Read into a string once, so the parses below can share the text.
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    var dynamicMessage: String? = null
                    try {
                        dynamicMessage = moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errorBody)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                    }
                    var singleMessage: String? = null
                    try {
                        singleMessage = moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                    }
                    var jsonApiMessage: String? = null
                    try {
                        jsonApiMessage = moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }
                    // The first non-null message is used in the order default, dynamic, single,
                    // JSON:API, and otherwise the fixed fallback, paired with the HTTP code.
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error",
                        response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                (if (e is ProtocolException) Result.Failure(
                    "No data found",
                    204
                ) else Result.Failure("No data found", 500))
            }
            // The field must already exist through getSendToCRStatus, or this access throws.
            sendToCRLiveData.postValue(
                Event(
                    when (resultData) {
                        is Result.Failure -> ResultState.Failure(
                            resultData.errorMessage,
                            resultData.code
                        )
                        is Result.Success<*> -> ResultState.Success(
                            resultData.body as ServerResponse<*>?
                        )
                    }
                )
            )
        }
    }

    /**
     * Lazily creates the LiveData that sendToCR posts to.
     */
    fun getSendToCRStatus(): LiveData<Event<ResultState>> {
        if (!::sendToCRLiveData.isInitialized)
            sendToCRLiveData = MutableLiveData()
        return sendToCRLiveData
    }



    /**
     * Suspends the caller until the estimate for orderId has been fetched and posted to
     * orderEstimateLiveData, which getOrderEstimateStatus must already have created.
     */
    suspend fun getOrderEstimate(orderId: String) {
        // Declared without a value. Every path through the try and the catch clauses assigns it,
        // and the compiler checks this before the when reads it.
        var result: Result<*>

        // The deferred is created outside the try, so only awaiting it is covered by the mapping
        // below.
        val deferred = apiRepo.getOrderEstimate(orderId)
        try {
            val apiResponse =
                deferred.await()

            if (apiResponse.isSuccessful) {
                val serverResponse = apiResponse.body()

                // The is-check smart-casts serverResponse, so its status can be read directly.
                if (serverResponse is ServerResponse<*>) {
                    if (serverResponse.status) {
                        result = Result.Success(apiResponse.body(), apiResponse.code())
                    } else {
                        result = Result.Failure("", 2)
                    }
                } else {
                    result = Result.Success(apiResponse.body(), apiResponse.code())
                }
            } else {
                // Read into a string once, because the error stream cannot be read again.
                val responseBody = apiResponse.errorBody()?.source()?.readUtf8()
                val moshi = Moshi.Builder().build()
                // Try each known error body format in turn
                var errorResponse: String? = null
                val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                // Unlike most methods here, each later format is parsed only while errorResponse
                // is still null, so the adapters after the first match never run.
                errorResponse = try {
                    val defaultErrorResponse = defaultAdapter.fromJson(responseBody ?: "{}")
                    defaultErrorResponse?.message
                } catch (ignored: Exception) {
                    null
                }
                val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                if (errorResponse == null) {
                    errorResponse = try {
                        // responseBody!! throws when the error body is missing, and the catch
                        // turns that into null. With no body, only the default parse, which uses
                        // "{}", can produce a message.
                        val dynamicErrorResponse = dynamicAdapter.fromJson(responseBody!!)
                        dynamicErrorResponse!!.errors.values.flatten()
                            .joinToString(", ")
                    } catch (ignored: Exception) {
                        null
                    }
                }
                val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                if (errorResponse == null) {
                    errorResponse = try {
                        val singleErrorResponse = singleAdapter.fromJson(responseBody!!)
                        // The !! makes a null parse result fall into the catch, which keeps
                        // errorResponse null for the next format.
                        singleErrorResponse!!.error
                    } catch (ignored: Exception) {
                        null
                    }
                }
                val jsonApiAdapter = moshi.adapter(
                    JsonApiErrorResponse::class.java
                )
                if (errorResponse == null) {
                    errorResponse =
                        try {
                            jsonApiAdapter.fromJson(responseBody!!)?.errorList?.get(0)?.message
                        } catch (ignored: Exception) {
                            null
                        }
                }
                // The string literal cannot throw, so this step always replaces null with the
                // fallback text, and the errorResponse!! below cannot fail.
                if(errorResponse == null){
                    errorResponse = try {
                        "Internal Server Error"
                    }catch (timeoutException: java.net.SocketTimeoutException){
                        null
                    }
                }
                result = Result.Failure(errorResponse!!, apiResponse.code())
            }
        } catch (e: UnknownHostException) {
            result = Result.Failure("Failed to connect to server", 101)
        } catch (e: SocketTimeoutException) {
            result = Result.Failure("Timeout", 500)
        } catch (e:CancellationException) {
            result = Result.Failure("", 204)
        }catch (e: Exception) {
            if (e is ProtocolException) {
                result = Result.Failure("No data found", 204)
            } else {
                result = Result.Failure("No data found", 500)
            }
        }
        // The field must already exist through getOrderEstimateStatus, or this access throws.
        orderEstimateLiveData.postValue(
            Event(when (result) {
                is Result.Success -> {
                    // The safe cast means a body that is not a ServerResponse posts Success with
                    // null data.
                    ResultState.Success((result.body as? ServerResponse<*>)?.data)
                }
                is Result.Failure -> {
                    ResultState.Failure(result.errorMessage, result.code) }
            })
        )
    }

    /**
     * Lazily creates the LiveData that getOrderEstimate posts to.
     */
    fun getOrderEstimateStatus(): LiveData<Event<ResultState>> {
        if (!::orderEstimateLiveData.isInitialized) {
            orderEstimateLiveData = MutableLiveData<Event<ResultState>>()
        }
        return orderEstimateLiveData
    }


    /**
     * Launches the same flow as getOrderEstimate for an update request. It posts the whole success
     * body, envelope included, to orderEstimateUpdateLiveData.
     */
    fun updateOrderEstimate(params: BikeSaveJobCardEstimateRequest) {
        launch {
            var result: Result<*>

            val deferred = apiRepo.updateOrderEstimate(params)
            try {
                val apiResponse =
                    deferred.await()

                if (apiResponse.isSuccessful) {
                    val serverResponse = apiResponse.body()

                    if (serverResponse is ServerResponse<*>) {
                        if (serverResponse.status) {
                            result = Result.Success(apiResponse.body(), apiResponse.code())
                        } else {
                            result = Result.Failure("", 2)
                        }
                    } else {
                        result = Result.Success(apiResponse.body(), apiResponse.code())
                    }
                } else {
                    // Read into a string once. The following parses run only while no message has
                    // been found yet.
                    val responseBody = apiResponse.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Try each known error body format in turn
                    var errorResponse: String? = null
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    errorResponse = try {
                        val defaultErrorResponse = defaultAdapter.fromJson(responseBody ?: "{}")
                        defaultErrorResponse?.message
                    } catch (ignored: Exception) {
                        null
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    if (errorResponse == null) {
                        errorResponse = try {
                            // A missing body makes responseBody!! throw, which the catch turns
                            // into null.
                            val dynamicErrorResponse = dynamicAdapter.fromJson(responseBody!!)
                            dynamicErrorResponse!!.errors.values.flatten()
                                .joinToString(", ")
                        } catch (ignored: Exception) {
                            null
                        }
                    }
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    if (errorResponse == null) {
                        errorResponse = try {
                            val singleErrorResponse = singleAdapter.fromJson(responseBody!!)
                            singleErrorResponse!!.error
                        } catch (ignored: Exception) {
                            null
                        }
                    }
                    val jsonApiAdapter = moshi.adapter(
                        JsonApiErrorResponse::class.java
                    )
                    if (errorResponse == null) {
                        errorResponse =
                            try {
                                jsonApiAdapter.fromJson(responseBody!!)?.errorList?.get(0)?.message
                            } catch (ignored: Exception) {
                                null
                            }
                    }
                    // The literal cannot throw, so errorResponse is always non-null after this
                    // step.
                    if(errorResponse == null){
                        errorResponse = try {
                            "Internal Server Error"
                        }catch (timeoutException: java.net.SocketTimeoutException){
                            null
                        }
                    }
                    result = Result.Failure(errorResponse!!, apiResponse.code())
                }
            } catch (e: UnknownHostException) {
                result = Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                result = Result.Failure("Timeout", 500)
            } catch (e:CancellationException) {
                result = Result.Failure("", 204)
            }catch (e: Exception) {
                if (e is ProtocolException) {
                    result = Result.Failure("No data found", 204)
                } else {
                    result = Result.Failure("No data found", 500)
                }
            }
            // orderEstimateUpdateStatus must already have created this field, or this access
            // throws.
            orderEstimateUpdateLiveData.postValue(
                Event(when (result) {
                    is Result.Success -> {
                        // The body is passed on unchanged, with no cast to ServerResponse, so
                        // observers receive the full envelope or null.
                        ResultState.Success(result.body)
                    }
                    is Result.Failure -> {
                        ResultState.Failure(result.errorMessage, result.code) }
                })
            )
        }

    }

    /**
     * Lazily creates the LiveData that updateOrderEstimate posts to.
     */
    fun orderEstimateUpdateStatus(): LiveData<Event<ResultState>> {
        if (!::orderEstimateUpdateLiveData.isInitialized) {
            orderEstimateUpdateLiveData = MutableLiveData<Event<ResultState>>()
        }
        return orderEstimateUpdateLiveData
    }
    


    /**
     * Sends params in a new coroutine and posts the envelope's data, or a failure, to
     * orderInvoiceGenerateLiveData.
     */
    fun generateIvoiceOrderEstimate(params: SaveEstimateRequest) {
        launch {
            val result = try {
                // run makes the awaited Response the receiver, so isSuccessful, body(), code() and
                // errorBody() below all refer to it.
                apiRepo.generateIvoiceOrderEstimate(params).await().run {
                    if (isSuccessful) {
                        if (body() is ServerResponse<*>) {
                            // body() is called again for the cast. A status-false envelope on a
                            // 2xx reply becomes Failure("", 2).
                            if ((body() as ServerResponse<*>).status)
                                Result.Success(body(), code())
                            else
                                Result.Failure("", 2)
                        }else
                            Result.Success(body(), code())
                    } else {
                        // let is called without a safe call, so it also runs when the error string
                        // is null. Only the default parse substitutes "{}" for that null.
                        errorBody()?.source()?.readUtf8().let { jsonStr ->
                            val moshi = Moshi.Builder().build()
                            //Default
                            val errorMessage1 = try {
                                moshi.adapter(DefaultErrorResponse::class.java)
                                    .fromJson(jsonStr ?: "{}")?.message
                            } catch (e: Exception) {
                                null
                            }
                            //Dynamic
                            var errorMessage2: String? = null
                            try {
                                // ?.let assigns errorMessage2 only if parsing produced an object.
                                // Any exception leaves it null through the empty catch.
                                moshi.adapter(DynamicErrorResponse::class.java).fromJson(jsonStr)?.let {
                                    errorMessage2 = it.errors?.values?.flatten()?.joinToString(", ")
                                }
                            } catch (e: Exception) {
                            }
                            ///Single
                            var errorMessage3: String? = null
                            try {
                                moshi.adapter(SingleErrorResponse::class.java).fromJson(jsonStr)?.let {
                                    errorMessage3 = it.error
                                }
                            } catch (e: Exception) {
                            }
                            //Json
                            var errorMessage4: String? = null
                            try {
                                moshi.adapter(JsonApiErrorResponse::class.java).fromJson(jsonStr)?.let {
                                    // get(0) on an empty list throws inside the try, which leaves
                                    // errorMessage4 null.
                                    errorMessage4 = it.errorList?.get(0)?.message
                                }
                            } catch (e: Exception) {
                            }

                            // First parsed error format wins
                            val logicalErrorMsg =
                                errorMessage1 ?: errorMessage2
                                ?: errorMessage3 ?: errorMessage4 ?: "Internal Server Error"
                            // The chosen message is paired with code() from the run receiver,
                            // which is the HTTP status of the failed reply.
                            Result.Failure(logicalErrorMsg, code())
                        }
                    }
                }
            }catch (e: UnknownHostException) {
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
            // The safe cast means a success body that is not a ServerResponse posts Success(null).
            // orderInvoiceGenerateStatus must already have created the field.
            orderInvoiceGenerateLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
                    }
                )
            )
        }
    }


    /**
     * Lazily creates the LiveData that generateIvoiceOrderEstimate posts to.
     */
    fun orderInvoiceGenerateStatus(): LiveData<Event<ResultState>> {
        if (!::orderInvoiceGenerateLiveData.isInitialized)
            orderInvoiceGenerateLiveData = MutableLiveData()

        return orderInvoiceGenerateLiveData
    }

    /**
     * Suspends the caller until the payment data for ordrID has been fetched and posted to
     * paymentDataLiveData, which getPaymentLiveData creates.
     */
    suspend fun getPaymentData(ordrID: String) {
        val result = try {
            // The await sits inside the try, so exceptions from both building and awaiting the
            // call go through the mapping below.
            apiRepo.getPaymentData(ordrID).await().run {
                if (isSuccessful) {
                    if (body() is ServerResponse<*>) {
                        if ((body() as ServerResponse<*>).status)
                            Result.Success(body(), code())
                        else
                            Result.Failure("", 2)
                    }else
                        Result.Success(body(), code())
                } else {
                    // let runs for a null string too. Each of the four parses then tries the same
                    // text in turn.
                    errorBody()?.source()?.readUtf8().let { jsonStr ->
                        val moshi = Moshi.Builder().build()
                        //Default
                        val errorMessage1 = try {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(jsonStr ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }
                        //Dynamic
                        var errorMessage2: String? = null
                        try {
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(jsonStr)?.let {
                                // Safe calls let a body without an errors map give null without
                                // throwing.
                                errorMessage2 = it.errors?.values?.flatten()?.joinToString(", ")
                            }
                        } catch (e: Exception) {
                        }
                        ///Single
                        var errorMessage3: String? = null
                        try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(jsonStr)?.let {
                                errorMessage3 = it.error
                            }
                        } catch (e: Exception) {
                        }
                        //Json
                        var errorMessage4: String? = null
                        try {
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(jsonStr)?.let {
                                errorMessage4 = it.errorList?.get(0)?.message
                            }
                        } catch (e: Exception) {
                        }

                        // First parsed error format wins
                        val logicalErrorMsg =
                            errorMessage1 ?: errorMessage2
                            ?: errorMessage3 ?: errorMessage4 ?: "Internal Server Error"
                        // Example: with only errorMessage3 set to "Payment pending", the elvis
                        // chain gives "Payment pending" together with the HTTP code.
                        Result.Failure(logicalErrorMsg, code())
                    }
                }
            }
        }catch (e: UnknownHostException) {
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
        // paymentDataLiveData must already exist through getPaymentLiveData, or this access
        // throws.
        paymentDataLiveData.postValue(
            Event(
                when (result) {
                    is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    is Result.Success -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
                }
            )
        )
    }


    /**
     * Returns paymentDataLiveData, which is filled by getPaymentData. The results of
     * updatePaymentData go to a different field, returned by updatePaymentLiveData.
     */
    fun getPaymentLiveData(): LiveData<Event<ResultState>> {
        if (!::paymentDataLiveData.isInitialized)
            paymentDataLiveData = MutableLiveData()

        return paymentDataLiveData
    }

    fun updateOrderPaymentStatus(): LiveData<Event<ResultState>> {
        if (!::updateOrderPaymentLiveData.isInitialized)
            updateOrderPaymentLiveData = MutableLiveData()

        return updateOrderPaymentLiveData
    }


    /**
     * Backing field for markOrderCompleteLiveData. It is created on the first read of that
     * property.
     */
    private lateinit var _markOrderCompleteLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Every read of this property runs the getter, which creates the MutableLiveData once and
     * returns it typed as read-only LiveData.
     */
    val markOrderCompleteLiveData: LiveData<Event<ResultState>> get() {
        if (!::_markOrderCompleteLiveData.isInitialized) _markOrderCompleteLiveData = MutableLiveData()
        return _markOrderCompleteLiveData
    }
    /**
     * Sends params in a new coroutine and, on success, posts the whole reply body rather than only
     * its data field.
     */
    fun markOrderComplete(params: HashMap<String, Any>) {
        launch {
            // The deferred is created outside the try, so only the await is covered by the
            // exception mapping.
            val deferred = apiRepo.markOrderComplete(params)
            var response = try {
                val result = deferred.await()
                when {
                    result.isSuccessful -> {
                        val responseData = result.body()
                        if (responseData is ServerResponse<*>) {
                            // A 2xx reply with envelope status false becomes Failure("", 2).
                            // Otherwise the whole envelope is kept.
                            if (responseData.status) Result.Success(result.body(), result.code()) else Result.Failure("", 2)
                        } else {
                            Result.Success(result.body(), result.code())
                        }
                    }

                    else -> {
                        // Read into a string once, so all four single-line parses share it.
                        val errorResponse = result.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()

                        // 1. Try parsing each known error shape
                        val defaultError = try { moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorResponse ?: "{}")?.message } catch(e: Exception) { null }
                        val dynamicError = try {
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorResponse)?.errors?.values?.flatten()?.joinToString(", ")
                        } catch(e: Exception) { null }
                        val singleError = try { moshi.adapter(SingleErrorResponse::class.java).fromJson(errorResponse)?.error } catch(e: Exception) { null }
                        val jsonApiError = try { moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorResponse)?.errorList?.get(0)?.message } catch(e: Exception) { null }

                        // 2. Take the first message found, in the order above
                        var finalErrorMessage = defaultError
                        if (finalErrorMessage == null) finalErrorMessage = dynamicError
                        if (finalErrorMessage == null) finalErrorMessage = singleError
                        if (finalErrorMessage == null) finalErrorMessage = jsonApiError

                        // 3. Fall back to a generic message
                        finalErrorMessage = finalErrorMessage ?: "Internal Server Error"

                        // Example: a 400 reply whose body matches only the dynamic shape, with
                        // errors {status: [Invalid]}, posts Failure("Invalid", 400).
                        Result.Failure(finalErrorMessage, result.code())
                    }
                }

            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                when (e) {
                    is ProtocolException -> Result.Failure("No data found", 204)
                    else -> Result.Failure("No data found", 500)
                }
            }
            // markOrderCompleteLiveData must already have been read once so that this backing
            // field exists, or this access throws.
            _markOrderCompleteLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Success -> ResultState.Success(response.body)
                        is Result.Failure -> ResultState.Failure(response.errorMessage, response.code)
                    })
            )
        }
    }

    /**
     * Lazily creates the LiveData that updatePaymentData posts to.
     */
    fun updatePaymentLiveData(): LiveData<Event<ResultState>> {
        if (!::paymentLiveData.isInitialized) paymentLiveData = MutableLiveData()
        return paymentLiveData
    }
    /**
     * Sends the payment model in a new coroutine and posts the whole reply body on success to
     * paymentLiveData.
     */
    fun updatePaymentData(params: BikePaymentPostModel) {
        launch {
            val deferred = apiRepo.updatePaymentData(params)
            var response = try {
                val result = deferred.await()
                when {
                    result.isSuccessful -> {
                        val responseData = result.body()
                        if (responseData is ServerResponse<*>) {
                            // status false on a 2xx reply gives Failure("", 2).
                            if (responseData.status)
                                Result.Success(result.body(), result.code())
                            else
                                Result.Failure("", 2)
                        } else {
                            Result.Success(result.body(), result.code())
                        }
                    }

                    else -> {
                        // Read into a string once, because the error stream can be consumed only
                        // once.
                        val errorResponse = result.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()

                        // 1. Try parsing each known error shape
                        val defaultError = try { moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorResponse ?: "{}")?.message } catch(e: Exception) { null }
                        val dynamicError = try {
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorResponse)?.errors?.values?.flatten()?.joinToString(", ")
                        } catch(e: Exception) { null }
                        val singleError = try { moshi.adapter(SingleErrorResponse::class.java).fromJson(errorResponse)?.error } catch(e: Exception) { null }
                        val jsonApiError = try { moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorResponse)?.errorList?.get(0)?.message } catch(e: Exception) { null }

                        // 2. Take the first message found, in the order above
                        var finalErrorMessage = defaultError
                        if (finalErrorMessage == null) finalErrorMessage = dynamicError
                        if (finalErrorMessage == null) finalErrorMessage = singleError
                        if (finalErrorMessage == null) finalErrorMessage = jsonApiError

                        // 3. Fall back to a generic message
                        finalErrorMessage = finalErrorMessage ?: "Internal Server Error"

                        // The message follows the order default, dynamic, single, JSON:API, and
                        // otherwise "Internal Server Error", paired with the HTTP code.
                        Result.Failure(finalErrorMessage, result.code())
                    }
                }

            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                // ProtocolException is reported as 204, and every other exception as 500, both
                // with "No data found".
                when (e) {
                    is ProtocolException -> {
                        Result.Failure("No data found", 204)
                    }
                    else -> {
                        Result.Failure("No data found", 500)
                    }
                }
            }
            // updatePaymentLiveData must already have created this field, or this access throws.
            paymentLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Success -> ResultState.Success(response.body)
                        is Result.Failure -> ResultState.Failure(response.errorMessage, response.code)
                    })
            )
        }
    }

    /**
     * Backing field for packageDetailsLiveData. It exists only after that property has been read
     * once.
     */
    private lateinit var _packageDetailsLiveData: MutableLiveData<Event<ResultState>>
    /**
     * The getter creates the MutableLiveData on the first read and returns the same instance
     * afterwards.
     */
    val packageDetailsLiveData: LiveData<Event<ResultState>> get() {
        if (!::_packageDetailsLiveData.isInitialized) _packageDetailsLiveData = MutableLiveData()
        return _packageDetailsLiveData
    }

    /**
     * The three ids may be null, and they are passed to the repository unchanged. The result goes
     * to the package-details LiveData.
     */
    fun getPackageDetails(locationId: String?, bikeId: String?, serviceId: String?){
        launch {

            // 1. Call the api through coroutines
            val deferred = apiRepo.getPackageDetails(locationId,bikeId,serviceId)
            val response =
                try {
                    val res = deferred.await()
                    // 2. Check response is success
                    if (res.isSuccessful) {
                        // 3. Check response has data encapsulated in response
                        if (res.body() is ServerResponse<*>) {
                            // The explicit type is redundant after the is-check, but it makes
                            // status readable without a further cast.
                            val serverResponse: ServerResponse<*> = res.body() as ServerResponse<*>
                            //4. Status true will mean it returns success result
                            if (serverResponse.status)
                                Result.Success(res.body(), res.code())
                            else
                                Result.Failure("", 2)
                        } else
                            Result.Success(res.body(), res.code())
                    } else {
                        // Read into a string once, so the same text feeds every adapter below.
                        val errorBody = res.errorBody()?.source()?.readUtf8()
                        // A var that is overwritten step by step as the formats are tried.
                        var errorMessage: String? = null

                        val moshi = Moshi.Builder().build()

                        val defaultErrorAdapter =
                            moshi.adapter(DefaultErrorResponse::class.java)
                        try {
                            errorMessage = defaultErrorAdapter.fromJson(errorBody ?: "{}")?.message
                        } catch (e: Exception) {
                        }

                        val dynamicErrorAdapter =
                            moshi.adapter(DynamicErrorResponse::class.java)
                        var dynamicErrorMessage: String? = null
                        try {
                            val errorObj = dynamicErrorAdapter.fromJson(errorBody)
                            // The !! turns a null parse into an exception, which the empty catch
                            // swallows, leaving the dynamic message null.
                            dynamicErrorMessage = errorObj!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                        }

                        val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                        var singleErrorMessage: String? = null
                        try {
                            singleErrorMessage = singleErrorAdapter.fromJson(errorBody)!!.error
                        } catch (e: Exception) {
                        }

                        val errorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                        var jsonApiErrorMessage: String? = null
                        try {
                            jsonApiErrorMessage =
                                errorAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                        }

                        // Each line keeps the current message if one is set, and otherwise takes
                        // the next format's value. After the fallback line the message cannot be
                        // null, so the !! below cannot fail.
                        errorMessage = errorMessage ?: dynamicErrorMessage
                        errorMessage = errorMessage ?: singleErrorMessage
                        errorMessage = errorMessage ?: jsonApiErrorMessage
                        errorMessage = errorMessage ?: "Internal Server Error"

                        Result.Failure(errorMessage!!, res.code())
                    }
                } catch (e: UnknownHostException) {
                    Result.Failure("Failed to connect to server", 101)
                } catch (e: java.net.SocketTimeoutException) {
                    Result.Failure("Timeout", 500)
                } catch (e: CancellationException) {
                    Result.Failure("", 204) // CancellationExceptionHandling
                } catch (e: Exception) {
                    if (e is ProtocolException)// A protocol exception is reported as an empty 204 response
                    {
                        Result.Failure("No data found", 204)
                    } else
                        Result.Failure("No data found", 500)
                }

            // The safe cast means a success body that is not a ServerResponse posts Success(null).
            // packageDetailsLiveData must already have been read once.
            _packageDetailsLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Failure -> ResultState.Failure(
                            response.errorMessage,
                            response.code
                        )
                        is Result.Success ->
                            ResultState.Success((response.body as? ServerResponse<*>)?.data)
                    }
                )
            )
        }
    }

    /**
     * Lazily creates the LiveData that getAllPackageDetails posts to.
     */
    fun getAllPackageDetailsStatus(): LiveData<Event<ResultState>> {
        if (!::allPackageDetailsLiveData.isInitialized)
            allPackageDetailsLiveData = MutableLiveData()
        return allPackageDetailsLiveData
    }

    /**
     * Both ids default to empty strings. An explicit null is also accepted and passed to the
     * repository as it is.
     */
    fun getAllPackageDetails(locationId:String?="",bikeId:String?=""){
        launch {

            // 1. Call the api through coroutines
            val deferred = apiRepo.getAllPackageDetails(locationId,bikeId)
            val response =
                try {
                    val res = deferred.await()
                    // 2. Check response is success
                    if (res.isSuccessful) {
                        // 3. Check response has data encapsulated in response
                        if (res.body() is ServerResponse<*>) {
                            val serverResponse: ServerResponse<*> = res.body() as ServerResponse<*>
                            //4. Status true will mean it returns success result
                            if (serverResponse.status)
                                Result.Success(res.body(), res.code())
                            else
                                Result.Failure("", 2)
                        } else
                            Result.Success(res.body(), res.code())
                    } else {
                        val errorBody = res.errorBody()?.source()?.readUtf8()
                        // A var that the fallback steps below fill from the first format that
                        // produced a message.
                        var errorMessage: String? = null

                        val moshi = Moshi.Builder().build()

                        val defaultErrorAdapter =
                            moshi.adapter(DefaultErrorResponse::class.java)
                        try {
                            errorMessage = defaultErrorAdapter.fromJson(errorBody ?: "{}")?.message
                        } catch (e: Exception) {
                        }

                        val dynamicErrorAdapter =
                            moshi.adapter(DynamicErrorResponse::class.java)
                        var dynamicErrorMessage: String? = null
                        try {
                            val errorObj = dynamicErrorAdapter.fromJson(errorBody)
                            // A null parse result hits the !! and ends up as null through the
                            // empty catch.
                            dynamicErrorMessage = errorObj!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                        }

                        val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                        var singleErrorMessage: String? = null
                        try {
                            singleErrorMessage = singleErrorAdapter.fromJson(errorBody)!!.error
                        } catch (e: Exception) {
                        }

                        val errorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                        var jsonApiErrorMessage: String? = null
                        try {
                            jsonApiErrorMessage =
                                errorAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                        }

                        // Example: with no default message and a single error "No package", this
                        // line keeps null and the next one sets "No package".
                        errorMessage = errorMessage ?: dynamicErrorMessage
                        errorMessage = errorMessage ?: singleErrorMessage
                        errorMessage = errorMessage ?: jsonApiErrorMessage
                        errorMessage = errorMessage ?: "Internal Server Error"

                        Result.Failure(errorMessage!!, res.code())
                    }
                } catch (e: UnknownHostException) {
                    Result.Failure("Failed to connect to server", 101)
                } catch (e: java.net.SocketTimeoutException) {
                    Result.Failure("Timeout", 500)
                } catch (e: CancellationException) {
                    Result.Failure("", 204) // CancellationExceptionHandling
                } catch (e: Exception) {
                    if (e is ProtocolException)// A protocol exception is reported as an empty 204 response
                    {
                        Result.Failure("No data found", 204)
                    } else
                        Result.Failure("No data found", 500)
                }

            // getAllPackageDetailsStatus must already have created this field. A success posts
            // only the envelope's data.
            allPackageDetailsLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Failure -> ResultState.Failure(
                            response.errorMessage,
                            response.code
                        )
                        is Result.Success ->
                            ResultState.Success((response.body as? ServerResponse<*>)?.data)
                    }
                )
            )
        }
    }

    /**
     * Lazily creates the LiveData that getSubPartDetail posts to.
     */
    fun getSubPartDetailStatus(): LiveData<Event<ResultState>> {
            if (!::subPartDetailLiveData.isInitialized)
                subPartDetailLiveData = MutableLiveData()
            return subPartDetailLiveData
        }



    /**
     * Sends params to the part-detail endpoint in a new coroutine and posts the data field to
     * subPartDetailLiveData.
     */
    fun getSubPartDetail(params:HashMap<String,Any>){
        launch{
            val partDetail = apiRepo.getPartDetail(params)
            val resp=try {
                    val response = partDetail.await()
                    if (response.isSuccessful) {
                        val target = response.body()
                        // The smart cast on target lets status be read directly. A status-false
                        // envelope becomes Failure("", 2).
                        if (target is ServerResponse<*>){
                            if (target.status){
                                Result.Success(response.body(),response.code())
                            }else{
                                Result.Failure("",2)
                            }
                        }else{
                            Result.Success(response.body(),response.code())
                        }
                    }
                    else{
                        val bodyErr=response.errorBody()
                        // Read into a string once, so all four adapters parse the same text.
                        val str=bodyErr?.source()?.readUtf8()
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                        val adapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                        val adapter3 = moshi.adapter(SingleErrorResponse::class.java)
                        val adapter4 = moshi.adapter(JsonApiErrorResponse::class.java)

                        val defaultErrorResponse = try {
                            // str.let { it ?: "{}" } has the same effect as str ?: "{}": only this
                            // parse gets an empty JSON object when the body is missing.
                            adapter.fromJson(str.let { it ?: "{}" })
                        }catch (e:Exception){
                            null
                        }
                        val dynamicErrorResponse=try {
                            // The !! makes a null parse result throw, and the catch turns it into
                            // null.
                            adapter2.fromJson(str)!!
                        }catch (e:Exception){
                            null
                        }
                        val singleErrorResponse=try {
                            adapter3.fromJson(str)!!
                        }catch (e:Exception){
                            null
                        }
                        val jsonApiMessage=try {
                            adapter4.fromJson(str)?.errorList?.get(0)?.message
                        }catch (e:Exception){
                            null
                        }

                        // Prefer the default message, then the dynamic errors, then the single error, then the JSON:API error
                        var error = defaultErrorResponse?.message
                        // The if-chain below carries the highest-priority non-null message
                        // forward. If only the dynamic text d is set, error2 stays d, then error3
                        // and error4 become d. If the default message m is set, it overwrites all
                        // later ones. error4 therefore ends as the first non-null of default,
                        // dynamic, single and JSON:API.
                        var error2 =
                            dynamicErrorResponse?.errors?.values?.flatten()?.joinToString(", ")
                        var error3 = singleErrorResponse?.error
                        var error4 = jsonApiMessage
                        if (error != null)
                            error2 = error
                        if (error2 != null)
                            error3 = error2
                        if (error3 != null)
                            error4 = error3
                        var err =error4?:"Internal Server Error"
                        // The chosen message, or the fallback when all four are null, is paired
                        // with the HTTP code.
                        Result.Failure(err, response.code())
                    }
                }catch (e:UnknownHostException){
                    Result.Failure("Failed to connect to server",101)
                }catch(e:SocketTimeoutException){
                    Result.Failure("Timeout",500)
                }catch (e:CancellationException){
                    Result.Failure("",204)
                } catch (e:Exception){
                    if (e is ProtocolException){
                        Result.Failure("No data found",204)
                    }else{
                        Result.Failure("No data found",500)
                    }
                }

            // data is read from the success body without a cast, which relies on the repository's
            // reply type already being a ServerResponse. A null body posts Success(null).
            subPartDetailLiveData.postValue(
                Event(when(resp) {
                    is Result.Failure -> ResultState.Failure(resp.errorMessage, resp.code)
                    is Result.Success -> ResultState.Success(resp.body?.data)
                })

            )
        }
    }
    /**
     * Lazily creates the LiveData that getSubPartDetailInsurance posts to.
     */
    fun getSubPartDetailInsuranceStatus() : LiveData<Event<ResultState>> {
        if (!::subPartDetailInsuranceLiveData.isInitialized) {
            subPartDetailInsuranceLiveData = MutableLiveData()
        }
        return subPartDetailInsuranceLiveData
    }
    /**
     * Same flow as getSubPartDetail, but it calls the insurance part-detail endpoint and posts to
     * subPartDetailInsuranceLiveData.
     */
    fun getSubPartDetailInsurance(params:HashMap<String,Any>){
        launch{
            val partDetailInsurance = apiRepo.getPartDetailInsurance(params)
            val resp=try {
                    val response = partDetailInsurance.await()
                    if (response.isSuccessful) {
                        val target = response.body()
                        if (target is ServerResponse<*>){
                            if (target.status){
                                Result.Success(response.body(),response.code())
                            }else{
                                Result.Failure("",2)
                            }
                        }else{
                            Result.Success(response.body(),response.code())
                        }
                    }
                    else{
                        val bodyErr=response.errorBody()
                        // Read into a string once, so the four adapters below parse the same text.
                        val str=bodyErr?.source()?.readUtf8()
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                        val adapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                        val adapter3 = moshi.adapter(SingleErrorResponse::class.java)
                        val adapter4 = moshi.adapter(JsonApiErrorResponse::class.java)

                        val defaultErrorResponse = try {
                            adapter.fromJson(str.let { it ?: "{}" })
                        }catch (e:Exception){
                            null
                        }
                        val dynamicErrorResponse=try {
                            adapter2.fromJson(str)!!
                        }catch (e:Exception){
                            null
                        }
                        val singleErrorResponse=try {
                            adapter3.fromJson(str)!!
                        }catch (e:Exception){
                            null
                        }
                        val jsonApiMessage=try {
                            adapter4.fromJson(str)?.errorList?.get(0)?.message
                        }catch (e:Exception){
                            null
                        }

                        // Prefer the default message, then the dynamic errors, then the single error, then the JSON:API error
                        var error = defaultErrorResponse?.message
                        // The if-chain that follows works as in getSubPartDetail: error4 ends as
                        // the first non-null message in the order default, dynamic, single,
                        // JSON:API.
                        var error2 =
                            dynamicErrorResponse?.errors?.values?.flatten()?.joinToString(", ")
                        var error3 = singleErrorResponse?.error
                        var error4 = jsonApiMessage
                        if (error != null)
                            error2 = error
                        if (error2 != null)
                            error3 = error2
                        if (error3 != null)
                            error4 = error3
                        var err =error4?:"Internal Server Error"
                        Result.Failure(err, response.code())
                    }
                }catch (e:UnknownHostException){
                    Result.Failure("Failed to connect to server",101)
                }catch(e:SocketTimeoutException){
                    Result.Failure("Timeout",500)
                }catch (e:CancellationException){
                    Result.Failure("",204)
                } catch (e:Exception){
                    if (e is ProtocolException){
                        Result.Failure("No data found",204)
                    }else{
                        Result.Failure("No data found",500)
                    }
                }

            // getSubPartDetailInsuranceStatus must first have created this lateinit field. Reading
            // it beforehand throws, whatever call follows the read.
            subPartDetailInsuranceLiveData?.postValue(
                Event(when(resp) {
                    is Result.Failure -> ResultState.Failure(resp.errorMessage, resp.code)
                    is Result.Success -> ResultState.Success(resp.body?.data)
                })

            )
        }
    }
    /**
     * Lazily creates the LiveData that getDashBoard posts to.
     */
    fun dashBoardStatus():LiveData<Event<ResultState>>{
        if (!::getDashBoardliveData.isInitialized){
            getDashBoardliveData=MutableLiveData()
        }
        return getDashBoardliveData
    }


    /**
     * Suspends the caller until the dashboard for param has been fetched and posted.
     * dashBoardStatus must already have been called.
     */
    suspend fun getDashBoard(param: HashMap<String, Any>) {

        // The deferred is created outside the try, so only awaiting it is covered by the exception
        // mapping.
        val dashBoard = apiRepo.getDashBoard(
            param
        )

        val result = try {

            val response = dashBoard.await()

            if (response.isSuccessful) {
                // The nested if without braces pairs each else with the nearest if. A
                // ServerResponse with status false becomes Failure("", 2), and a body of any other
                // type counts as a success.
                if (response.body() is ServerResponse<*>)
                    if ((response.body() as ServerResponse<*>).status)
                        Result.Success(
                            response.body(),
                            response.code()
                        ) else Result.Failure("", 2)
                else
                    Result.Success(
                        response.body(),
                        response.code()
                    )
            } else {
                // Read into a string once, because the error stream cannot be read again.
                val errorString = response.errorBody()?.source()?.readUtf8()

                val moshi: Moshi = Moshi.Builder().build()

                // Try each known error body format in turn
                val defaultErrorJsonAdapter: JsonAdapter<DefaultErrorResponse> =
                    moshi.adapter(DefaultErrorResponse::class.java)

                // Only this parse replaces a missing body with "{}". A mismatch gives null through
                // the catch.
                val error1 = try {
                    defaultErrorJsonAdapter.fromJson(
                        errorString ?: "{}"
                    )?.message
                } catch (ae: Exception) {
                    null
                }

                val dynamicErrorJsonAdapter: JsonAdapter<DynamicErrorResponse> =
                    moshi.adapter(DynamicErrorResponse::class.java)

                val error2 = try {
                    // A null parse result hits the !! and is caught as null. Otherwise every
                    // listed message is joined with ", ".
                    dynamicErrorJsonAdapter.fromJson(errorString)!!.errors.values.flatten()
                        .joinToString(", ")
                } catch (ae: Exception) {
                    null
                }


                val singleErrorJsonAdapter: JsonAdapter<SingleErrorResponse> =
                    moshi.adapter(SingleErrorResponse::class.java)

                val error3 = try {
                    singleErrorJsonAdapter.fromJson(errorString)!!.error
                } catch (ae: Exception) {
                    null
                }

                val errorJsonAdapter: JsonAdapter<JsonApiErrorResponse> =
                    moshi.adapter(JsonApiErrorResponse::class.java)

                val error4 = try {
                    errorJsonAdapter.fromJson(errorString)?.errorList?.get(0)?.message
                } catch (ae: Exception) {
                    null
                }

                // The when returns the first non-null message. If error1 is null and error2 is "a,
                // b", the result is "a, b" even when error3 is also set.
                val err = when {
                    error1 != null -> error1
                    error2 != null -> error2
                    error3 != null -> error3
                    error4 != null -> error4
                    else -> "Internal Server Error"
                }

                Result.Failure(
                    err,
                    response.code()
                )
            }

        } catch (e: UnknownHostException) {
            Result.Failure(
                "Failed to connect to server",
                101
            )
        } catch (e: SocketTimeoutException) {
            Result.Failure(
                "Timeout",
                500
            )
        } catch (e: CancellationException) {
            Result.Failure(
                "",
                204
            )
        } catch (e: Exception) {
            // ProtocolException is reported as 204, and every other exception as 500, both with
            // "No data found".
            if (e is ProtocolException)
                Result.Failure(
                    "No data found",
                    204
                )
            else
                Result.Failure(
                    "No data found",
                    500
                )
        }

        // The safe cast gives Success(null) for a body that is not a ServerResponse. Otherwise its
        // data is posted.
        getDashBoardliveData.postValue(
            Event(
                when (result) {
                    is Result.Failure -> (ResultState.Failure(
                        result.errorMessage,
                        result.code
                    ))
                    is Result.Success -> (
                            ResultState.Success(
                                (result.body as? ServerResponse<*>)?.data
                            )
                            )
                }
            )
        )
    }

    /**
     * Lazily creates the LiveData that getOrderLeadCount posts to.
     */
    fun getOrderLeadCountLiveData(): LiveData<Event<ResultState>> {
        if (!::orderLeadCountLiveData.isInitialized)
            orderLeadCountLiveData = MutableLiveData()
        return orderLeadCountLiveData
    }

    /**
     * Suspends the caller until the lead count for param has been fetched and posted. It follows
     * the same steps as getDashBoard, but calls the order-count endpoint.
     */
    suspend fun getOrderLeadCount(param: HashMap<String, Any>) {

        // Created outside the try, so only the await is covered by the exception mapping.
        val orderCount = apiRepo.getOrderCount(
             param
        )

        val result = try {

            val response = orderCount.await()

            if (response.isSuccessful) {
                // A status-false envelope on a 2xx reply becomes Failure("", 2). A body of any
                // other type is a success.
                if (response.body() is ServerResponse<*>)
                    if ((response.body() as ServerResponse<*>).status)
                        Result.Success(
                            response.body(),
                            response.code()
                        ) else Result.Failure("", 2)
                else
                    Result.Success(
                        response.body(),
                        response.code()
                    )
            } else {
                // Read into a string once, so all four adapters parse the same text.
                val errorString = response.errorBody()?.source()?.readUtf8()

                val moshi: Moshi = Moshi.Builder().build()

                // Try each known error body format in turn
                val defaultErrorJsonAdapter: JsonAdapter<DefaultErrorResponse> =
                    moshi.adapter(DefaultErrorResponse::class.java)

                val error1 = try {
                    defaultErrorJsonAdapter.fromJson(
                        errorString ?: "{}"
                    )?.message
                } catch (ae: Exception) {
                    null
                }

                val dynamicErrorJsonAdapter: JsonAdapter<DynamicErrorResponse> =
                    moshi.adapter(DynamicErrorResponse::class.java)

                val error2 = try {
                    // A null parse result hits the !! and is caught as null. A body in the map
                    // shape gives its joined messages.
                    dynamicErrorJsonAdapter.fromJson(errorString)!!.errors.values.flatten()
                        .joinToString(", ")
                } catch (ae: Exception) {
                    null
                }


                val singleErrorJsonAdapter: JsonAdapter<SingleErrorResponse> =
                    moshi.adapter(SingleErrorResponse::class.java)

                val error3 = try {
                    singleErrorJsonAdapter.fromJson(errorString)!!.error
                } catch (ae: Exception) {
                    null
                }

                val errorJsonAdapter: JsonAdapter<JsonApiErrorResponse> =
                    moshi.adapter(JsonApiErrorResponse::class.java)

                val error4 = try {
                    errorJsonAdapter.fromJson(errorString)?.errorList?.get(0)?.message
                } catch (ae: Exception) {
                    null
                }

                // The first non-null message wins. If none of the four formats matched, the fixed
                // fallback is used with the reply's HTTP code.
                val err = when {
                    error1 != null -> error1
                    error2 != null -> error2
                    error3 != null -> error3
                    error4 != null -> error4
                    else -> "Internal Server Error"
                }

                Result.Failure(
                    err,
                    response.code()
                )
            }

        } catch (e: UnknownHostException) {
            Result.Failure(
                "Failed to connect to server",
                101
            )
        } catch (e: SocketTimeoutException) {
            Result.Failure(
                "Timeout",
                500
            )
        } catch (e: CancellationException) {
            Result.Failure(
                "",
                204
            )
        } catch (e: Exception) {
            if (e is ProtocolException)
                Result.Failure(
                    "No data found",
                    204
                )
            else
                Result.Failure(
                    "No data found",
                    500
                )
        }

        // getOrderLeadCountLiveData must already have created this field, or this access throws. A
        // success posts only the envelope's data.
        orderLeadCountLiveData.postValue(
            Event(
                when (result) {
                    is Result.Failure -> (ResultState.Failure(
                        result.errorMessage,
                        result.code
                    ))
                    is Result.Success -> (
                            ResultState.Success(
                                (result.body as? ServerResponse<*>)?.data
                            )
                            )
                }
            )
        )
    }
}
