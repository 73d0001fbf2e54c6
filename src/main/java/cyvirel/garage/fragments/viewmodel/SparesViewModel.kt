/*
 * Runs the server requests behind a spare-parts screen. Each public request method either launches
 * a coroutine on this view model or, for the two searches, suspends the caller. It awaits a
 * Deferred Retrofit Response from APIRepository, folds the outcome into a Result, maps that to a
 * ResultState and posts it, wrapped in an Event, to a LiveData field kept for that request alone.
 * All LiveData fields are lateinit and are created only by their matching status getter or
 * property, so a screen must fetch that LiveData before starting the request, or the final
 * postValue throws UninitializedPropertyAccessException. An HTTP success whose ServerResponse
 * status is false still becomes Failure with code 2. An error response is parsed against four
 * error shapes in a fixed priority, and network exceptions become fixed messages with codes 101,
 * 500 or 204. resultOf holds that mapping in one place for the searches, while the other requests
 * carry an inline form of the same steps.
 */
package cyvirel.garage.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import cyvirel.garage.api.APIRepository
import cyvirel.garage.api.request.spares.CreatePartRequest
import cyvirel.garage.api.request.spares.OrderStatusChangeRequest
import cyvirel.garage.api.request.spares.PlaceOrUpdateSkuCarWiseOrder
import cyvirel.garage.api.response.spares.SkuOrdersForCarOrderResponseModel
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
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Both constructor arguments go to BaseViewModel. Because apiRepo is a plain parameter, not a val,
 * the methods below reach the repository through the base class. They start coroutines with launch
 * on this view model itself, written this.launch in getAllBulkBasedSkuOrders, so the coroutine
 * scope also comes from that base class.
 */
class SparesViewModel(
    app: Application,
    apiRepo: APIRepository
) :
    BaseViewModel(app, apiRepo) {
    /**
     * Each request has its own LiveData, so results of different requests never overwrite each
     * other, while a second call of the same request replaces the first one's value. Every field
     * is lateinit and built by its getter. A request whose getter was never called fails at
     * postValue, after its network call has already finished.
     */
    private lateinit var carBrandsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var carModelsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var carVariantsLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Filled in turn by getCarBrandsList, getCarModelsList, getCarVariantsList and
     * getCarFuelTypesList. Each of the last three sends one string to the repository.
     */
    private lateinit var carFuelTypesLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var searchCategoriesLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Written by searchPart and handed out through the searchedPartStatus property rather than a
     * get...Status() function.
     */
    private lateinit var searchPartLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var createPartLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Like searchPartLiveData, exposed through a property getter, cancelPartStatus, instead of a
     * function.
     */
    private lateinit var cancelPartLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var updateOrderLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var placeOrderLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Kept apart from placeOrderLiveData, so observers of placeOrder and of
     * placeSingleItemSkuOrder never receive each other's results.
     */
    private lateinit var placeSingleItemOrderLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var skuOrdersForCarOrderLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var skuOrderDetailsLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var markPartReceivedLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var deletePartLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Unlike the other fields, a success posted here carries the raw ResponseBody rather than
     * ServerResponse.data.
     */
    private lateinit var downloadBillLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var allCarBasedSkuOrdersLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Creates the LiveData on the first call and returns the same instance afterwards, so several
     * observers share one stream. The return type is LiveData, so callers can observe it but
     * cannot post to it.
     */
    fun getAllCarBasedSkuOrdersStatus(): LiveData<Event<ResultState>> {
        if (!::allCarBasedSkuOrdersLiveData.isInitialized)
            allCarBasedSkuOrdersLiveData = MutableLiveData<Event<ResultState>>()

        return allCarBasedSkuOrdersLiveData
    }

    /**
     * Returns at once. The outcome reaches observers only through allCarBasedSkuOrdersLiveData, as
     * ResultState.Success with ServerResponse.data or as ResultState.Failure with a message and a
     * code.
     */
    fun getAllCarBasedSkuOrders(params: HashMap<String, Any>) {
        launch {
            val allCarBasedSkuOrders = apiRepo.getAllCarBasedSkuOrders(params)
            val result = try {
                val response = allCarBasedSkuOrders.await()
                // isSuccessful covers HTTP 200 to 299, and within that range the body's own status
                // flag still decides. Example: HTTP 200 with status false becomes Failure("", 2),
                // so observers get an empty message and code 2 instead of the HTTP code.
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        val serverRes = response.body() as ServerResponse<*>
                        if (serverRes.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        // Any body that is not a ServerResponse, a null body included, is accepted
                        // as success. The mapping at the end then turns it into Success(null)
                        // because the safe cast fails.
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // Try each known error body format; the first message found wins
                    val errorString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                    var error = try {
                        // Only this first parse replaces a missing body with "{}". The other three
                        // get the raw string, and anything they throw on null or on JSON of
                        // another shape is caught and becomes null.
                        adapter.fromJson(errorString ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val adapter2 =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    var error2 = try {
                        // Joins every message under every key, in map order. Example:
                        // {"errors":{"name":["is required"],"qty":["too large"]}} gives "is
                        // required, too large". The !! makes a null parse throw, so the catch
                        // yields null instead.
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
                        // Reads only the first entry of errorList. An empty list makes get(0)
                        // throw IndexOutOfBoundsException, which the catch turns into null.
                        adapter4.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // The order is the DefaultErrorResponse message, then the joined dynamic
                    // errors, then the single error string, then the first JSON:API message. A
                    // later format is used only when every earlier one gave null.
                    if (error == null)
                        error = error2
                    if (error == null)
                        error = error3
                    if (error == null)
                        error = error4

                    // The HTTP code stays with the message. Example: a 422 whose body matches none
                    // of the formats posts Failure("Internal Server Error", 422).
                    Result.Failure(error ?: "Internal Server Error", response.code())
                }
            } catch (e: UnknownHostException) {
                // Code 101 comes only from an UnknownHostException, so observers can tell it apart
                // from the timeout and the generic 500 cases.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // A timeout reports 500, the same code as an unexpected exception; only the
                // message, "Timeout" versus "No data found", tells the two apart.
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Catching CancellationException means a cancelled await does not end this
                // coroutine. Execution falls through, and Failure("", 204) is still posted.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // The catch clauses are tried in order, and UnknownHostException and
                // SocketTimeoutException are both IOExceptions. Moving this generic clause above
                // them would swallow their messages and codes. A ProtocolException gets 204 and
                // anything else gets 500.
                if (e is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }

            // postValue may be called from any thread. If several values are posted before the
            // main thread runs, observers receive only the last one.
            allCarBasedSkuOrdersLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            // Observers get only ServerResponse.data; the status flag and the HTTP
                            // code of a success are dropped here.
                            ResultState.Success((result.body as? ServerResponse<*>)?.data)
                        }
                    }
                )
            )
        }
    }

    /**
     * Declared away from the other fields but follows the same rule: only
     * getAllBulkBasedSkuOrdersStatus creates it.
     */
    private lateinit var allBulkBasedSkuOrdersLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Must be called before getAllBulkBasedSkuOrders posts, or the lateinit field is still unset
     * when the result arrives.
     */
    fun getAllBulkBasedSkuOrdersStatus(): LiveData<Event<ResultState>> {
        if (!::allBulkBasedSkuOrdersLiveData.isInitialized)
            allBulkBasedSkuOrdersLiveData = MutableLiveData<Event<ResultState>>()

        return allBulkBasedSkuOrdersLiveData
    }

    /**
     * Follows getAllCarBasedSkuOrders against the bulk endpoint and posts to
     * allBulkBasedSkuOrdersLiveData.
     */
    fun getAllBulkBasedSkuOrders(
        params: HashMap<String, Any>
    ) {

        // this.launch is the same call as the bare launch elsewhere. Here the repository call sits
        // inside the try, so an exception thrown while building the request is mapped too, not
        // just one thrown while awaiting.
        this.launch {

            val result = try {
                val response = apiRepo.getAllBulkBasedSkuOrders(
                    params
                ).await()

                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        val serverResponse = response.body() as ServerResponse<*>
                        if (serverResponse.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorJsonString = (response.errorBody()?.source())?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Despite its name, this is computed as in the other requests: the
                    // DefaultErrorResponse message, parsed from "{}" when there is no error body.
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
                    // A var because it is assigned inside the let lambda. The empty catch leaves
                    // it null when the body does not parse or when errorList is empty and it[0]
                    // throws.
                    var jsonError: String? = null
                    try {
                        val error =
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(
                                errorJsonString
                            )
                        if (error != null) {
                            error.errorList?.let {
                                jsonError = it[0]?.message
                            }
                        }
                    } catch (e: Exception) {

                    }

                    // The elvis chain gives the same priority as the other requests:
                    // compositeError, dynamicError, textError, jsonError, then the fixed fallback
                    // text.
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
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }
            // Posted on every path, because both the try branches and all the catch clauses yield
            // a Result.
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
    /**
     * Creates skuOrderDetailsLiveData on first use; getSkuOrderDetails posts to it whichever
     * endpoint it calls.
     */
    fun getSkuOrderDetailsStatus(): LiveData<Event<ResultState>> {
        if (!::skuOrderDetailsLiveData.isInitialized) {
            skuOrderDetailsLiveData = MutableLiveData()
        }
        return skuOrderDetailsLiveData
    }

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
        // isBulkOrder only chooses the endpoint. Both kinds of order post to the same LiveData, so
        // an observer cannot tell from the state which kind was asked for.
        launch {
            val result = try {
                // false picks the car based parts request and true the bulk one. Both branches
                // await at once, so one shared response check follows.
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
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // These four one-line parses match the other requests. Each try ends in null
                    // on any exception, such as a null body or one of another shape.
                    val errorString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val msg = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorString ?: "{}")?.message} catch (e: Exception){null}
                    val msgTwo = try { moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorString)!!.errors.values.flatten().joinToString(", ") } catch (e: Exception){null}
                    val msgThree = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorString)!!.error} catch (e: Exception){null}
                    val msg4 = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorString)?.errorList?.get(0)?.message} catch (e: Exception){null}
                    // Example: a body whose only field is an errors map leaves msg null and
                    // supplies msgTwo, so the joined list text is posted with the HTTP code.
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
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // return@launch returns the Unit from postValue, so the coroutine ends just as it
            // would by reaching the end of the block.
            return@launch skuOrderDetailsLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
            }))
        }
    }
    /**
     * Returns the downloadBillLiveData, creating it on first use
     *
     * @return downloadBillLiveData LiveData
     */
    fun getDownloadBillStatus(): LiveData<Event<ResultState>> {
        // Must be called before downloadBill completes, because the bill result is posted to this
        // field.
        if (!this::downloadBillLiveData.isInitialized) {
            downloadBillLiveData = MutableLiveData()
        }
        return downloadBillLiveData
    }


    /* Bulk orders and car based orders use different bill endpoints */
    fun downloadBill(isBulkOrder: Boolean, skuOrderId: String) {
        // The chosen Deferred is only created here; it is awaited inside the try below, so
        // exceptions from the await are mapped.
        launch {
            val spareBillRequest = if (isBulkOrder) apiRepo.downloadBulkBasedOrderSparesBill(skuOrderId)
            else apiRepo.downloadCarBasedOrderSparesBill(skuOrderId)
            val result: Result<Any?> = try {
                val response = spareBillRequest.await()
                if (response.isSuccessful) {
                    // When the bill endpoint answers with a ServerResponse wrapper, its status
                    // still decides success. Any other body passes through unchanged as the
                    // success value.
                    val res = response.body()
                    if (res is ServerResponse<*>) {
                        if (res.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }

                } else {
                    val errorText = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val defaultAdapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    var shownMessage: String? = try {
                        val errorResponse = defaultAdapter.fromJson(errorText ?: "{}")
                        errorResponse?.message
                    } catch (ex: Exception) {
                        null
                    }

                    //{"errors" : {title : ["Server Error"]}}
                    val dynamicAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    // Despite the is-prefix, this holds the joined message text, not a Boolean. It
                    // is null when the body does not have the errors-map shape.
                    val isDynamicError = try {
                        dynamicAdapter.fromJson(errorText)!!.errors.values.flatten()
                            .joinToString(separator = ", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val singleAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val isSingleError = try {
                        singleAdapter.fromJson(errorText)!!.error
                    } catch (ex: Exception) {
                        null
                    }

                    val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    var error: String? = try {
                        jsonApiAdapter.fromJson(errorText)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    // The three ifs compute shownMessage as default, else dynamic, else single.
                    // Only a non-null shownMessage replaces the JSON:API message in error, so the
                    // overall priority matches the other requests.
                    if (shownMessage == null) {
                        shownMessage = isDynamicError
                    }

                    if (shownMessage == null) {
                        shownMessage = isSingleError
                    }

                    if (shownMessage != null) {
                        error = shownMessage
                    }

                    // error is now the first non-null of the four parsed messages. If all are
                    // null, the fixed "Internal Server Error" text is used with the HTTP code.
                    Result.Failure(error ?: "Internal Server Error", response.code())
                }
            } catch (ex: UnknownHostException) {
                //no internet
                Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                // A timeout maps to 500 like an unexpected exception; only the message differs.
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure(
                        "No data found", 204
                    )
                } else {
                    Result.Failure(
                        "No data found", 500
                    )
                }
            }


            // A success posts the body itself, cast to ResponseBody, instead of unwrapping
            // ServerResponse.data. On the success path that body must be a ResponseBody or null
            // for the cast to hold.
            downloadBillLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                        is Result.Success -> ResultState.Success(result.body as ResponseBody?)
                    }
                )
            )
        }
    }
    /**
     * Creates markPartReceivedLiveData on first use; markPartReceived relies on it existing when
     * its result is posted.
     */
    fun getMarkPartReceivedStatus(): LiveData<Event<ResultState>> {

        if (!::markPartReceivedLiveData.isInitialized) {
            markPartReceivedLiveData = MutableLiveData()
        }
        return markPartReceivedLiveData
    }

// This file is part 5 of 11 of the SparesViewModel class. It holds the
// mark-part-received and cancel-part requests, their result handling, and
// the live-data getters for cancel and search status.
// Members used here but declared in other parts:
//   markPartReceivedLiveData: MutableLiveData<Event<ResultState>>
    fun markPartReceived(uuid: String?, orderStatusChangeRequest: OrderStatusChangeRequest) {
        // Returns at once and posts one Event to markPartReceivedLiveData when the request
        // finishes.
        launch {

            val result: Result<*> = try {
                // A null uuid is sent as an empty string rather than stopping the call.
                val response = apiRepo.markPartReceived(uuid ?: "", orderStatusChangeRequest).await()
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
                    val bodyString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultAdapter =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorResMsg = try {
                        val errRes = defaultAdapter.fromJson(bodyString ?: "{}")
                        errRes?.message
                    } catch (ex: Exception) {
                        null
                    }
                    val dynamicAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorResError = try {
                        val errRes = dynamicAdapter.fromJson(bodyString)
                        errRes!!.errors.values.flatten().joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }
                    val singleAdapter =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorResSingleError = try {
                        val errRes = singleAdapter.fromJson(bodyString)
                        errRes!!.error
                    } catch (ex: Exception) {
                        null
                    }
                    val jsonApiAdapter =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorResApiErrorRes = try {
                        val errRes = jsonApiAdapter.fromJson(bodyString)
                        errRes?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    // Same four-step priority as the other requests, ending in the fallback text
                    // when no parser produced a message.
                    val message = errorResMsg ?: errorResError ?: errorResSingleError
                    ?: errorResApiErrorRes ?: "Internal Server Error"
                    Result.Failure(message, response.code())
                }
            } catch (ex: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: CancellationException) {
                // A cancelled request still posts, with an empty message and code 204. The
                // ProtocolException branch also uses 204, but with "No data found".
                Result.Failure("", 204)
            } catch (ex: Exception) {
                when (ex) {
                    is ProtocolException -> {
                        Result.Failure("No data found", 204)
                    }
                    else -> {
                        Result.Failure("No data found", 500)
                    }
                }
            }
            // The when has no else, so it compiles only while Success and Failure are Result's
            // only subtypes. Adding a third subtype would need a branch in each such mapping.
            val state = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
            }
            // Posts one Event per call; when two calls finish before the main thread runs, only
            // the later one is delivered.
            markPartReceivedLiveData.postValue(Event(state))
        }
    }

    /*Cancel Part*/
    val cancelPartStatus: LiveData<Event<ResultState>>
        get() {
            // A property with a custom getter, but the lazy creation works just as in the
            // get...Status() functions: the first read creates the field, and later reads return
            // it.
            if (!::cancelPartLiveData.isInitialized) {
                cancelPartLiveData = MutableLiveData()
            }
            return cancelPartLiveData
        }

    /**
     * uuid defaults to an empty string and a null is also replaced by one, so callers may leave it
     * out; the request then carries "" as uuid.
     */
    fun cancelPart(uuid: String? = "", orderStatusChangeRequest: OrderStatusChangeRequest) {
        launch {

            val result: Result<*> = try {
                // Takes the same OrderStatusChangeRequest type as markPartReceived but sends it to
                // the cancel endpoint. The response handling is identical; only the LiveData
                // differs.
                val response = apiRepo.cancelPart(uuid ?: "", orderStatusChangeRequest).await()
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
                    val bodyString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultAdapter =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorResMsg = try {
                        val errRes = defaultAdapter.fromJson(bodyString ?: "{}")
                        errRes?.message
                    } catch (ex: Exception) {
                        null
                    }
                    val dynamicAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorResError = try {
                        val errRes = dynamicAdapter.fromJson(bodyString)
                        errRes!!.errors.values.flatten().joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }
                    val singleAdapter =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorResSingleError = try {
                        val errRes = singleAdapter.fromJson(bodyString)
                        errRes!!.error
                    } catch (ex: Exception) {
                        null
                    }
                    val jsonApiAdapter =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorResApiErrorRes = try {
                        val errRes = jsonApiAdapter.fromJson(bodyString)
                        errRes?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    // As in markPartReceived, a body matching none of the four shapes ends as
                    // "Internal Server Error" with the response's HTTP code.
                    val message = errorResMsg ?: errorResError ?: errorResSingleError
                    ?: errorResApiErrorRes ?: "Internal Server Error"
                    Result.Failure(message, response.code())
                }
            } catch (ex: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: CancellationException) {
                Result.Failure("", 204)
            } catch (ex: Exception) {
                when (ex) {
                    is ProtocolException -> {
                        Result.Failure("No data found", 204)
                    }
                    else -> {
                        Result.Failure("No data found", 500)
                    }
                }
            }
            val state = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
            }
            // Observers of cancelPartStatus get ServerResponse.data on success, or Success(null)
            // when the body was not a ServerResponse.
            cancelPartLiveData.postValue(Event(state))
        }
    }

    //SEARCHED PART STATUS
    val searchedPartStatus: LiveData<Event<ResultState>>
        get() {
            // searchPart posts here, so this property must be read once before the first search.
            if (!::searchPartLiveData.isInitialized) {
                searchPartLiveData = MutableLiveData()
            }
            return searchPartLiveData
        }


    // Runs in the caller's coroutine, so a search that the screen cancels posts only the empty
    // 204 of a cancelled await, not its late answer.
    suspend fun searchPart(params: HashMap<String, Any>) {
        // withContext suspends searchPart until the answer has been mapped and posted, so the
        // caller resumes only after postValue. Delivery to observers still happens later, on the
        // main thread.
        withContext(Dispatchers.IO) {
            // All response and error mapping is left to resultOf, which returns a Failure for
            // errors and exceptions raised while awaiting, instead of letting them escape.
            val value = resultOf(apiRepo.searchCarBasedAvailableSkus(params))
            val resultState: ResultState = when(value) {
                is Result.Failure -> ResultState.Failure(value.errorMessage, value.code)
                is Result.Success -> ResultState.Success((value.body as? ServerResponse<*>)?.data)
            }
            // Posted from the IO dispatcher. postValue is the LiveData setter meant for background
            // threads, whereas setValue would require the main thread.
            searchPartLiveData.postValue(Event(resultState))
        }
    }

    /**
     * Must be called before searchCategories, which posts to searchCategoriesLiveData without
     * creating it.
     */
    fun getSearchCategoriesStatus(): LiveData<Event<ResultState>> {
        if (!::searchCategoriesLiveData.isInitialized) {
            this.searchCategoriesLiveData = MutableLiveData()
        }
        return this.searchCategoriesLiveData
    }

    /**
     * Works like searchPart: it suspends the caller on the IO dispatcher, maps through resultOf
     * and posts to searchCategoriesLiveData.
     */
    suspend fun searchCategories(params: HashMap<String, Any>) {
        withContext(Dispatchers.IO) {
            // A Failure from resultOf keeps its message and code; a success keeps only the
            // ServerResponse.
            val value = resultOf(apiRepo.searchSpareCategories(params))
            val resultState: ResultState = when(value) {
                is Result.Failure -> ResultState.Failure(value.errorMessage, value.code)
                is Result.Success -> ResultState.Success((value.body as? ServerResponse<*>)?.data)
            }
            // If the caller's coroutine is cancelled during the await, resultOf turns that into
            // Failure("", 204), which is posted here.
            searchCategoriesLiveData.postValue(Event(resultState))
        }
    }

    /**
     * Creates skuOrdersForCarOrderLiveData on first use for getSkuOrdersForCarOrder.
     */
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
                // Because of the parameter type, the when below in effect separates a present body
                // from a null one.
                val body = response.body()
                when(body){
                    is ServerResponse<*> -> {
                        // An HTTP success with status false becomes Failure("", 2). A null body
                        // falls to the else branch and becomes Success(null, code).
                        if (body.status)
                            Result.Success(body, response.code())
                        else
                            Result.Failure("", 2)
                    }
                    else -> Result.Success(body, response.code())
                }
            } else {
                var errorBody: String? = null
                // let runs only when an error body exists; otherwise errorBody stays null and only
                // the first parse sees "{}".
                response.errorBody()?.let {
                    errorBody = it.source().readUtf8()
                }
                // Named adapter but holds a Moshi instance; a new one is built for each failed
                // response.
                val adapter = Moshi.Builder().build()
                val defaultErrorResponse = try {
                    adapter.adapter(DefaultErrorResponse::class.java)
                            .fromJson(errorBody?:"{}")?.message
                } catch (ex: Exception) {
                    null
                }
                val dynamicErrorResponse = try {
                    // with exposes errors directly. The !! turns a null parse into an exception,
                    // so the catch returns null.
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
                    // A null parse throws at !!, and an empty errorList throws at get(0); both end
                    // as null through the catch.
                    with(adapter.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)!!){
                        errorList?.get(0)?.message
                    }
                } catch (ex: Exception) {
                    null
                }

                // Example: a 404 body {"error":"Not found"} that gives null in the first two
                // parses yields "Not found" with code 404.
                val errorMessage = defaultErrorResponse
                        ?: dynamicErrorResponse
                        ?: singleErrorResponse
                        ?: jsonApiErrorResponse
                        ?: "Internal Server Error"
                Result.Failure(errorMessage, response.code())
            }
        } catch (ex: UnknownHostException) {
            // These catches wrap only the await and the mapping; the Deferred was already created
            // by the caller.
            Result.Failure("Failed to connect to server", 101)
        } catch (ex: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (ex: CancellationException) {
            Result.Failure("", 204)
        } catch (ex: Exception) {
            // A ProtocolException gets 204 and any other exception gets 500, both with "No data
            // found".
            when(ex){
                is ProtocolException -> {
                    Result.Failure("No data found", 204)
                }
                else -> Result.Failure("No data found", 500)
            }
        }
    }


	/**
	 * Loads the SKU orders for one order id and posts them to skuOrdersForCarOrderLiveData.
	 */
	fun getSkuOrdersForCarOrder(orderId: String) {


        launch {

            val skuOrdersForCarOrder = apiRepo.getSkuOrdersForCarOrder(orderId)
            // The Result is typed with SkuOrdersForCarOrderResponseModel, but the safe cast at the
            // end reads data through ServerResponse<*>, so observers do not get that type.
            val result: Result<ServerResponse<SkuOrdersForCarOrderResponseModel>> = try {
                val response = skuOrdersForCarOrder.await()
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
                    // Read once into a string, since the error body can be consumed only once,
                    // then shared by the four parses.
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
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
                    // First error format that parses wins
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage ?: "Internal Server Error",
                        response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                // The same exception mapping as every other request, so observers can treat codes
                // 101, 204 and 500 alike across screens.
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

            // A ServerResponse body posts its data; any other success body posts Success(null).
            skuOrdersForCarOrderLiveData.postValue(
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
     * Creates placeOrderLiveData on first use. placeSingleItemSkuOrder reports to its own
     * LiveData, not this one.
     */
    fun getPlaceOrderStatus(): LiveData<Event<ResultState>> {
        if (!::placeOrderLiveData.isInitialized) {
            placeOrderLiveData = MutableLiveData()
        }

        return placeOrderLiveData
    }

    /**
     * Sends the whole request object to placeSkuOrder. updateOrder sends the same request type to
     * updateSkuOrder and reports on updateOrderLiveData, so the two differ only in endpoint and
     * LiveData.
     */
    fun placeOrder(placeOrUpdateSkuCarWiseOrder: PlaceOrUpdateSkuCarWiseOrder) {

        launch {

            val deferred = apiRepo.placeSkuOrder(placeOrUpdateSkuCarWiseOrder)
            // Typed Result<ServerResponse<Any>>, but the mapping below reads data through a safe
            // cast, so the type argument does not limit what observers get.
            val result: Result<ServerResponse<Any>> = try {
                val response = deferred.await()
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
                    // A null error body leaves errorBody null; the first parse then reads "{}",
                    // and the other parses fail into null.
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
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
                    // First error format that parses wins
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage ?: "Internal Server Error",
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

            // A successful order posts ServerResponse.data; an order rejected with status false
            // posts Failure("", 2).
            placeOrderLiveData.postValue(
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
     * Creates placeSingleItemOrderLiveData on first use for placeSingleItemSkuOrder.
     */
    fun getPlaceSingleItemOrderStatus(): LiveData<Event<ResultState>> {
        if (!::placeSingleItemOrderLiveData.isInitialized) {
            placeSingleItemOrderLiveData = MutableLiveData()
        }

        return placeSingleItemOrderLiveData
    }





    /**
     * Unlike placeOrder, this passes uuid to the repository along with the same request type and
     * reports on placeSingleItemOrderLiveData.
     */
    fun placeSingleItemSkuOrder(placeOrUpdateSkuCarWiseOrder: PlaceOrUpdateSkuCarWiseOrder, uuid: String){

        launch {
            val deferred = apiRepo.placeSingleItemSkuOrder(placeOrUpdateSkuCarWiseOrder, uuid)
            val result: Result<*> = try {
                // run makes the awaited Response the receiver, so isSuccessful, body(), code() and
                // errorBody() below all refer to it. The block's last expression becomes the
                // Result.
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
                        // Inside run, this is the Response, so errorBody() here is Retrofit's
                        // error body, not a member of the view model.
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

                        // this.code() is the HTTP code of the Response, because run's receiver
                        // shadows the view model in this block.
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
            // Success is matched before Failure here; since the when covers both subtypes, the
            // order does not change the outcome.
            placeSingleItemOrderLiveData.postValue(Event(when (result) {
                is Result.Success -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            }))
        }
    }

    /**
     * Braceless if: only the assignment depends on the check, and the return always runs.
     */
    fun getUpdateOrderStatus(): LiveData<Event<ResultState>> {
        if (!::updateOrderLiveData.isInitialized)
            updateOrderLiveData = MutableLiveData()
        return updateOrderLiveData
    }

    /**
     * Sends the request object to updateSkuOrder and posts the outcome to updateOrderLiveData,
     * with the same mapping as placeSingleItemSkuOrder.
     */
    fun updateOrder(placeOrUpdateSkuCarWiseOrder: PlaceOrUpdateSkuCarWiseOrder) {

        launch {
            val deferred = apiRepo.updateSkuOrder(placeOrUpdateSkuCarWiseOrder)
            val result: Result<*> = try {
                // As in placeSingleItemSkuOrder, run makes the Response the receiver for every
                // call in the block.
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
                        // Only this parse substitutes "{}" for a missing error body; the three
                        // after it receive the possibly null string.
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

                        // The HTTP code of the failed update goes with the chosen message, for
                        // example a 409 with the joined dynamic errors.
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
            // An exhaustive when over the two Result subtypes, wrapped in an Event and posted
            // once.
            updateOrderLiveData.postValue(Event(when (result) {
                is Result.Success -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            }))
        }
    }

    /**
     * Creates createPartLiveData on first use; createPart posts to it.
     */
    fun getCreatePartStatus(): LiveData<Event<ResultState>> {
        if (!::createPartLiveData.isInitialized) {
            createPartLiveData = MutableLiveData()
        }
        return createPartLiveData
    }

    /**
     * Posts the new part's ServerResponse.data, or a Failure, to createPartLiveData.
     */
    fun createPart(createPartRequest: CreatePartRequest) {
        launch {
            val deferred = apiRepo.createPart(createPartRequest)
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    val body = response.body()
                    // The ServerResponse check uses the smart-cast local body, while the Success
                    // still carries response.body(), which is the same object.
                    if (body is ServerResponse<*>) {
                        // a successful response whose status is false still counts as a failure
                        if (body.status) Result.Success(response.body(), response.code())
                        else Result.Failure("", 2)
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val res = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Here the whole error objects are kept rather than just their messages, and
                    // the messages are picked in the chain below; the priority is unchanged.
                    val convertedObject: DefaultErrorResponse? = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(res ?: "{}")
                    } catch (e: Exception) {
                        null
                    }
                    val convertedDynamicObject: DynamicErrorResponse? = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(res)
                    } catch (e: Exception) {
                        null
                    }
                    val convertedSingleObject: SingleErrorResponse? = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(res)
                    } catch (e: Exception) {
                        null
                    }
                    val convertedJsonApiMessage: String? = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(res)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // flatMap { it } joins the dynamic lists as flatten() does, and each ?. skips
                    // a format that failed to parse or has a null field. Example: a null
                    // DefaultErrorResponse message with errors holding ["out of stock"] yields
                    // "out of stock".
                    val message: String? = convertedObject?.message ?:
                    convertedDynamicObject?.errors?.values?.flatMap { it }?.joinToString(
                        separator = ", " ) ?: convertedSingleObject?.error ?: convertedJsonApiMessage

                    // Named arguments fix which value is the message and which the code. A body
                    // matching none of the shapes posts "Internal Server Error" with the HTTP
                    // code.
                    Result.Failure(
                        errorMessage = message ?: "Internal Server Error",
                        code = response.code()
                    )
                }

            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: CancellationException) {
                // cancelled request: no error message
                Result.Failure("", 204)
            } catch (ex: Exception) {
                // Braceless if-else expression: a ProtocolException gets 204, and any other
                // exception gets 500.
                if (ex is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
            val data: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(
                    result.errorMessage,
                    result.code
                )
                is Result.Success -> {
                    val data = (result.body as ServerResponse<*>)
                    ResultState.Success(data = data.data)
                }
            }
            // Posted once whichever path produced the result.
            createPartLiveData.postValue(Event(data))
        }
    }


    /**
     * Creates deletePartLiveData on first use; deletePart posts to it.
     */
    fun getDeletePartStatus(): LiveData<Event<ResultState>> {
        if (!::deletePartLiveData.isInitialized) {
            deletePartLiveData = MutableLiveData()
        }
        return deletePartLiveData
    }

    /**
     * Posts the delete outcome to deletePartLiveData with the same mapping as createPart.
     */
    fun deletePart(uuid: String) {
        launch {
            // uuid is non-null here and passed as given, unlike markPartReceived and cancelPart,
            // which replace a null with an empty string.
            val deferred = apiRepo.deletePart(uuid)
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body is ServerResponse<*>) {
                        // a successful response whose status is false still counts as a failure
                        if (body.status) Result.Success(response.body(), response.code())
                        else Result.Failure("", 2)
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // A null error body leaves res null; the first parse then reads "{}".
                    val res = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val convertedObject: DefaultErrorResponse? = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(res ?: "{}")
                    } catch (e: Exception) {
                        null
                    }
                    val convertedDynamicObject: DynamicErrorResponse? = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(res)
                    } catch (e: Exception) {
                        null
                    }
                    val convertedSingleObject: SingleErrorResponse? = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(res)
                    } catch (e: Exception) {
                        null
                    }
                    val convertedJsonApiMessage: String? = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(res)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // Same order as createPart: Default message, joined dynamic errors, single
                    // error, first JSON:API message.
                    val message: String? = convertedObject?.message ?:
                    convertedDynamicObject?.errors?.values?.flatMap { it }?.joinToString(
                        separator = ", ") ?: convertedSingleObject?.error ?: convertedJsonApiMessage

                    Result.Failure(
                        errorMessage = message ?: "Internal Server Error",
                        code = response.code()
                    )
                }

            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: CancellationException) {
                // cancelled request: no error message
                Result.Failure("", 204)
            } catch (ex: Exception) {
                if (ex is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
            val data: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(
                    result.errorMessage,
                    result.code
                )
                is Result.Success -> {
                    // The nullable cast lets a null body through, which then posts Success(null).
                    val data = (result.body as ServerResponse<*>?)
                    ResultState.Success(data = data?.data)
                }
            }
            // One Event per deletePart call, delivered on the main thread.
            deletePartLiveData.postValue(Event(data))
        }
    }


    /**
     * Creates carBrandsLiveData on first use; getCarBrandsList posts to it.
     */
    fun getCarBrandsStatus(): LiveData<Event<ResultState>> {
        if (!::carBrandsLiveData.isInitialized) {
            carBrandsLiveData = MutableLiveData()
        }
        return carBrandsLiveData
    }



// This part of SparesViewModel loads car brands and car models and exposes the live data
// that holds the status of car models and car variants. Member declared in other parts and used here:
// carBrandsLiveData: MutableLiveData<Event<ResultState>>
    fun getCarBrandsList() {
        // Takes no input, unlike the model, variant and fuel-type lists, which each send one
        // string. The result goes to carBrandsLiveData.
        launch {
            val request = apiRepo.getCarBrandsList()
            val result = try {
                var response =
                    request.await()

                if (response.isSuccessful) {
                    val body = response.body()
                    if (body is ServerResponse<*>) {
                        if (body.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure(errorMessage = "", code = 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    // error starts as null but is assigned before use. The elvis chain ends in a
                    // literal, so it is non-null when it reaches Failure.
                    var error: String? = null
                    val moshi = Moshi.Builder().build()

                    val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMessage = try {
                        adapter.fromJson(errorBody ?: "{}")?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val adapterDynamic = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        adapterDynamic.fromJson(errorBody)!!.errors.values.flatten().joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val adapterSingleException = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorResponse = try {
                        adapterSingleException.fromJson(errorBody)!!.error
                    } catch (ex: Exception) {
                        null
                    }

                    val adapterJsonApi = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorResponse = try {
                        adapterJsonApi.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    // errorMessage above is only the DefaultErrorResponse message; error receives
                    // the final chosen text.
                    error =
                        errorMessage
                            ?: dynamicErrorMessage
                            ?: singleErrorResponse
                            ?: jsonApiErrorResponse
                            ?: "Internal Server Error"

                    // The named arguments pair the chosen text with the HTTP code of the failed
                    // response.
                    Result.Failure(errorMessage = error, code = response.code())
                }
            } catch (ex: UnknownHostException) {
                Result.Failure(errorMessage = "Failed to connect to server", code = 101)
            } catch (ex: SocketTimeoutException) {
                Result.Failure(errorMessage = "Timeout", code = 500)
            } catch (ex: CancellationException) {
                // A cancelled brand request still posts an empty message with code 204.
                Result.Failure(errorMessage = "", code = 204)
            } catch (ex: Exception) {
                if (ex is ProtocolException) {
                    Result.Failure(errorMessage = "No data found", code = 204)
                } else {
                    Result.Failure(errorMessage = "No data found", code = 500)
                }
            }

            // A ServerResponse body posts its data; any other success body posts Success(null).
            carBrandsLiveData.postValue(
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
     * Creates carModelsLiveData on first use; getCarModelsList posts to it.
     */
    fun getCarModelsStatus(): LiveData<Event<ResultState>> {
        if (!::carModelsLiveData.isInitialized) {
            carModelsLiveData = MutableLiveData()
        }
        return carModelsLiveData
    }

    /**
     * Passes carBrand unchanged to the repository. The rest repeats getCarBrandsList and posts to
     * carModelsLiveData.
     */
    fun getCarModelsList(carBrand: String) {
        launch {
            val request = apiRepo.getCarModelsList(carBrand)
            val result = try {
                var response =
                    request.await()

                if (response.isSuccessful) {
                    val body = response.body()
                    if (body is ServerResponse<*>) {
                        if (body.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure(errorMessage = "", code = 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    var error: String? = null
                    val moshi = Moshi.Builder().build()

                    val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMessage = try {
                        adapter.fromJson(errorBody ?: "{}")?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val adapterDynamic = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        adapterDynamic.fromJson(errorBody)!!.errors.values.flatten().joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val adapterSingleException = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorResponse = try {
                        adapterSingleException.fromJson(errorBody)!!.error
                    } catch (ex: Exception) {
                        null
                    }

                    val adapterJsonApi = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorResponse = try {
                        adapterJsonApi.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    // The first non-null of the four parsed messages, or the fallback text,
                    // becomes the failure message.
                    error =
                        errorMessage
                            ?: dynamicErrorMessage
                            ?: singleErrorResponse
                            ?: jsonApiErrorResponse
                            ?: "Internal Server Error"

                    Result.Failure(errorMessage = error, code = response.code())
                }
            } catch (ex: UnknownHostException) {
                Result.Failure(errorMessage = "Failed to connect to server", code = 101)
            } catch (ex: SocketTimeoutException) {
                Result.Failure(errorMessage = "Timeout", code = 500)
            } catch (ex: CancellationException) {
                Result.Failure(errorMessage = "", code = 204)
            } catch (ex: Exception) {
                if (ex is ProtocolException) {
                    Result.Failure(errorMessage = "No data found", code = 204)
                } else {
                    Result.Failure(errorMessage = "No data found", code = 500)
                }
            }

            // Posts one Event per call, whether the result is a success or a failure.
            carModelsLiveData.postValue(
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
     * Creates carVariantsLiveData on first use; getCarVariantsList posts to it.
     */
    fun getCarVariantsStatus(): LiveData<Event<ResultState>> {
        if (!::carVariantsLiveData.isInitialized) {
            carVariantsLiveData = MutableLiveData()
        }
        return carVariantsLiveData
    }


    /**
     * Passes carModel unchanged and posts the variants, or a Failure, to carVariantsLiveData.
     */
    fun getCarVariantsList(carModel: String) {
        launch {
            // The try expression is the subject of the when, binding result and mapping it to a
            // ResultState in one step before the single postValue.
            val resultState = when (val result = try {
                val response = apiRepo.getCarVariantsList(carModel).await()
                if (response.isSuccessful) {

                    if (response.body() is ServerResponse<*>) {
                        // The body is cast to ServerResponse<String> only to read status. Generic
                        // arguments are erased at runtime, so String is never checked, and the
                        // warning is suppressed.
                        @Suppress("UNCHECKED_CAST")
                        val body = response.body() as ServerResponse<String>
                        if (body.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // Declared without a value and assigned exactly once below, so it can stay a
                    // val.
                    val errorMessage: String?
                    val errorRaw = response.errorBody()?.source()?.readUtf8()

                    val moshi: Moshi = Moshi.Builder()
                        .build()
                    // Keeps the whole DefaultErrorResponse and reads its message in the chain
                    // below; let only scopes the adapter around the try.
                    val defaultError = moshi.adapter(DefaultErrorResponse::class.java)
                        .let { adapter ->
                            try {
                                adapter.fromJson(errorRaw ?: "{}")
                            } catch (e: Exception) {
                                null
                            }
                        }

                    val dynamicErrorMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errorRaw)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val parsedErrorMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorRaw)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiErrorMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errorRaw)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // The same priority as the other requests, with the fallback text when all
                    // four parses gave null.
                    errorMessage = (defaultError?.message
                        ?: dynamicErrorMessage ?: parsedErrorMessage ?: jsonApiErrorMessage
                        ?: "Internal Server Error")

                    Result.Failure(errorMessage, response.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure(
                        "No data found",
                        204
                    )
                } else {
                    Result.Failure(
                        "No data found",
                        500
                    )
                }
            }) {
                is Result.Failure ->
                    ResultState.Failure(result.errorMessage, result.code)

                is Result.Success ->
                    ResultState.Success(result.body?.data)
            }
            // result.body needs no cast because its static type already has data; a null body
            // posts Success(null).
            carVariantsLiveData.postValue(Event(resultState))
        }
    }

    /**
     * Creates carFuelTypesLiveData on first use; getCarFuelTypesList posts to it.
     */
    fun getCarFuelTypesStatus(): LiveData<Event<ResultState>> {
        if (!::carFuelTypesLiveData.isInitialized) {
            carFuelTypesLiveData = MutableLiveData()
        }
        return carFuelTypesLiveData
    }

    /**
     * Passes carVariant unchanged and posts the fuel types, or a Failure, to carFuelTypesLiveData.
     */
    fun getCarFuelTypesList(carVariant: String) {
        launch {
            val resultState = when (val result = try {
                val response = apiRepo.getCarFuelTypesList(carVariant).await()
                if (response.isSuccessful) {

                    if (response.body() is ServerResponse<*>) {
                        // The same erased cast as in getCarVariantsList: String is never checked,
                        // and only status is read.
                        @Suppress("UNCHECKED_CAST")
                        val body = response.body() as ServerResponse<String>
                        if (body.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorMessage: String?
                    val errorRaw = response.errorBody()?.source()?.readUtf8()

                    val moshi: Moshi = Moshi.Builder()
                        .build()
                    // Only this parse falls back to "{}" when there is no error body.
                    val defaultError = moshi.adapter(DefaultErrorResponse::class.java)
                        .let { adapter ->
                            try {
                                adapter.fromJson(errorRaw ?: "{}")
                            } catch (e: Exception) {
                                null
                            }
                        }

                    val dynamicErrorMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errorRaw)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val parsedErrorMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorRaw)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiErrorMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errorRaw)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // The first non-null message wins; if none parsed, the fixed fallback text is
                    // paired with the HTTP code.
                    errorMessage = defaultError?.message
                        ?: dynamicErrorMessage ?: parsedErrorMessage ?: jsonApiErrorMessage
                                ?: "Internal Server Error"

                    Result.Failure(errorMessage, response.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure(
                        "No data found",
                        204
                    )
                } else {
                    Result.Failure(
                        "No data found",
                        500
                    )
                }
            }) {
                is Result.Failure ->
                    ResultState.Failure(result.errorMessage, result.code)

                is Result.Success ->
                    ResultState.Success(result.body?.data)
            }
            // One Event per call; if two calls finish before the main thread runs, observers see
            // only the later one.
            carFuelTypesLiveData.postValue(Event(resultState))
        }
    }
}
