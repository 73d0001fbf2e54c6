/*
 * Runs the order screens' network requests through the repository and hands each outcome to a
 * LiveData that the screens observe. Each request takes the same path: it awaits the Deferred
 * Retrofit response, and a 2xx reply becomes Result.Success unless its body is a ServerResponse
 * whose status is false, which becomes Failure code 2. Any other HTTP status becomes a Failure
 * carrying the first message that one of four Moshi error-body parsers can read, and thrown
 * exceptions become Failure codes 101, 500 or 204. The Result is then mapped to ResultState,
 * wrapped in Event and posted with postValue. Each LiveData field is lateinit and is created only
 * by its getter, so a screen must call the getter before the matching request finishes, or the
 * final post throws. Most actions launch their own coroutine, while the suspend ones run inside
 * the caller's coroutine.
 */
package cyvirel.garage.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import cyvirel.garage.api.APIRepository
import cyvirel.garage.api.request.EstimateItemsAddedDeletedRequest
import cyvirel.garage.api.request.JobCardImage
import cyvirel.garage.api.request.SaveEstimateRequest
import cyvirel.garage.api.request.SaveJobCardRequest
import cyvirel.garage.api.response.FileListResponse
import cyvirel.garage.api.response.InsuranceType
import cyvirel.garage.api.response.OrderEstimateResponseModel
import cyvirel.garage.api.response.PackageDetailsModel
import cyvirel.garage.api.response.PaymentDataModel
import cyvirel.garage.api.response.ServicePartModel
import cyvirel.garage.api.response.subparts.WorkDone
import cyvirel.garage.images.Utility
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.network.Result
import cyvirel.garage.network.Result.Failure
import cyvirel.garage.network.Result.Success
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.network.error.DefaultErrorResponse
import cyvirel.garage.network.error.DynamicErrorResponse
import cyvirel.garage.network.error.JsonApiErrorResponse
import cyvirel.garage.network.error.SingleErrorResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.Event
import java.io.File
import java.io.IOException
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

// LiveData holders for the order requests; the application and repository go to the base model.
class OrderViewModel(app: Application, apiRepo: APIRepository) : BaseViewModel(app, apiRepo) {
    /**
     * Each field carries the outcomes of one kind of request. It stays unassigned until its getter
     * creates it, and the request methods post to it without checking, so the observer's getter
     * call has to come before the request completes.
     */
    private lateinit var orderHistoryListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderDetailsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderJobCardLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var saveJobCardLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateOrderLiveData: MutableLiveData<Event<ResultState>>
    /**
     * paymentLiveData receives the results of updatePaymentData and is exposed by
     * updatePaymentLiveData. paymentDataLiveData receives getPaymentData and is exposed by
     * getPaymentLiveData, so the getter names and field names cross over.
     */
    private lateinit var paymentLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var paymentDataLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateOrderPaymentLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateTaxTypeLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateDeliveredOrderLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Shared by searchServicePartNames and searchInsurance: both post the service list here, so
     * the latest of the two searches replaces the other's value.
     */
    private lateinit var serviceListLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Holds the plain sub-part detail results; the insurance variant posts to
     * subPartDetailInsuranceLiveData instead, so the two never mix.
     */
    private lateinit var subPartDetailLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var calculateEstimateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var remarkUpdateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var fileListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var packageDetailsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var fileUploadLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderInvoiceGenerateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderEstimateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var sendToCRLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderEstimateUpdateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var subPartDetailInsuranceLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var getInsuranceCustomerBillItemsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var getInsuranceSurveyorBillItemsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var markOrderCompleteLiveData: MutableLiveData<Event<ResultState>>

    /**
     * downloadBillLiveData receives the results of downloadBill, downloadCommissionBill,
     * downloadGarageBill and downloadProformaBill, so an observer cannot tell which of them
     * produced a given value. Each of the other download fields serves exactly one request method.
     */
    private lateinit var downloadEstimateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var downloadSurveyorEstimateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var downloadJobCardLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var downloadBillLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var downloadSurveyorBillLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Launches a coroutine that fetches one order with the given query parameters and posts the
     * data part of its ServerResponse to orderDetailsLiveData. The map goes to the repository as
     * it is, and getOrderDetailsLiveData must have been called before the post happens.
     */
    fun getOrderDetails(param: HashMap<String, Any>) {
        launch {
            // Only the await below sits inside the try, so the outcome of the wait and any
            // exception it throws are what get mapped to a Result.
            val deferredResult = apiRepo.getOrderDetails(param)

            // The try is used as an expression: its value, or the value of whichever catch runs,
            // becomes result, which keeps the mapping to ResultState in one place.
            val result = try {
                val response = deferredResult.await()
                if (response.isSuccessful) {
                    // A 2xx reply is not enough on its own. When the body is a ServerResponse, its
                    // status flag decides, and status false becomes a Failure with an empty
                    // message and code 2. The is-check is false for a null body, so the elvis
                    // throw on the next line cannot fire inside this branch.
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() ?: throw TypeCastException("null cannot be cast to non-null type cyvirel.garage.network.ServerResponse<*>")).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        // A body of any other type, including null, counts as success with the
                        // HTTP code. For example, a 204 reply with no body becomes Success(null,
                        // 204) and reaches observers as Success with null data.
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // Reading the source consumes it, so the text is read once into error and all
                    // four parsers below work on that one string. It is null when Retrofit
                    // supplies no error body.
                    val error = response.errorBody()?.source()?.readUtf8()
                    var errorResponseMsg: String? = null
                    // A fresh Moshi instance and four adapters are built for every failed reply.
                    // They live only inside this block.
                    val moshi = Moshi.Builder().build()
                    val jsonOcrAdapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        // Only this first parser substitutes "{}" for a missing body; the other
                        // three get the raw string. Any exception a parser throws is swallowed, so
                        // that parser's message simply stays null.
                        errorResponseMsg = jsonOcrAdapter.fromJson(error ?: "{}")?.message
                    } catch (e: Exception) { }

                    var errorResponseMultiple: String? = null
                    val jsonMultipleAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        // Collects every message of every field in the errors map and joins them
                        // in the map's iteration order. For example, errors {"name": ["is
                        // required"], "phone": ["too short", "invalid"]} gives "is required, too
                        // short, invalid". The !! turns a null parse result into an exception,
                        // which the empty catch swallows.
                        errorResponseMultiple = jsonMultipleAdapter.fromJson(error)!!.errors.values.flatten().joinToString(", ") { it.toString() }
                    } catch (e: Exception) {  }

                    var errorResponseSingle: String? = null
                    val singleMultipleAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        // Reads a body whose top-level error field holds the message. A body that
                        // fails this parse, or parses to null, leaves errorResponseSingle null.
                        errorResponseSingle = singleMultipleAdapter.fromJson(error)!!.error
                    } catch (e: java.lang.Exception) { }

                    var errorResponseJsonApi: String? = null
                    val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        // Only the first entry of errorList is used. An empty list makes get(0)
                        // throw, which is swallowed and leaves this message null.
                        errorResponseJsonApi = jsonApiAdapter.fromJson(error)?.errorList?.get(0)?.message
                    } catch (e: java.lang.Exception) { }

                    // Use the first error format that could be parsed
                    val errorMsg = errorResponseMsg ?: (errorResponseMultiple
                        ?: (errorResponseSingle ?: errorResponseJsonApi ?: "Internal Server Error"))
                    // Worked case: a 422 reply where the default and field-error parsers find
                    // nothing but the single-error parser finds "bad input" posts Failure("bad
                    // input", 422). A body no parser can read gives "Internal Server Error" with
                    // the reply's own code.
                    Result.Failure(
                        errorMsg,
                        response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                // UnknownHostException is raised when the host name cannot be resolved. It maps to
                // code 101 with a connection message.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // A timeout is reported with code 500, the same code as an unclassified exception
                // and as an HTTP 500 reply, so code alone does not tell these apart; the message
                // does.
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation of the awaited call is caught here rather than rethrown, so even a
                // cancelled request goes on to post a Failure with an empty message and code 204.
                Result.Failure(
                    "",
                    204
                )
            } catch (e: Exception) {
                // Any other exception from await or from reading the response ends here.
                // ProtocolException gets 204 and everything else gets 500, both with the same "No
                // data found" text.
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // On success only the data field of a ServerResponse body is posted. For any other
            // body, the as? cast gives null, so the UI receives Success(null).
            val resultState = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
            }
            // postValue may be called from a background thread. If several values are posted
            // before the main thread runs, observers receive only the last one.
            orderDetailsLiveData.postValue(Event(resultState))
        }
    }

    /**
     * Creates the LiveData on the first call and returns the same instance afterwards.
     * getOrderDetails posts to it without creating it, so this must run first; reset goes through
     * this getter and so also works before any load.
     */
    fun getOrderDetailsLiveData(): LiveData<Event<ResultState>> {
        if (!::orderDetailsLiveData.isInitialized) {
            orderDetailsLiveData = MutableLiveData()
        }
        return orderDetailsLiveData
    }

    /**
     * Suspends inside the caller's coroutine instead of launching one. It fetches the job card for
     * the fleet and order ids and posts the ServerResponse data to orderJobCardLiveData, which
     * getOrderJobCardStatus must have created. Both ids default to empty strings and are passed on
     * unchanged.
     */
    suspend fun getJobCardByOrderId(
        fleetId: String = "",
        orderId: String = ""
    ) {
        val deferredResult = apiRepo.getJobCardByOrderId(fleetId, orderId)
        // The try expression yields the Result; its catches cover the await on the next line and
        // the parsing of the reply.
        val result = try {
            val response = deferredResult.await()
            if (response.isSuccessful) {
                if (response.body() is ServerResponse<*>) {
                    if ((response.body() ?: throw TypeCastException("null cannot be cast to non-null type cyvirel.garage.network.ServerResponse<*>")).status) {
                        Result.Success(response.body(), response.code())
                    } else {
                        // Code 2 marks a reply the server accepted at the HTTP level but flagged
                        // as failed. Its message is empty, so the screen has to supply its own
                        // text for this case.
                        Result.Failure("", 2)
                    }
                } else {
                    Result.Success(response.body(), response.code())
                }
            } else {
                // Read once into a string because reading the error source consumes it. The four
                // parse attempts that follow all reuse this text.
                val error = response.errorBody()?.source()?.readUtf8()
                var errorResponseMsg: String? = null
                val moshi = Moshi.Builder().build()
                val jsonOcrAdapter: JsonAdapter<DefaultErrorResponse> =
                    moshi.adapter(DefaultErrorResponse::class.java)
                try {
                    errorResponseMsg = jsonOcrAdapter.fromJson(error ?: "{}")?.message
                } catch (e: Exception) { }

                var errorResponseMultiple: String? = null
                val jsonMultipleAdapter: JsonAdapter<DynamicErrorResponse> =
                    moshi.adapter(DynamicErrorResponse::class.java)
                try {
                    errorResponseMultiple = jsonMultipleAdapter.fromJson(error)!!.errors.values.flatten().joinToString(", ") { it.toString() }
                } catch (e: Exception) {  }

                var errorResponseSingle: String? = null
                val singleMultipleAdapter: JsonAdapter<SingleErrorResponse> =
                    moshi.adapter(SingleErrorResponse::class.java)
                try {
                    errorResponseSingle = singleMultipleAdapter.fromJson(error)!!.error
                } catch (e: java.lang.Exception) { }

                var errorResponseJsonApi: String? = null
                val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                    moshi.adapter(JsonApiErrorResponse::class.java)
                try {
                    errorResponseJsonApi = jsonApiAdapter.fromJson(error)?.errorList?.get(0)?.message
                } catch (e: java.lang.Exception) { }

                // Use the first error format that could be parsed
                val errorMsg = errorResponseMsg ?: (errorResponseMultiple
                    ?: (errorResponseSingle ?: errorResponseJsonApi ?: "Internal Server Error"))
                // The precedence matches the other error paths: default message, then the joined
                // field errors, then the single error, then the first JSON:API error, then the
                // fixed fallback. The reply's HTTP code is kept, for example 404.
                Result.Failure(
                    errorMsg,
                    response.code()
                )
            }
        } catch (e: UnknownHostException) {
            // Because this suspend function catches the network exceptions itself, the caller's
            // coroutine continues normally after a connection failure. The failure arrives only
            // through the LiveData.
            Result.Failure("Failed to connect to server", 101)
        } catch (e: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            Result.Failure(
                "",
                204
            )
        } catch (e: Exception) {
            if (e is ProtocolException) {
                Result.Failure("No data found", 204)
            } else {
                Result.Failure("No data found", 500)
            }
        }

        // The job card is posted as the data of the ServerResponse. Since cancellation becomes a
        // 204 Failure above, even a cancelled caller reaches this post.
        val resultState = when (result) {
            is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            is Result.Success -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
        }
        orderJobCardLiveData.postValue(Event(resultState))
    }

    /**
     * Lazily creates and returns orderJobCardLiveData. Call it before getJobCardByOrderId so the
     * post at the end has a target.
     */
    fun getOrderJobCardStatus(): LiveData<Event<ResultState>> {
        if (!::orderJobCardLiveData.isInitialized) {
            orderJobCardLiveData = MutableLiveData()
        }
        return orderJobCardLiveData
    }


    /**
     * Suspending search for service and part names that match value within an order; a null value
     * is sent as an empty string. The outcome is kept in a nullable var, and on success only the
     * service list of the ServicePartModel is posted, to the serviceListLiveData that
     * searchInsurance also uses.
     */
    suspend fun searchServicePartNames(value: String? = "", orderId: String) {
        // Starts as null so that the final when has a case for it. Every branch of the try and
        // every catch below assigns a value, so the null case is not reached after them.
        var result: Result<*>? = null


        val deferred = apiRepo.getServicePartNames(value ?: "", orderId)
        try {
            var response = deferred.await()
            if (response.isSuccessful) {
                if (response.body() is ServerResponse<*>) {
                    // The is-check on the line before guarantees a non-null ServerResponse, so the
                    // !! and the cast cannot fail here.
                    val serverResponse = (response.body()!! as ServerResponse<*>)
                    if (serverResponse.status) {
                        result = Result.Success(response.body(), code = response.code())
                    } else {
                        result = Result.Failure("", code = 2)
                    }
                } else {
                    result = Result.Success(response.body(), code = response.code())
                }
            } else {
                var body: String? = null
                var message: String? = null
                // body stays null when there is no error body. In that case the default parser
                // below falls back to "{}" and the other parsers work on null.
                if (response.errorBody() != null) {
                    body = response.errorBody()!!.source().readUtf8()
                }

                // Each known error format is tried in turn; the first message found is used
                val moshi = Moshi.Builder().build()
                val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)

                // Yields null on any parse exception, so message1 is null unless the body carries
                // a message in the default format.
                val defaultErrorResponse = try {
                    defaultAdapter.fromJson(body ?: "{}")
                } catch (e: Exception) {
                    null
                }
                var message1: String? = null
                defaultErrorResponse?.let {
                    message1 = it.message
                }

                val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                var message2: String? = null
                try {
                    // flatMap over the map entries gives the same list as flattening the values. A
                    // null parse result is turned into an exception by the elvis throw and then
                    // ignored by the empty catch, leaving message2 null.
                    dynamicAdapter.fromJson(body)?.let {
                        message2 = it.errors.flatMap { entry -> entry.value }.joinToString(", ")
                    } ?: throw NullPointerException()

                } catch (e: Exception) {
                }


                val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)

                var message3: String? = null
                try {
                    singleAdapter.fromJson(body)?.let {
                        message3 = it.error
                    } ?: throw NullPointerException()
                } catch (e: Exception) {
                }


                val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)

                var message4: String? = null
                try {
                    // Here getOrNull(0) returns null for an empty errorList instead of throwing,
                    // so message4 stays null without going through the catch.
                    jsonApiAdapter.fromJson(body)?.errorList?.getOrNull(0)?.let {
                        message4 = it.message
                    }
                } catch (exception: Exception) {
                }


                // The if chain picks the first non-null message in parser order. For example,
                // message1 null, message2 "x, y" and message3 "z" give "x, y"; all four null give
                // the fixed fallback.
                message = message1
                if (message == null)
                    message = message2
                if (message == null)
                    message = message3
                if (message == null)
                    message = message4
                if (message == null)
                    message = "Internal Server Error"

                result = Result.Failure(message, code = response.code())
            }
        } catch (exception: UnknownHostException) {
            result = Result.Failure("Failed to connect to server", 101)
        } catch (exception: SocketTimeoutException) {
            result = Result.Failure("Timeout", 500)
        } catch (exception: CancellationException) {
            // Cancellation becomes code 204 with an empty message, and the function returns
            // normally instead of rethrowing, so the caller cannot detect the cancellation from
            // the call itself.
            result = Result.Failure("", 204)
        } catch (exception: java.lang.Exception) {
            when (exception) {
                is ProtocolException -> {
                    result = Result.Failure("No data found", 204)
                }
                else -> {
                    result = Result.Failure("No data found", 500)
                }
            }
        }


        // On success the body is cast to ServerResponse<ServicePartModel> and only its service
        // field is posted, not the whole data object. The null branch only keeps the when
        // exhaustive for the nullable type.
        when (result) {
            is Result.Success<*> -> {
                (result.body as ServerResponse<ServicePartModel>).data.let {
                    serviceListLiveData.postValue(Event(ResultState.Success(it.service)))
                }
            }

            is Result.Failure -> {
                serviceListLiveData.postValue(Event(ResultState.Failure(result.errorMessage, result.code)))
            }
            null -> {}
        }
    }



    /**
     * Suspending insurance search that parses and posts exactly like searchServicePartNames, so
     * its outcome also lands in serviceListLiveData. A null value becomes "" and a null
     * packageCarId becomes "0"; carId and dealId are passed on as they are, null included.
     */
    suspend fun searchInsurance(value: String? = "",
                                carId: Int? = 0,
                                dealId: Int? = 0,
                                packageCarId: String? = "0") {
        var result: Result<*>? = null


        // The defaults are applied again here because the parameters are nullable even though they
        // have default values: an explicit null from the caller bypasses the default.
        val deferred = apiRepo.searchInsurance(value ?: "", carId, dealId, packageCarId ?: "0")
        try {
            var response = deferred.await()
            if (response.isSuccessful) {
                if (response.body() is ServerResponse<*>) {
                    val serverResponse = (response.body()!! as ServerResponse<*>)
                    if (serverResponse.status) {
                        result = Result.Success(response.body(), code = response.code())
                    } else {
                        result = Result.Failure("", code = 2)
                    }
                } else {
                    result = Result.Success(response.body(), code = response.code())
                }
            } else {
                var body: String? = null
                var message: String? = null
                if (response.errorBody() != null) {
                    body = response.errorBody()!!.source().readUtf8()
                }

                // Each known error format is tried in turn; the first message found is used
                val moshi = Moshi.Builder().build()
                val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)

                val defaultErrorResponse = try {
                    defaultAdapter.fromJson(body ?: "{}")
                } catch (e: Exception) {
                    null
                }
                var message1: String? = null
                defaultErrorResponse?.let {
                    message1 = it.message
                }

                val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                var message2: String? = null
                try {
                    dynamicAdapter.fromJson(body)?.let {
                        message2 = it.errors.flatMap { entry -> entry.value }.joinToString(", ")
                    } ?: throw NullPointerException()

                } catch (e: Exception) {
                }


                val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)

                var message3: String? = null
                try {
                    singleAdapter.fromJson(body)?.let {
                        message3 = it.error
                    } ?: throw NullPointerException()
                } catch (e: Exception) {
                }


                val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)

                var message4: String? = null
                try {
                    // getOrNull keeps an empty errorList from throwing, so message4 is simply left
                    // null.
                    jsonApiAdapter.fromJson(body)?.errorList?.getOrNull(0)?.let {
                        message4 = it.message
                    }
                } catch (exception: Exception) {
                }


                // This picks the first non-null message in parser order: default, joined field
                // errors, single error, JSON:API. For example, only message3 = "denied" set gives
                // "denied".
                message = message1
                if (message == null)
                    message = message2
                if (message == null)
                    message = message3
                if (message == null)
                    message = message4
                if (message == null)
                    message = "Internal Server Error"

                result = Result.Failure(message, code = response.code())
            }
        } catch (exception: UnknownHostException) {
            result = Result.Failure("Failed to connect to server", 101)
        } catch (exception: SocketTimeoutException) {
            result = Result.Failure("Timeout", 500)
        } catch (exception: CancellationException) {
            result = Result.Failure("", 204)
        } catch (exception: java.lang.Exception) {
            when (exception) {
                is ProtocolException -> {
                    result = Result.Failure("No data found", 204)
                }
                else -> {
                    result = Result.Failure("No data found", 500)
                }
            }
        }


        // The success body is read as a ServicePartModel and only its service list is posted, the
        // same shape searchServicePartNames posts. Observers of serviceListLiveData therefore
        // handle results from both searches the same way.
        when (result) {
            is Result.Success<*> -> {
                (result.body as ServerResponse<ServicePartModel>).data.let {
                    serviceListLiveData.postValue(Event(ResultState.Success(it.service)))
                }
            }

            is Result.Failure -> {
                serviceListLiveData.postValue(Event(ResultState.Failure(result.errorMessage, result.code)))
            }
            null -> {}
        }
    }


    /**
     * Created here on the first call; both searches post to this single instance.
     */
    fun getServiceListLiveData(): LiveData<Event<ResultState>> {
        if (!::serviceListLiveData.isInitialized) {
            serviceListLiveData = MutableLiveData()
        }
        return serviceListLiveData
    }

    /**
     * Launches a request for one package's details. Each null argument is sent as an empty string,
     * so a missing id reaches the repository as "" instead of being rejected here. The data of the
     * ServerResponse<PackageDetailsModel> is posted to packageDetailsLiveData.
     */
    fun getPackageDetails(packageId:String?,carId:String?,
                          version:String?,packageCarId:String?,garageId:String?,dealId:String?,){
        launch {
            // The Result is typed by the expected body, so result.body?.data below needs no cast.
            // Success still accepts a null body.
            val result: Result<ServerResponse<PackageDetailsModel>> = try {
                val response = apiRepo.getPackageDetails(packageId ?: "",carId ?: "",version ?: "",packageCarId ?: "",garageId ?: "",dealId ?: "").await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // the server may answer 2xx while flagging the request as failed
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorJson = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // the error body may come in one of several formats; try each of them
                    val defaultMessage = try {
                        // This is the only parse given a "{}" fallback. The three after it receive
                        // errorJson as it is, and any exception they raise becomes null through
                        // their catch.
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorJson ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorJson)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorJson)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorJson)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // The elvis chain takes the first non-null message in the order the parsers
                    // ran. For example, defaultMessage null and dynamicMessage "a, b" give "a, b"
                    // with the reply's code.
                    Result.Failure(defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error", response.code())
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
            // Reads the lateinit field at this point. If getPackageDetailsLiveData has not been
            // called, this access throws and nothing is posted.
            val data=packageDetailsLiveData
            val state = when(result){
                is Result.Failure->{
                    ResultState.Failure(result.errorMessage,result.code)
                }
                is Result.Success->{
                    // body is nullable, so a 2xx reply without a body posts Success(null).
                    ResultState.Success(result.body?.data)
                }
            }
            data.postValue(Event(state))

        }
    }

    /**
     * Must be called before getPackageDetails completes, because that method posts to this field
     * without creating it.
     */
    fun getPackageDetailsLiveData(): LiveData<Event<ResultState>> {
        if (!::packageDetailsLiveData.isInitialized) {
            packageDetailsLiveData = MutableLiveData()
        }
        return packageDetailsLiveData
    }

    /**
     * Launches a request for sub-part work details. The parameters are copied into a new HashMap
     * before they reach the repository, so later changes the caller makes to its own map do not
     * affect this request.
     */
    fun getSubPartDetail(params: HashMap<String, Any>){
        launch {
            // The expected body is a ServerResponse holding a list of WorkDone. The posted value
            // is that list, or null when the body is missing.
            val result: Result<ServerResponse<List<WorkDone>>> = try {
                val response = apiRepo.getPartDetail(HashMap(params)).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // the server may answer 2xx while flagging the request as failed
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorJson = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // the error body may come in one of several formats; try each of them
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorJson ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        // Unlike the default parse, a missing body is not replaced with "{}" here;
                        // the resulting exception or null is caught and yields a null
                        // dynamicMessage.
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorJson)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorJson)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorJson)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    Result.Failure(defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error", response.code())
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
            // Posts to subPartDetailLiveData, which is separate from the insurance variant's
            // LiveData, so observers of one never see the other's results.
            val data = subPartDetailLiveData
            val state = when(result){
                is Result.Failure->{
                    ResultState.Failure(result.errorMessage,result.code)
                }
                is Result.Success->{
                    ResultState.Success(result.body?.data)
                }
            }
            data.postValue(Event(state))


        }
    }
    /**
     * Lazily creates subPartDetailLiveData for getSubPartDetail.
     */
    fun getSubPartDetailStatus(): LiveData<Event<ResultState>> {
        if (!::subPartDetailLiveData.isInitialized) {
            subPartDetailLiveData = MutableLiveData()
        }
        return subPartDetailLiveData
    }


    /**
     * Insurance counterpart of getSubPartDetail. It copies the parameter map in the same way and
     * parses in the same way, but uses the repository's insurance call and posts to
     * subPartDetailInsuranceLiveData.
     */
    fun getSubPartDetailInsurance(params: HashMap<String, Any>) {
        launch {
            val result: Result<ServerResponse<List<WorkDone>>> =
                try {
                    // The copied map decouples the request from the caller's map in the same way
                    // as in getSubPartDetail.
                    val response = apiRepo.getPartDetailInsurance(HashMap(params)).await()
                    if (response.isSuccessful) {
                        if (response.body() is ServerResponse<*>) {
                            if ((response.body() as ServerResponse<*>).status)
                                Result.Success(response.body(), response.code())
                            else
                                Result.Failure("", 2)
                        } else
                            Result.Success(response.body(), response.code())
                    } else {
                        val errorBody = response.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()
                        // Try each known error format in turn
                        val defaultMessage = try {
                            moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBody ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }
                        val dynamicMessage = try {
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)!!
                                .errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                        val singleMessage = try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(errorBody)!!.error
                        } catch (e: Exception) {
                            null
                        }
                        val jsonApiMessage = try {
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)
                                ?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }
                        val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage
                            ?: jsonApiMessage ?: "Internal Server Error"
                        Result.Failure(errorMessage, response.code())
                    }
                } catch (e: java.net.UnknownHostException) {
                    //no internet
                    Result.Failure("Failed to connect to server", 101)
                } catch (e: java.net.SocketTimeoutException) {
                    //Your server timeout response code.
                    Result.Failure("Timeout", 500)
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // On the JVM, kotlinx.coroutines.CancellationException is an alias of the
                    // java.util.concurrent class imported at the top, so this catch matches the
                    // same exceptions as the shorter form used elsewhere.
                    Result.Failure("", 204)
                }
                catch (e: Exception) {
                    if (e is java.net.ProtocolException)
                        Result.Failure("No data found", 204)
                    else
                        Result.Failure("No data found", 500)
                }
            // The state is built from the ServerResponse's data field; a missing body posts
            // Success(null).
            val state: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
            }
            subPartDetailInsuranceLiveData.postValue(Event(state))
        }
    }

    /**
     * Creates subPartDetailInsuranceLiveData on the first call; getSubPartDetailInsurance needs
     * this done first.
     */
    fun getSubPartDetailInsuranceStatus():
             LiveData<Event<ResultState>>{
        if (!::subPartDetailInsuranceLiveData.isInitialized) {
            subPartDetailInsuranceLiveData =
                MutableLiveData()
        }
        return subPartDetailInsuranceLiveData
    }


    /**
     * Suspending fetch of an order's estimate that runs inside the caller's coroutine. It posts
     * the OrderEstimateResponseModel data to orderEstimateLiveData, which getOrderEstimateStatus
     * must have created. params go to the repository unchanged.
     */
    suspend fun getOrderEstimate(params: HashMap<String, Any>) {

        val result: Result<ServerResponse<OrderEstimateResponseModel>> =
            try {
                // The repository call and the await are both inside the try here, so an exception
                // from either becomes a Failure.
                val response = apiRepo.getOrderEstimate(params).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", 2)
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Try each known error format in turn
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // Example: defaultMessage null, dynamicMessage null, singleMessage "expired"
                    // and jsonApiMessage "x" give "expired", because the single-error parser comes
                    // before the JSON:API one.
                    val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage
                        ?: jsonApiMessage ?: "Internal Server Error"
                    Result.Failure(errorMessage, response.code())
                }
            } catch (e: java.net.UnknownHostException) {
                //no internet
                Result.Failure("Failed to connect to server", 101)
            } catch (e: java.net.SocketTimeoutException) {
                //Your server timeout response code.
                Result.Failure("Timeout", 500)
            } catch (e: kotlinx.coroutines.CancellationException) {
                Result.Failure("", 204)
            }
            catch (e: Exception) {
                if (e is java.net.ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
        // Posts the estimate model held in data; an empty 2xx body posts Success(null).
        val state: ResultState = when (result) {
            is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            is Result.Success -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
        }
        orderEstimateLiveData.postValue(Event(state))
    }

    /**
     * Lazily creates orderEstimateLiveData; call it before getOrderEstimate runs.
     */
    fun getOrderEstimateStatus():
             LiveData<Event<ResultState>>{
        if (!::orderEstimateLiveData.isInitialized) {
            orderEstimateLiveData =
                MutableLiveData()
        }
        return orderEstimateLiveData
    }



    /**
     * Launches an estimate recalculation for the items in the request object and posts the
     * returned data to calculateEstimateLiveData.
     */
    fun calculateEstimate(
        params: EstimateItemsAddedDeletedRequest
    ) {
        launch {
            val deferred = apiRepo.calculateEstimate(params)
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            // Success and Failure here are the imported Result subclasses, the
                            // same types written as Result.Success and Result.Failure elsewhere.
                            Success(response.body(), response.code())
                        } else {
                            Failure(
                                "",
                                2
                            )
                        }
                    } else {
                        Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorMsg = try {
                        val model = defaultAdapter.fromJson(errorBody ?: "{}")
                        model?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMsg = try {
                        // The !! makes a null parse result throw into the catch, so
                        // dynamicErrorMsg is null unless the body really had an errors map.
                        val model = dynamicAdapter.fromJson(errorBody)!!
                        model.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMsg = try {
                        singleAdapter.fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonErrorMsg = try {
                        jsonApiAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // The first error format that yields a message wins
                    var errorMsg: String? = defaultErrorMsg ?: dynamicErrorMsg
                    // The two reassignments keep the first non-null message: singleErrorMsg is
                    // used only if both earlier messages are null, and jsonErrorMsg only if all
                    // three are.
                    errorMsg = errorMsg ?: singleErrorMsg
                    errorMsg = errorMsg ?: jsonErrorMsg

                    Failure(errorMsg ?: "Internal Server Error", response.code())
                }
            } catch (e: UnknownHostException) {
                Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Failure("No data found", 204)
                } else {
                    Failure("No data found", 500)
                }
            }

            calculateEstimateLiveData.postValue(
                Event(
                    when (result) {
                        is Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Success -> {
                            // Posts the ServerResponse's data field rather than the whole body.
                            val response = (result.body as ServerResponse<*>)
                            ResultState.Success(response.data)
                        }
                    }
                )
            )
        }
    }

    /**
     * Creates calculateEstimateLiveData on the first call; calculateEstimate posts to it.
     */
    fun getCalculateEstimateStatus(): LiveData<Event<ResultState>> {
        if (!::calculateEstimateLiveData.isInitialized) {
            calculateEstimateLiveData = MutableLiveData()
        }

        return calculateEstimateLiveData
    }


    /**
     * Launches a fetch of the surveyor's bill items for one order and posts the ServerResponse
     * data to getInsuranceSurveyorBillItemsLiveData.
     */
    fun getInsuranceSurveyorBillItems(
         orderId : String?
    ) {
        launch {
            // orderId is passed on as is, null as "".
            val deferred = apiRepo.getInsuranceSurveyorBillItems(
                orderId ?: ""
            )
            // The try expression below maps the awaited reply, error body or exception to a single
            // Result, as in the other actions.
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Success(response.body(), response.code())
                        } else {
                            Failure(
                                "",
                                2
                            )
                        }
                    } else {
                        Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorMsg = try {
                        val model = defaultAdapter.fromJson(errorBody ?: "{}")
                        model?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMsg = try {
                        val model = dynamicAdapter.fromJson(errorBody)!!
                        model.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMsg = try {
                        singleAdapter.fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonErrorMsg = try {
                        jsonApiAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // The first error format that yields a message wins
                    var errorMsg: String? = defaultErrorMsg ?: dynamicErrorMsg
                    // Same precedence as in calculateEstimate: each reassignment fills errorMsg
                    // only while it is still null.
                    errorMsg = errorMsg ?: singleErrorMsg
                    errorMsg = errorMsg ?: jsonErrorMsg

                    Failure(errorMsg ?: "Internal Server Error", response.code())
                }
            } catch (e: UnknownHostException) {
                Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Failure("No data found", 204)
                } else {
                    Failure("No data found", 500)
                }
            }

            getInsuranceSurveyorBillItemsLiveData.postValue(
                Event(
                    when (result) {
                        is Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Success -> {
                            // Only the data part of the ServerResponse is posted to the surveyor
                            // bill items LiveData.
                            val response = (result.body as ServerResponse<*>)
                            ResultState.Success(response.data)
                        }
                    }
                )
            )
        }
    }


    /**
     * Creates the surveyor bill items LiveData; it has to exist before
     * getInsuranceSurveyorBillItems posts.
     */
    fun getInsuranceSurveyorBillItemsStatus(): LiveData<Event<ResultState>> {
        if (!::getInsuranceSurveyorBillItemsLiveData.isInitialized) {
            getInsuranceSurveyorBillItemsLiveData = MutableLiveData()
        }

        return getInsuranceSurveyorBillItemsLiveData
    }

    /**
     * Customer-side counterpart of the surveyor bill items fetch. Here orderId must be non-null,
     * and the data goes to getInsuranceCustomerBillItemsLiveData.
     */
    fun getInsuranceCustomerBillItems(orderId: String){
        launch {
            // The Deferred is obtained outside the try, and only its await is guarded.
            val task = apiRepo.getInsuranceCustomerBillItems(orderId)
            val result = try {
                val response = task.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", 2)
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorResponse = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // The error body may come in any of several formats; try each in turn
                    val message = try {
                        // let on the nullable string only names it as it; the "{}" fallback still
                        // decides what an absent body parses to.
                        errorResponse.let {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(it ?: "{}")?.message
                        }
                    } catch (ex: Exception) {
                        null
                    }

                    val dynamicError = try {
                        errorResponse.let {
                            moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(it)!!.errors.values.flatten().joinToString(", ")
                        }
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorResponse = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorResponse)!!.error
                    } catch (e: Exception) {
                        null
                    }

                    val errorResponses = try {
                        errorResponse.let {
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(it)?.errorList?.get(0)?.message
                        }
                    } catch (e: Exception) {
                        null
                    }

                    // Worked case: message null and dynamicError "x" give "x", even when the
                    // single-error parser also found text.
                    Result.Failure(
                        message
                            ?: dynamicError
                            ?: singleErrorResponse
                            ?: (errorResponses) ?: "Internal Server Error",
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
                if(e is ProtocolException) {
                    Result.Failure("No data found", 204)
                }
                else {
                    Result.Failure("No data found", 500)
                }
            }
            // Success posts the ServerResponse data, or null when the body is not a
            // ServerResponse.
            getInsuranceCustomerBillItemsLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            ResultState.Success((result.body as? ServerResponse<*>)?.data)
                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                )
            )

        }
    }
    /**
     * Lazily creates the LiveData; without braces only the assignment depends on the check.
     */
    fun getInsuranceCustomerBillItemsStatus(): LiveData<Event<ResultState>> {
        if (!::getInsuranceCustomerBillItemsLiveData.isInitialized)
            getInsuranceCustomerBillItemsLiveData = MutableLiveData()
        return getInsuranceCustomerBillItemsLiveData
    }
    /**
     * Suspending fetch of an order's history list that runs in the caller's coroutine. orderId
     * defaults to "" and the ServerResponse data is posted to orderHistoryListLiveData.
     */
    suspend fun getOrderHistoryList(orderId: String = "") {
            val task = apiRepo.getOrderHistoryList(orderId)
            val result = try {
                val response = task.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", 2)
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorResponse = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // The error body may come in any of several formats; try each in turn
                    val message = try {
                        errorResponse.let {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(it ?: "{}")?.message
                        }
                    } catch (ex: Exception) {
                        null
                    }

                    val dynamicError = try {
                        errorResponse.let {
                            moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(it)!!.errors.values.flatten().joinToString(", ")
                        }
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorResponse = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorResponse)!!.error
                    } catch (e: Exception) {
                        null
                    }

                    val errorResponses = try {
                        errorResponse.let {
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(it)?.errorList?.get(0)?.message
                        }
                    } catch (e: Exception) {
                        null
                    }

                    Result.Failure(
                        message
                            ?: dynamicError
                            ?: singleErrorResponse
                            ?: (errorResponses) ?: "Internal Server Error",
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
                if(e is ProtocolException) {
                    Result.Failure("No data found", 204)
                }
                else {
                    Result.Failure("No data found", 500)
                }
            }
        // The post comes after the try, so failures are posted too; getOrderHistoryListStatus must
        // have been called before this point.
        orderHistoryListLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            ResultState.Success((result.body as? ServerResponse<*>)?.data)
                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                )
            )
    }
    /**
     * Creates orderHistoryListLiveData on the first call for getOrderHistoryList.
     */
    fun getOrderHistoryListStatus(): LiveData<Event<ResultState>> {
        if (!::orderHistoryListLiveData.isInitialized)
            orderHistoryListLiveData = MutableLiveData()
        return orderHistoryListLiveData
    }


/**
 * Suspending fetch of the payment data for one order. It posts to paymentDataLiveData, which is
 * exposed by getPaymentLiveData, not by updatePaymentLiveData.
 */
suspend fun getPaymentData(ordrID: String) {
        val deferred = apiRepo.getPaymentData(ordrID)
        // Declared without a value; each branch of the try and each catch assigns it, which the
        // compiler checks before the when below reads it.
        var result: Result<Any?>
        try {
            val response = deferred.await()
            result = if (response.isSuccessful) {
                // One condition covers both cases: only a ServerResponse with status false fails.
                // A ServerResponse with status true and any other body, null included, succeed.
                if (response.body() is ServerResponse<*> && !(response.body() as ServerResponse<*>).status) {
                    Result.Failure("", 2)
                } else {
                    Result.Success(response.body(), response.code())
                }
            } else {
                // str is read once because reading the error source consumes it; each parser
                // reuses this text.
                val str = response.errorBody()?.source()?.readUtf8()
                var msg: String? = null
                val moshi = Moshi.Builder().build()

                // Try each known error body format; the first message found wins
                try {
                    msg = moshi.adapter(DefaultErrorResponse::class.java).fromJson(str ?: "{}")?.message
                } catch (e: Exception) {

                }
                var str2: String? = null
                try {
                    val dynamicErrorResponse =
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(str)!!
                    str2 = dynamicErrorResponse.errors.values.flatten().joinToString(", ")
                } catch (e: Exception) {
                }
                var errorResponse: String? = null
                try {
                    val singleErrorResponse =
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(str)!!
                    errorResponse = singleErrorResponse.error
                } catch (e: java.lang.Exception) {
                }
                var str4: String? = null
                try {
                    str4 = moshi.adapter(JsonApiErrorResponse::class.java).fromJson(
                        str
                    )?.errorList?.get(
                        0
                    )?.message
                } catch (e: java.lang.Exception) {
                }
                // These steps rank the messages as default, dynamic, single, then JSON:API. msg
                // takes the dynamic text only when the default one is null; a non-null msg then
                // replaces the single-error text; str4 is used only when nothing else was found.
                // Example: default null, dynamic "a, b" and single "c" give "a, b"; default and
                // dynamic null with single "c" give "c".
                if (msg == null) {
                    msg = str2
                }
                if (msg != null) {
                    errorResponse = msg
                }
                if (errorResponse == null) {
                    errorResponse = str4 ?: "Internal Server Error"
                }
                Result.Failure(errorResponse, response.code())
            }
        } catch (e: UnknownHostException) {
            result = Result.Failure("Failed to connect to server", 101)
        } catch (e: SocketTimeoutException) {
            result = Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            // Cancellation is assigned code 204, the same code as a ProtocolException, so
            // observers see the two alike.
            result = Result.Failure("", 204)
        } catch (e: Exception) {
            result = if (e is ProtocolException) {
                Result.Failure("No data found", 204)
            } else {
                Result.Failure("No data found", 500)
            }
        }

    paymentDataLiveData.postValue(
        Event(
            when (result) {
                is Result.Success -> {
                    // The success body is cast to ServerResponse<PaymentDataModel> and its data is
                    // posted.
                    ResultState.Success((result.body as ServerResponse<PaymentDataModel>).data)
                }
                is Result.Failure -> {
                    ResultState.Failure(result.errorMessage, result.code)
                }
            }
        )
    )
     }



    /**
     * Launches an update of payment data from a map of string values and posts the whole response
     * body, not its data field, to paymentLiveData, which updatePaymentLiveData creates.
     */
    fun updatePaymentData(params:HashMap<String, String>) {

        launch {
            val deferred = apiRepo.updatePaymentData(params)
            // Declared as a var without a value; every branch of the try and every catch assigns
            // it, so the post below can read it.
            var result: Result<Any?>
            try {
                val response = deferred.await()
                result = if (response.isSuccessful) {
                        if (response.body() is ServerResponse<*> && !(response.body() as ServerResponse<*>).status) {
                            Result.Failure("", 2)
                        } else {
                            Result.Success(response.body(), response.code())
                        }
                    } else {
                        val str = response.errorBody()?.source()?.readUtf8()
                        var msg: String? = null
                        val moshi = Moshi.Builder().build()

                        // Try each known error body format; the first message found wins
                        try {
                            msg = moshi.adapter(DefaultErrorResponse::class.java).fromJson(str ?: "{}")?.message
                        } catch (e: Exception) {

                        }
                        var str2: String? = null
                        try {
                            val dynamicErrorResponse =
                                moshi.adapter(DynamicErrorResponse::class.java).fromJson(str)!!
                            str2 = dynamicErrorResponse.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                        }
                        var errorResponse: String? = null
                        try {
                            val singleErrorResponse =
                                moshi.adapter(SingleErrorResponse::class.java).fromJson(str)!!
                            errorResponse = singleErrorResponse.error
                        } catch (e: java.lang.Exception) {
                        }
                        var str4: String? = null
                        try {
                            str4 = moshi.adapter(JsonApiErrorResponse::class.java).fromJson(
                                str
                            )?.errorList?.get(
                                0
                            )?.message
                        } catch (e: java.lang.Exception) {
                        }
                        if (msg == null) {
                            msg = str2
                        }
                        if (msg != null) {
                            errorResponse = msg
                        }
                        if (errorResponse == null) {
                            errorResponse = str4 ?: "Internal Server Error"
                        }
                        Result.Failure(errorResponse, response.code())
                    }

            } catch (e: UnknownHostException) {
                result = Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                result = Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                result = Result.Failure("", 204)
            } catch (e: Exception) {
                result = if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            paymentLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            // result.body is the full reply body, so observers get the
                            // ServerResponse wrapper with its status and data, not just the data.
                            ResultState.Success(result.body)
                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                )
            )
        }
        }




    /**
     * Creates and returns paymentDataLiveData, the target of getPaymentData.
     */
    fun getPaymentLiveData(): LiveData<Event<ResultState>> {

        if (!this::paymentDataLiveData.isInitialized) {
            paymentDataLiveData = MutableLiveData()
        }
        return paymentDataLiveData
    }

    /**
     * Creates and returns paymentLiveData, the target of updatePaymentData; it sends no update
     * itself.
     */
    fun updatePaymentLiveData(): LiveData<Event<ResultState>> {

        if (!this::paymentLiveData.isInitialized) {
            paymentLiveData = MutableLiveData()
        }
        return paymentLiveData
    }



    /**
     * Launches a payment update for an order and posts the whole response body to
     * updateOrderPaymentLiveData. It shares the repository's updateRemarkOnOrderPayment call with
     * the method of that name below; the two differ in target LiveData and in posting the whole
     * body versus its data.
     */
    fun updateOrderPayment(params: HashMap<String, Any>) {
        launch {
            val deferred = apiRepo.updateRemarkOnOrderPayment(params)
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", 2)
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    val myString: String? = response.errorBody()?.source()?.readUtf8()
                    val moshi: Moshi =
                        Moshi.Builder()
                            .build()
                    var errorMessage1: String? = null
                    var errorMessage2: String? = null
                    var errorMessage3: String? = null
                    var errorMessage4: String? = null
                    val defaultAdapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        errorMessage1 = defaultAdapter.fromJson(myString ?: "{}")?.message
                    } catch (e: Exception) {
                    }
                    val dynamicAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        // Here the chain uses ?. throughout, so a null parse result leaves
                        // errorMessage2 null without raising an exception.
                        errorMessage2 = dynamicAdapter.fromJson(myString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                    }
                    val singleAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        errorMessage3 = singleAdapter.fromJson(myString)?.error
                    } catch (e: Exception) {
                    }
                    val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        errorMessage4 = jsonApiAdapter.fromJson(myString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }

                    Result.Failure(
                        errorMessage1 ?: errorMessage2 ?: errorMessage3 ?: errorMessage4
                        ?: "Internal Server Error", response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                // A protocol error is treated as an empty response
                if (e is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
            // Success posts result.body unchanged, the whole ServerResponse where the reply
            // carries one.
            updateOrderPaymentLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success(result.body)
                    }
                )
            )
        }
    }

    /**
     * Creates updateOrderPaymentLiveData on the first call; updateOrderPayment posts to it.
     */
    fun updateOrderPaymentStatus(): LiveData<Event<ResultState>> {
        if (!::updateOrderPaymentLiveData.isInitialized) {
            updateOrderPaymentLiveData = MutableLiveData()
        }
        return updateOrderPaymentLiveData
    }

    /**
     * Launches the remark update and posts only the ServerResponse data, or null for other bodies,
     * to remarkUpdateLiveData.
     */
    fun updateRemarkOnOrderPayment(params: HashMap<String, Any>) {
        launch {
            val deferred = apiRepo.updateRemarkOnOrderPayment(params)
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", 2)
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    val myString: String? = response.errorBody()?.source()?.readUtf8()
                    val moshi: Moshi =
                        Moshi.Builder()
                            .build()
                    var errorMessage1: String? = null
                    var errorMessage2: String? = null
                    var errorMessage3: String? = null
                    var errorMessage4: String? = null
                    val defaultAdapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        errorMessage1 = defaultAdapter.fromJson(myString ?: "{}")?.message
                    } catch (e: Exception) {
                    }
                    val dynamicAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        errorMessage2 = dynamicAdapter.fromJson(myString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                    }
                    val singleAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        errorMessage3 = singleAdapter.fromJson(myString)?.error
                    } catch (e: Exception) {
                    }
                    val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        errorMessage4 = jsonApiAdapter.fromJson(myString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }

                    Result.Failure(
                        errorMessage1 ?: errorMessage2 ?: errorMessage3 ?: errorMessage4
                        ?: "Internal Server Error", response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                // A protocol error is treated as an empty response
                if (e is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
            // The as? cast turns a body that is not a ServerResponse into null data instead of
            // throwing.
            remarkUpdateLiveData.postValue(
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
     * Creates remarkUpdateLiveData on the first call for updateRemarkOnOrderPayment.
     */
    fun updateRemarkUpdateLiveDataStatus(): LiveData<Event<ResultState>> {
        if (!::remarkUpdateLiveData.isInitialized) {
            remarkUpdateLiveData = MutableLiveData()
        }
        return remarkUpdateLiveData
    }
    /**
     * Getter for the delivered-order result. It sits before updateDeliveredOrder in the file and
     * must be called before that request finishes.
     */
    fun updateDeliveredOrderStatus(): LiveData<Event<ResultState>> {
        if (!::updateDeliveredOrderLiveData.isInitialized) {
            updateDeliveredOrderLiveData = MutableLiveData()
        }
        return updateDeliveredOrderLiveData
    }


    /**
     * Launches the delivered-order update, sending only params to the repository, and posts the
     * ServerResponse data to updateDeliveredOrderLiveData.
     */
    fun updateDeliveredOrder(orderId: String?, params: HashMap<String, Any>) {
        launch {
            val response = try {
                // await runs inside the try, so network exceptions become Failure values instead
                // of ending the coroutine.
                val deferredAwait = apiRepo.updateDeliveredOrder(params).await()

                if (deferredAwait.isSuccessful) {
                    val body = deferredAwait.body()
                    // when binds the body once, so the is-branch smart-casts rawResponse and can
                    // read status without a further cast.
                    val parsed = when (val rawResponse = body) {
                        is ServerResponse<*> -> {
                            if (rawResponse.status) {
                                Result.Success(deferredAwait.body(), deferredAwait.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        }
                        else -> {
                            Result.Success(
                                deferredAwait.body(),
                                deferredAwait.code()
                            )
                        }
                    }

                    parsed

                } else {
                    // The error text is read once and shared by the four numbered parse attempts
                    // below.
                    val errorBody = deferredAwait.errorBody()?.source()?.readUtf8()
                    var errorMessage: String? = null
                    val moshi = Moshi.Builder().build()

                    //type 1
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        errorMessage = defaultAdapter
                            .fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                    }

                    //type 2
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    var dynamicErrorMessage: String? = null
                    try {
                        dynamicErrorMessage = dynamicAdapter
                            .fromJson(errorBody)!!.errors.values.flatten()
                            .joinToString(", ")
                    } catch (e: Exception) {
                    }

                    //type 3
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    var singleErrorMessage: String? = null
                    try {
                        singleErrorMessage = singleAdapter
                            .fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                    }

                    //type 4
                    val adapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    var jsonApiErrorMessage: String? = null
                    try {
                        jsonApiErrorMessage =
                            adapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }

                    // The first format that yields a message wins, in the order above
                    Result.Failure(
                        (errorMessage ?: dynamicErrorMessage ?: singleErrorMessage
                        ?: jsonApiErrorMessage ?: "Internal Server Error"),
                        deferredAwait.code()
                    )
                }
            } catch (exception: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (exception: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // response here is the Result, not the HTTP response. Success posts the data of the
            // ServerResponse body, or null when the body is missing.
            updateDeliveredOrderLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Failure -> ResultState.Failure(
                            response.errorMessage,
                            response.code
                        )
                        is Result.Success -> ResultState.Success((response.body?.data))
                    }
                )
            )
        }
    }

    /**
     * Launches a bill download and posts the raw body to downloadBillLiveData, which
     * downloadCommissionBill, downloadGarageBill and downloadProformaBill also post to.
     */
    fun downloadBill(params: HashMap<String, Any>) {
        launch {
            val response = try {
                val deferredAwait = apiRepo.downloadBill(params).await()

                if (deferredAwait.isSuccessful) {
                    val body = deferredAwait.body()
                    val parsed = when (val rawResponse = body) {
                        is ServerResponse<*> -> {
                            if (rawResponse.status) {
                                Result.Success(deferredAwait.body(), deferredAwait.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        }
                        else -> {
                            Result.Success(
                                deferredAwait.body(),
                                deferredAwait.code()
                            )
                        }
                    }

                    parsed

                } else {
                    // A failed download still has a JSON error body in one of the four formats, so
                    // the same parse sequence is used as for the JSON requests.
                    val errorBody = deferredAwait.errorBody()?.source()?.readUtf8()

                    var errorMessage: String? = null
                    val moshi = Moshi.Builder().build()

                    //type 1
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        errorMessage = defaultAdapter
                            .fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                    }

                    //type 2
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    var dynamicErrorMessage: String? = null
                    try {
                        dynamicErrorMessage = dynamicAdapter
                            .fromJson(errorBody)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                    }

                    //type 3
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    var singleErrorMessage: String? = null
                    try {
                        singleErrorMessage = singleAdapter
                            .fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                    }

                    //type 4
                    val adapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    var jsonApiErrorMessage: String? = null
                    try {
                        jsonApiErrorMessage = adapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }

                    // The first format that yields a message wins, in the order above
                    Result.Failure(
                        (errorMessage ?: dynamicErrorMessage ?: singleErrorMessage
                        ?: jsonApiErrorMessage ?: "Internal Server Error"),
                        deferredAwait.code()
                    )
                }
            } catch (exception: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (exception: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // Unlike the JSON requests, the body itself is posted, not a data field.
            downloadBillLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Failure -> ResultState.Failure(
                            response.errorMessage,
                            response.code
                        )
                        is Result.Success -> ResultState.Success((response.body))
                    }
                )
            )
        }
    }

    /**
     * Creates downloadSurveyorBillLiveData, the target of downloadSurveyorBill only.
     */
    fun getDownloadSurveyorBillStatus(): LiveData<Event<ResultState>> {
        if (!::downloadSurveyorBillLiveData.isInitialized)
            downloadSurveyorBillLiveData = MutableLiveData()
        return downloadSurveyorBillLiveData
    }


// This file shows part of the OrderViewModel class: the two actions that download surveyor and
// commission bills through the API and post the outcome to live data.
// Members used here but declared in other parts:
//   private val downloadBillLiveData: MutableLiveData
//   private val downloadSurveyorBillLiveData: MutableLiveData
     fun downloadSurveyorBill(params: HashMap<String, Any>){
        // Launches a surveyor bill download. The Result is typed as ResponseBody?, and the
        // successful body is posted as it is to downloadSurveyorBillLiveData.
        launch {
            val deferred = apiRepo.downloadSurveyorBill(params)
            // Giving the Result an explicit ResponseBody? type lets the success branch below post
            // the body without a cast.
            val downloadBillResult: Result<ResponseBody?> = try {
                val downloadBillResponse = deferred.await()
                if (downloadBillResponse.isSuccessful) {
                    // The cast to Any? lets the compiler accept an is-check against ServerResponse
                    // on a body typed as ResponseBody.
                    if ((downloadBillResponse.body() as Any?) is ServerResponse<*>) {
                        if ((downloadBillResponse.body() as ServerResponse<*>).status) {
                            Result.Success(downloadBillResponse.body(), downloadBillResponse.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(downloadBillResponse.body(), downloadBillResponse.code())
                    }
                } else {
                    // Try each known error body format in turn; the first message found wins
                    val errorJson = downloadBillResponse.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorJson ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorJson)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorJson)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorJson)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error"
                    Result.Failure(errorMessage, downloadBillResponse.code())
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
            // Both branches map directly; the raw body becomes the Success payload.
            val resultFound = when (downloadBillResult) {
                is Result.Success -> ResultState.Success(downloadBillResult.body)
                is Result.Failure -> ResultState.Failure(downloadBillResult.errorMessage, downloadBillResult.code)
            }
            downloadSurveyorBillLiveData.postValue(Event(resultFound))
        }
    }

    /**
     * Commission bill download with the same steps as downloadSurveyorBill, except that the result
     * goes to downloadBillLiveData, shared with downloadBill and the garage and proforma
     * downloads.
     */
    fun downloadCommissionBill(params: HashMap<String, Any>){
        launch {
            val deferred = apiRepo.downloadCommissionBill(params)
            val downloadBillResult: Result<ResponseBody?> = try {
                val downloadBillResponse = deferred.await()
                if (downloadBillResponse.isSuccessful) {
                    if ((downloadBillResponse.body() as Any?) is ServerResponse<*>) {
                        if ((downloadBillResponse.body() as ServerResponse<*>).status) {
                            Result.Success(downloadBillResponse.body(), downloadBillResponse.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(downloadBillResponse.body(), downloadBillResponse.code())
                    }
                } else {
                    // Try each known error body format in turn; the first message found wins
                    val errorJson = downloadBillResponse.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorJson ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorJson)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorJson)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorJson)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error"
                    Result.Failure(errorMessage, downloadBillResponse.code())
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
            val resultFound = when (downloadBillResult) {
                is Result.Success -> ResultState.Success(downloadBillResult.body)
                is Result.Failure -> ResultState.Failure(downloadBillResult.errorMessage, downloadBillResult.code)
            }
            // Posting here can replace a pending value from another download method that shares
            // this LiveData.
            downloadBillLiveData.postValue(Event(resultFound))
        }
    }



    /**
     * Launches a garage bill download using let and when instead of if/else, with the same
     * outcomes as the other downloads, and posts the body to the shared downloadBillLiveData.
     */
    fun downloadGarageBill(params: HashMap<String, Any>) {
        launch {

            val result = try {
                // let names the awaited reply, and the when without a subject tests isSuccessful
                // first.
                apiRepo.downloadGarageBill(params).await().let { response ->
                    when {
                        response.isSuccessful -> {
                            // when on the upcast body takes the ServerResponse branch only for
                            // ServerResponse instances; any other body, null included, is a
                            // success.
                            when (response.body() as Any?) {
                                is ServerResponse<*> -> {
                                    if ((response.body() as ServerResponse<*>).status) {
                                        Result.Success(response.body(), response.code() ?: -1)
                                    } else {

                                        Result.Failure("", 2)
                                    }
                                }
                                else -> {
                                    Result.Success(response.body(), response.code() ?: -1)
                                }
                            }
                        }
                        else -> {
                            val errorBody = response.errorBody()?.source()?.readUtf8()
                            val moshi = Moshi.Builder().build()

                            // Region Error Adapters
                            val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)

                            val defaultErrorResponse =
                                try {
                                    defaultErrorAdapter.fromJson(errorBody ?: "{}")?.message
                                } catch (e: Exception) {
                                    null
                                }


                            // errors:{email: ['email is incorrect']}
                            val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                            val dynamicErrorResponse =
                                try {
                                    dynamicErrorAdapter.fromJson(errorBody)!!.errors.values.flatten()
                                        .joinToString(", ")
                                } catch (e: Exception) {
                                    null
                                }

                            // error: {errorObj}
                            val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                            val singleErrorResponse =
                                try {
                                    singleErrorAdapter.fromJson(errorBody)!!.error
                                } catch (e: Exception) {
                                    null
                                }
                            // EndRegion Error Adapters
                            // JSON API ERROR ADAPTER
                            val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                            val jsonApiErrorResponse =
                                try {
                                    jsonApiErrorAdapter.fromJson(errorBody)?.errorList?.get(
                                        0
                                    )?.message
                                } catch (e: Exception) {
                                    null
                                }
                            // The explicit String type holds because the final fallback makes the
                            // whole chain non-null.
                            val errorMessage: String = defaultErrorResponse
                                ?: dynamicErrorResponse ?: singleErrorResponse
                                ?: jsonApiErrorResponse ?: "Internal Server Error"
                            Result.Failure(errorMessage, response.code() ?: -1)
                        }
                    }
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            }
            catch (e: CancellationException) {
                Result.Failure("", 204)
            }
            catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // The body is cast to ResponseBody? before posting, so observers receive the raw
            // stream or null.
            downloadBillLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success((result.body as ResponseBody?))
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }

    /**
     * Proforma bill download, handled the same way as downloadGarageBill apart from the repository
     * call. Its result also lands in downloadBillLiveData.
     */
    fun downloadProformaBill(params: HashMap<String, Any>) {
        launch {

            val result = try {
                apiRepo.downloadProformaBill(params).await().let { response ->
                    when {
                        response.isSuccessful -> {
                            when (response.body() as Any?) {
                                is ServerResponse<*> -> {
                                    if ((response.body() as ServerResponse<*>).status) {
                                        Result.Success(response.body(), response.code() ?: -1)
                                    } else {

                                        Result.Failure("", 2)
                                    }
                                }
                                else -> {
                                    Result.Success(response.body(), response.code() ?: -1)
                                }
                            }
                        }
                        else -> {
                            val errorBody = response.errorBody()?.source()?.readUtf8()
                            val moshi = Moshi.Builder().build()

                            // Region Error Adapters
                            val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)

                            val defaultErrorResponse =
                                try {
                                    defaultErrorAdapter.fromJson(errorBody ?: "{}")?.message
                                } catch (e: Exception) {
                                    null
                                }


                            // errors:{email: ['email is incorrect']}
                            val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                            val dynamicErrorResponse =
                                try {
                                    dynamicErrorAdapter.fromJson(errorBody)!!.errors.values.flatten()
                                        .joinToString(", ")
                                } catch (e: Exception) {
                                    null
                                }

                            // error: {errorObj}
                            val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                            val singleErrorResponse =
                                try {
                                    singleErrorAdapter.fromJson(errorBody)!!.error
                                } catch (e: Exception) {
                                    null
                                }
                            // EndRegion Error Adapters
                            // JSON API ERROR ADAPTER
                            val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                            val jsonApiErrorResponse =
                                try {
                                    jsonApiErrorAdapter.fromJson(errorBody)?.errorList?.get(
                                        0
                                    )?.message
                                } catch (e: Exception) {
                                    null
                                }
                            val errorMessage: String = defaultErrorResponse
                                ?: dynamicErrorResponse ?: singleErrorResponse
                                ?: jsonApiErrorResponse ?: "Internal Server Error"
                            Result.Failure(errorMessage, response.code() ?: -1)
                        }
                    }
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            }
            catch (e: CancellationException) {
                Result.Failure("", 204)
            }
            catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // Posts to the same LiveData as the garage, commission and plain bill downloads.
            downloadBillLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success((result.body as ResponseBody?))
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }

    /**
     * Creates downloadBillLiveData on the first call. One observer of it receives the outcomes of
     * four different download methods, and no field tells them apart.
     */
    fun getDownloadBillStatus(): LiveData<Event<ResultState>> {
        if (!(::downloadBillLiveData.isInitialized)) {
            downloadBillLiveData = MutableLiveData()
        }
        return downloadBillLiveData
    }


    /** Reset Order Status: observers see no state until the next load **/
    fun reset () {
        // Sets the value directly instead of posting it, so reset must be called on the main
        // thread; LiveData's setValue throws otherwise. Clearing through getOrderStatus also
        // creates the LiveData if no one has asked for it yet.
        getOrderStatus().value = null
    }
    /**
     * The getter's return type is widened to LiveData, so this cast back to MutableLiveData is
     * what lets reset set the value. It holds because the getter only ever stores a
     * MutableLiveData.
     */
    private fun getOrderStatus() = getOrderDetailsLiveData() as MutableLiveData<Event<ResultState>>

    /**
     * Launches an estimate download and posts the body, cast to ResponseBody?, to
     * downloadEstimateLiveData.
     */
    fun downloadEstimate(params: HashMap<String, Any>) {
        launch {
            val deferred = apiRepo.downloadEstimate(params)
            // The result is typed Result<Any>, so the success branch further down has to cast the
            // body to ResponseBody? before posting.
            val result: Result<Any> = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    val responseObj = response.body()
                    // responseObj is a local val, so the is-check smart-casts it and status is
                    // read without a cast.
                    if (responseObj is ServerResponse<*>) {
                        if (responseObj.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val errorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errorResponse = try {
                        errorAdapter.fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorAdapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                    val errorResponse2 = try {
                        errorAdapter2.fromJson(errorBody)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val errorAdapter3 = moshi.adapter(SingleErrorResponse::class.java)
                    var errorResponse3: String? = null
                    // Assigned once from the try expression; any parse exception yields null.
                    errorResponse3 = try {
                        errorAdapter3.fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val errorAdapter4 = moshi.adapter(JsonApiErrorResponse::class.java)
                    var errorResponse4: String? = null
                    errorResponse4 = try {
                        errorAdapter4.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // The first parser that yields a message takes precedence
                    var error = "Internal Server Error"
                    // The checks run from the last parser to the first, each overwriting error, so
                    // the earliest non-null message is what remains. Example: errorResponse4 = "d"
                    // and errorResponse2 = "b" with the rest null make error "d", then "b", and
                    // "b" is reported.
                    if (errorResponse4 != null) {
                        error = errorResponse4
                    }
                    if (errorResponse3 != null) {
                        error = errorResponse3
                    }
                    if (errorResponse2 != null) {
                        error = errorResponse2
                    }
                    if (errorResponse != null) {
                        error = errorResponse
                    }

                    Result.Failure(error, response.code())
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

            // Success posts the raw download body; Failure keeps the message and code from the
            // mapping above.
            downloadEstimateLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success(result.body as ResponseBody?)
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    }
                )
            )

        }
    }

    /**
     * Creates downloadSurveyorEstimateLiveData, which only downloadSurveyorEstimate posts to.
     */
    fun getDownloadSurveyorEstimateStatus(): LiveData<Event<ResultState>> {
        if (!::downloadSurveyorEstimateLiveData.isInitialized)
            downloadSurveyorEstimateLiveData = MutableLiveData()
        return downloadSurveyorEstimateLiveData
    }

    /**
     * Launches the surveyor estimate download. The request goes through the repository's
     * downloadSurveyorBill call with the given params, and the outcome is posted to
     * downloadSurveyorEstimateLiveData, not to downloadSurveyorBillLiveData.
     */
    fun downloadSurveyorEstimate(params: HashMap<String, Any>) {
        launch {
            val deferred = apiRepo.downloadSurveyorBill(params)
            val result: Result<Any> = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    val responseObj = response.body()
                    if (responseObj is ServerResponse<*>) {
                        if (responseObj.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val errorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errorResponse = try {
                        errorAdapter.fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorAdapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                    val errorResponse2 = try {
                        errorAdapter2.fromJson(errorBody)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val errorAdapter3 = moshi.adapter(SingleErrorResponse::class.java)
                    var errorResponse3: String? = null
                    errorResponse3 = try {
                        errorAdapter3.fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val errorAdapter4 = moshi.adapter(JsonApiErrorResponse::class.java)
                    var errorResponse4: String? = null
                    errorResponse4 = try {
                        errorAdapter4.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // The first parser that yields a message takes precedence
                    var error = "Internal Server Error"
                    // Reverse-order overwriting again gives the first parser's message priority;
                    // if all four are null, the fixed fallback remains.
                    if (errorResponse4 != null) {
                        error = errorResponse4
                    }
                    if (errorResponse3 != null) {
                        error = errorResponse3
                    }
                    if (errorResponse2 != null) {
                        error = errorResponse2
                    }
                    if (errorResponse != null) {
                        error = errorResponse
                    }

                    Result.Failure(error, response.code())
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

            // The body is cast to ResponseBody? because the Result is typed with Any.
            downloadSurveyorEstimateLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success(result.body as ResponseBody?)
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    }
                )
            )

        }
    }

    /**
     * Creates downloadEstimateLiveData on the first call; downloadEstimate posts to it.
     */
    fun getDownloadEstimateStatus(): LiveData<Event<ResultState>> {
        if (!::downloadEstimateLiveData.isInitialized)
            downloadEstimateLiveData = MutableLiveData()
        return downloadEstimateLiveData
    }


    /**
     * Launches a job card download and posts the body, cast to ResponseBody?, to
     * downloadJobCardLiveData.
     */
    fun downloadJobCard(params: HashMap<String, Any>) {
        launch {
            val deffered = apiRepo.downloadJobCard(params)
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
                        // The elvis throw turns a null parse into an exception, so the empty catch
                        // leaves dynamicError null, the same effect as !! elsewhere.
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
                    // error is replaced only when the default parser found nothing, so a
                    // default-format message wins over all the others.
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
            // Failure carries the mapped message and code; Success carries the raw job card body.
            downloadJobCardLiveData.postValue(Event(when(result){
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(result.body as ResponseBody?)
            }))
        }
    }

    /**
     * Creates downloadJobCardLiveData on the first call.
     */
    fun getDownloadJobCardStatus(): LiveData<Event<ResultState>> {
        if(!::downloadJobCardLiveData.isInitialized) downloadJobCardLiveData = MutableLiveData()
        return downloadJobCardLiveData
    }
    
    /**
     * Launches a tax type change and posts the whole ServerResponse, cast to ServerResponse<Any>?,
     * to updateTaxTypeLiveData, so observers read status and data themselves.
     */
    fun updateTaxTypeOrder(params: HashMap<String, Any>){
        launch {
            val deffered = apiRepo.updateTaxTypeOrder(params)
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
                    // error starts null and is set by the default parser first; the other three
                    // parsers only matter if it stays null.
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
            // Unlike most actions, the posted success value is the wrapper, not its data field.
            updateTaxTypeLiveData.postValue(Event(when(result){
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(result.body as ServerResponse<Any>?)
            }))
        }
    }

    /**
     * Creates updateTaxTypeLiveData on the first call.
     */
    fun getUpdateTaxTypeStatus(): LiveData<Event<ResultState>> {
        if(!::updateTaxTypeLiveData.isInitialized) updateTaxTypeLiveData = MutableLiveData()
        return updateTaxTypeLiveData
    }

// Order update and mark-order-complete calls, each running in the background and posting its
// outcome to the matching live data, plus the getters that expose that live data.
    fun updateOrder(params: HashMap<String, Any>) {
        // Launches an order update and posts the whole response body to updateOrderLiveData.
        launch {
            // Result<*> lets the branches of the when produce Results with different body types.
            val result: Result<*> = try {
                val response = apiRepo.updateOrder(params).await()

                if (response.isSuccessful) {
                    // Binding the body in the when subject smart-casts data in the ServerResponse
                    // branch.
                    when (val data = response.body()) {
                        is ServerResponse<*> ->
                            if (data.status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Try each known error body format in turn
                    var ownErrorMsg: String? = null
                    // run makes the adapter the receiver, so fromJson here is the adapter's own
                    // method. The try inside assigns null on any parse exception.
                    moshi.adapter(DefaultErrorResponse::class.java).run {
                        ownErrorMsg = try {
                            fromJson(errorString ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }
                    }

                    var errorMsg: String? = null
                    // Same pattern for field errors: the !! forces a null parse into the catch,
                    // which sets errorMsg to null.
                    moshi.adapter(DynamicErrorResponse::class.java).run {
                        errorMsg = try {
                            fromJson(errorString)!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                    }

                    var errorJsonMsg: String? = null
                    moshi.adapter(SingleErrorResponse::class.java).run {
                        errorJsonMsg = try {
                            fromJson(errorString)!!.error
                        } catch (e: Exception) {
                            null
                        }
                    }

                    var errorJsonApiMsg: String? = null
                    moshi.adapter(JsonApiErrorResponse::class.java).run {
                        errorJsonApiMsg = try {
                            fromJson(errorString)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }
                    }

                    val message = ownErrorMsg ?: errorMsg ?: errorJsonMsg ?: errorJsonApiMsg
                    ?: "Internal Server Error"

                    Result.Failure(message, response.code())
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

            // Success carries the full body, including the ServerResponse status.
            updateOrderLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success(result.body)
                    }
                )
            )
        }
    }

    /**
     * Creates updateOrderLiveData on the first call; updateOrder posts to it.
     */
    fun getUpdateOrdereStatus(): LiveData<Event<ResultState>> {
        if (!::updateOrderLiveData.isInitialized) {
            updateOrderLiveData = MutableLiveData()
        }
        return updateOrderLiveData
    }

    /**
     * Same flow as updateOrder but through the repository's markOrderComplete call, posting the
     * whole body to markOrderCompleteLiveData.
     */
    fun markOrderComplete(params: HashMap<String, Any>) {
        launch {
            val result: Result<*> = try {
                val response = apiRepo.markOrderComplete(params).await()

                if (response.isSuccessful) {
                    when (val data = response.body()) {
                        is ServerResponse<*> ->
                            if (data.status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Try each known error body format in turn
                    var ownErrorMsg: String? = null
                    moshi.adapter(DefaultErrorResponse::class.java).run {
                        ownErrorMsg = try {
                            fromJson(errorString ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }
                    }

                    var errorMsg: String? = null
                    moshi.adapter(DynamicErrorResponse::class.java).run {
                        errorMsg = try {
                            fromJson(errorString)!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                    }

                    var errorJsonMsg: String? = null
                    moshi.adapter(SingleErrorResponse::class.java).run {
                        errorJsonMsg = try {
                            fromJson(errorString)!!.error
                        } catch (e: Exception) {
                            null
                        }
                    }

                    var errorJsonApiMsg: String? = null
                    moshi.adapter(JsonApiErrorResponse::class.java).run {
                        errorJsonApiMsg = try {
                            fromJson(errorString)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }
                    }

                    val message = ownErrorMsg ?: errorMsg ?: errorJsonMsg ?: errorJsonApiMsg
                    ?: "Internal Server Error"

                    Result.Failure(message, response.code())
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

            // The post runs after the try whatever the outcome, so getMarkOrderCompleteLiveData
            // must have been called by then.
            markOrderCompleteLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success(result.body)
                    }
                )
            )
        }
    }

    /**
     * Creates markOrderCompleteLiveData on the first call.
     */
    fun getMarkOrderCompleteLiveData(): LiveData<Event<ResultState>> {
        if (!::markOrderCompleteLiveData.isInitialized) {
            markOrderCompleteLiveData = MutableLiveData()
        }
        return markOrderCompleteLiveData
    }


    /**
     * Launches the send-to-CR request and posts the whole body to sendToCRLiveData.
     */
    fun sendToCR(params: HashMap<String, Any>) {
        launch {
            val request = apiRepo.sendToCR(params)
            val response = try {
                val apiResponse = request.await()
                if (apiResponse.isSuccessful) {
                    val serverResponse = apiResponse.body()
                    // when with a subject on the local serverResponse lets the is-branch read
                    // status directly.
                    when (serverResponse) {
                        is ServerResponse<*> -> {
                            if (serverResponse.status) {
                                Result.Success(apiResponse.body(), apiResponse.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        }
                        else -> Result.Success(apiResponse.body(), apiResponse.code())
                    }
                } else {
                    val errorString = apiResponse.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // The error body may come in one of several formats; the first one that parses wins.
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorString ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorString)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorString)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorString)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error"
                    Result.Failure(errorMessage, apiResponse.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException){
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }
            // response is the Result here; Success posts its body unchanged.
            sendToCRLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Failure -> ResultState.Failure(response.errorMessage, response.code)
                        is Result.Success -> ResultState.Success(response.body)
                    }
                )
            )
        }
    }

    /**
     * Creates sendToCRLiveData on the first call.
     */
    fun getSendToCRStatus(): LiveData<Event<ResultState>> {
        if (!::sendToCRLiveData.isInitialized) {
            sendToCRLiveData = MutableLiveData()
        }
        return sendToCRLiveData
    }

    /**
     * Launches an estimate update with the request object and posts the ServerResponse data, or
     * null for other bodies, to orderEstimateUpdateLiveData.
     */
    fun updateOrderEstimate(params: SaveEstimateRequest) {
        launch {
            val request = apiRepo.updateOrderEstimate(params)
            val response = try {
                val apiResponse = request.await()

                if (apiResponse.isSuccessful) {
                    val serverResponse = apiResponse.body()
                    when (serverResponse) {
                        is ServerResponse<*> -> {
                            if (serverResponse.status) {
                                Result.Success(apiResponse.body(), apiResponse.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        }
                        else -> Result.Success(apiResponse.body(), apiResponse.code())
                    }
                } else {
                    val errorString = apiResponse.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // The error body may come in one of several formats; the first one that parses wins.
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorString ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorString)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorString)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorString)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error"
                    Result.Failure(errorMessage, apiResponse.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException){
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // The as? cast yields null data instead of throwing when the body is not a
            // ServerResponse.
            orderEstimateUpdateLiveData.postValue(
                    Event(
                            when (response) {
                                is Result.Failure -> ResultState.Failure(response.errorMessage, response.code)
                                is Result.Success -> ResultState.Success((response.body as? ServerResponse<*>)?.data)
                            }
                    )
            )
        }
    }

    /**
     * Creates orderEstimateUpdateLiveData on the first call.
     */
    fun orderEstimateUpdateStatus(): LiveData<Event<ResultState>> {
        if (!::orderEstimateUpdateLiveData.isInitialized) {
            orderEstimateUpdateLiveData = MutableLiveData()
        }
        return orderEstimateUpdateLiveData
    }

    // Generate(Save) order estimate
    fun generateIvoiceOrderEstimate(params: SaveEstimateRequest) {
        // Launches the estimate generation and posts the data of the returned ServerResponse to
        // orderInvoiceGenerateLiveData. It takes the same request type as updateOrderEstimate but
        // uses a different repository call.
        launch {
            val orderInvoiceDV = apiRepo.generateIvoiceOrderEstimate(params)
            val result = try {
                val response = orderInvoiceDV.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorStr = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    var defaultErrorMsg: String? = null
                    var dynamicErrorMsg: String? = null
                    var singleErrorMsg: String? = null
                    var jsonApiMsg: String? = null
                    try {
                        defaultErrorMsg =
                            moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorStr ?: "{}")?.message
                    } catch (e: Exception) {
                    }
                    try {
                        // errorStr!! throws when there was no error body, and the catch swallows
                        // it, so on a missing body only the default parser, with its "{}"
                        // fallback, can produce a message.
                        dynamicErrorMsg =
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorStr!!)!!.errors.values.flatten()
                                .joinToString(", ")
                    } catch (e: Exception) {
                    }
                    try {
                        singleErrorMsg =
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(errorStr!!)!!.error
                    } catch (e: Exception) {
                        // The null in this catch is just the discarded value of the try
                        // expression; singleErrorMsg keeps its earlier null.
                        null
                    }
                    try {
                        jsonApiMsg =
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorStr!!)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    Result.Failure(
                        defaultErrorMsg ?: dynamicErrorMsg ?: singleErrorMsg ?: jsonApiMsg ?: "Internal Server Error",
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
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // Only the data part of a ServerResponse body is posted.
            orderInvoiceGenerateLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            ResultState.Success((result.body as? ServerResponse<*>)?.data)
                        }
                    }
                )
            )
        }
    }

    /**
     * Creates orderInvoiceGenerateLiveData on the first call.
     */
    fun orderInvoiceGenerateStatus(): LiveData<Event<ResultState>> {
        if (!(::orderInvoiceGenerateLiveData.isInitialized))
            orderInvoiceGenerateLiveData = MutableLiveData()
        return orderInvoiceGenerateLiveData
    }

    // save job card

    fun saveJobCard(params: SaveJobCardRequest) {
        // Launches a job card save and posts the whole response body, not its data field, to
        // saveJobCardLiveData.
        launch {
            val jobCardDV = apiRepo.saveJobCard(params)
            val result = try {
                val response = jobCardDV.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorStr = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    var defaultErrorMsg: String? = null
                    var dynamicErrorMsg: String? = null
                    var singleErrorMsg: String? = null
                    var jsonApiMsg: String? = null
                    try {
                        defaultErrorMsg =
                            moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorStr ?: "{}")?.message
                    } catch (e: Exception) {
                    }
                    try {
                        // As in generateIvoiceOrderEstimate, the !! on errorStr sends a missing
                        // body straight to the catch, leaving dynamicErrorMsg null.
                        dynamicErrorMsg =
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorStr!!)!!.errors.values.flatten()
                                .joinToString(", ")
                    } catch (e: Exception) {
                    }
                    try {
                        singleErrorMsg =
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(errorStr!!)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    try {
                        jsonApiMsg =
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorStr!!)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    Result.Failure(
                        defaultErrorMsg ?: dynamicErrorMsg ?: singleErrorMsg ?: jsonApiMsg ?: "Internal Server Error",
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
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // Observers receive the full body, so they check the ServerResponse status and data
            // themselves.
            saveJobCardLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            ResultState.Success(result.body)
                        }
                    }
                )
            )
        }
    }

    /**
     * Creates saveJobCardLiveData on the first call.
     */
    fun saveJobCardStatus(): LiveData<Event<ResultState>> {
        if (!(::saveJobCardLiveData.isInitialized))
            saveJobCardLiveData = MutableLiveData()
        return saveJobCardLiveData
    }

    /**
     * Creates fileListLiveData on the first call; getFileNameList posts to it.
     */
    fun getFileListStatus(): LiveData<Event<ResultState>> {
        if (!(::fileListLiveData.isInitialized))
            fileListLiveData = MutableLiveData()
        return fileListLiveData
    }

    /**
     * Created only by getFileUploadStatus, which has to be called before an upload finishes
     * because uploadFiles posts to it.
     */

    fun getFileNameList(orderId: String) {
        // Launches a file list request for the order through apiResult, which returns the typed
        // ServerResponse<FileListResponse>, and posts its data to fileListLiveData.
        launch {
            when (val value =
                apiResult<ServerResponse<FileListResponse>>(
                    apiRepo.getFileNameList(
                        orderId
                    )
                )) {
                is Result.Failure -> {
                    // Uses named arguments, so the order differs from the positional
                    // ResultState.Failure(message, code) calls elsewhere while the values go to
                    // the same parameters.
                    fileListLiveData.postValue(Event(ResultState.Failure(errorCode = value.code, errorMessage = value.errorMessage)))
                }
                is Result.Success -> {
                    // body is nullable, so an empty 2xx reply posts Success(null).
                    fileListLiveData.postValue(Event(ResultState.Success(value.body?.data)))
                }
            }
        }
    }

    /**
     * Creates fileUploadLiveData. uploadImages can post a failure to it before any request is
     * made, so call this first.
     */
    fun getFileUploadStatus(): LiveData<Event<ResultState>> {
        if (!::fileUploadLiveData.isInitialized) {
            fileUploadLiveData = MutableLiveData<Event<ResultState>>()
        }
        return fileUploadLiveData
    }

    /**
     * Builds a multipart upload for one insurance file and hands it to uploadFiles. The
     * Utility.compressImage call runs on the calling thread before any coroutine is launched; only
     * the upload itself is asynchronous.
     */
    fun uploadImages(
        insuranceType: InsuranceType?, orderId: String
    ) {
        // JobCardImage only holds the parsed Uri here.
        val image = JobCardImage()
        val data = hashMapOf<String, RequestBody>()
        var part: MultipartBody.Part
        val parts = arrayListOf<MultipartBody.Part>()

        // A null insuranceType or fileUri leaves the uri null.
        image.uri = insuranceType?.fileUri?.let { Uri.parse(it) }

        // A null insuranceType sends the string "null" for file_id and is_multiple, because
        // toString on a null value gives "null".
        data["file_id"] = CommonUtils.createPartFromString(insuranceType?.id.toString())
        data["is_multiple"] = CommonUtils.createPartFromString(insuranceType?.isMultiple.toString())
        data["order_id"] = CommonUtils.createPartFromString( orderId)
        // image.uri.toString() is "null" when the uri is null. Whatever compressImage returns is
        // used as a file path. Only an IOException is caught here: it posts a Failure with code
        // 500 and returns without uploading.
        val requestImage = try {
            File(Utility.compressImage(image.uri.toString()))
        } catch (e: IOException) {
            fileUploadLiveData.postValue(Event(ResultState.Failure("No data found", 500)))
            return
        }
        // asRequestBody reads the file when the request is written, not at this point, so the file
        // must still exist when the upload runs.
        val requestBody: RequestBody =
            requestImage.asRequestBody("image/*".toMediaTypeOrNull())
        // The current time in milliseconds serves as the part's file name, so two uploads in the
        // same millisecond send the same name.
        part = MultipartBody.Part.createFormData(
            "insuranceFile",
            System.currentTimeMillis().toString(),
            requestBody
        )
        parts.add(part)
        // The same body also goes into the data map under insuranceFile, so it travels both as a
        // map entry and inside the part list.
        data["insuranceFile"] = requestBody
        // uploadFiles launches the request, so uploadImages returns before the upload finishes.
        uploadFiles(data,parts )
    }

    /**
     * Launches the upload through apiResult and posts the raw ResponseBody, or the failure, to
     * fileUploadLiveData.
     */
    private fun uploadFiles(
        data: HashMap<String, RequestBody>,
        images: ArrayList<MultipartBody.Part>,
    ) {
        // Both outcomes are posted to fileUploadLiveData, the same LiveData that a compression
        // failure in uploadImages uses.
        launch {
            when (val value =
                apiResult<ResponseBody>(
                    apiRepo.uploadFiles(data, images)
                )) {
                is Result.Failure -> {
                    fileUploadLiveData.postValue(
                        Event(
                            ResultState.Failure(
                                errorCode = value.code,
                                errorMessage = value.errorMessage
                            )
                        )
                    )
                }
                is Result.Success -> {
                    fileUploadLiveData.postValue(Event(ResultState.Success(value.body)))
                }
            }
        }
    }

    // Awaits the call and maps the response, its error body or the thrown exception to a Result
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> apiResult(deferred: Deferred<Response<T>>): Result<T> {
        // Generic form of the mapping the other methods write out inline: await, check HTTP
        // success and ServerResponse status, parse the error body with the four adapters, and map
        // exceptions to codes 101, 500 and 204.
        return try {
            // The await is the only suspension point, and it sits inside the try, so every network
            // exception is turned into a Failure value.
            val response = deferred.await()
            if (response.isSuccessful) {
                val body = response.body()
                if (body is ServerResponse<*>) {
                    if (body.status) {
                        // The cast to T is unchecked because of type erasure, so it does not fail
                        // here; a wrong T would only show up where the caller reads the body.
                        Result.Success(body as T, response.code())
                    } else {
                        Result.Failure("", 2)
                    }
                } else {
                    // body may be null here; Success then carries null, which callers handle
                    // through body?.
                    Result.Success(body as T, response.code())
                }
            } else {
                // Read once because reading the error source consumes it; all four parsers reuse
                // errorText.
                val errorText = response.errorBody()?.source()?.readUtf8()
                val moshi = Moshi.Builder().build()
                val defaultMessage = try {
                    moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorText ?: "{}")?.message
                } catch (e: Exception) {
                    null
                }
                // The !! makes a null parse result throw into the catch, so dynamicMessage is null
                // unless an errors map was present.
                val dynamicMessage = try {
                    moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorText)!!
                        .errors.values.flatten().joinToString(", ")
                } catch (e: Exception) {
                    null
                }
                val singleMessage = try {
                    moshi.adapter(SingleErrorResponse::class.java).fromJson(errorText)!!.error
                } catch (e: Exception) {
                    null
                }
                // Only the first JSON:API entry is used; an empty list throws into the catch and
                // leaves jsonApiMessage null.
                val jsonApiMessage = try {
                    moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorText)
                        ?.errorList?.get(0)?.message
                } catch (e: Exception) {
                    null
                }
                // The first error format that yields a message wins
                Result.Failure(
                    defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage ?: "Internal Server Error",
                    response.code()
                )
            }
        } catch (e: UnknownHostException) {
            // Same exception codes as the inline versions, so results from apiResult look the same
            // to observers.
            Result.Failure("Failed to connect to server", 101)
        } catch (e: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            // Cancellation is returned as a Failure instead of being rethrown, so the launching
            // coroutine still goes on to post it.
            Result.Failure("", 204)
        } catch (e: Exception) {
            // ProtocolException gets 204 and any other exception 500, both with the text "No data
            // found".
            if (e is ProtocolException) {
                Result.Failure("No data found", 204)
            } else {
                Result.Failure("No data found", 500)
            }
        }
    }
}
