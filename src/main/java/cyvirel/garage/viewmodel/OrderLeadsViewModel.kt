/*
 * Fetches order counts, lead counts, lead lists and order lists for a workshop through the API
 * repository, and publishes each outcome as an Event-wrapped ResultState on one of three LiveData
 * streams. The two count fetches share a single stream. Every fetch awaits the deferred call,
 * turns the HTTP response or the thrown exception into a Result, then maps that Result to a
 * ResultState before posting it. A screen must call the matching LiveData getter before any fetch,
 * because the getter is what creates the lateinit field the fetch posts to. Error bodies are tried
 * against four error shapes in a fixed order to pick one message.
 */
package cyvirel.garage.viewmodel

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
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * apiRepo is read in the member functions as a property inherited from BaseViewModel, and the
 * launch calls below use this view model as their CoroutineScope receiver.
 */
class OrderLeadsViewModel(app: Application, apiRepo: APIRepository) :
    BaseViewModel(app, apiRepo) {

    /**
     * Created only by the getter below, so posting to it before that getter has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orderLeadCountLiveData: MutableLiveData<Event<ResultState>>
    fun getOrderLeadCountLiveData(): LiveData<Event<ResultState>> {
        // Creates the field on the first call only, so every later call returns the same instance
        // and observers stay attached to one stream.
        if (!::orderLeadCountLiveData.isInitialized) {
            orderLeadCountLiveData = MutableLiveData()
        }
        return orderLeadCountLiveData
    }

    /**
     * Suspends until the response arrives, then posts exactly one Event on the count stream. Only
     * await sits inside the try, so anything thrown while the repository builds the call escapes
     * to the caller instead of becoming a posted failure.
     */
    suspend fun getOrderLeadCount(orderOf:String, workshopId: String,param :HashMap<String, Any>){
         // an empty orderOf asks for the lead count instead of the order count
         val callResponse = if (orderOf != "") {
             apiRepo.getOrderCount(orderOf, workshopId, param)
         } else {
             apiRepo.getLeadCount(workshopId, param)
         }
         // The Result comes from three response cases (a 2xx ServerResponse, a 2xx with any other
         // body, a non-2xx), and each caught exception maps to a fixed message and code.
         val result: Result<*> =  try {
             callResponse.await().let { response ->

                 if (response.isSuccessful) {
                     if (response.body() is ServerResponse<*>) {
                         // A 2xx reply whose ServerResponse status is false becomes a failure with
                         // an empty message and code 2, a value no HTTP reply uses.
                         if ((response.body() as ServerResponse<*>).status) {
                             Result.Success(response.body(), response.code())
                         } else {
                             Result.Failure(
                                 "", 2
                             )
                         }
                     } else
                         Result.Success(response.body(), response.code())
                 } else {

                     // The error body is read once into a string, and that string feeds all four
                     // parsers, because an OkHttp response body can be consumed only once.
                     val errorRes = response.errorBody()?.source()?.readUtf8()

                     // A new Moshi instance is built for each failed response, and each adapter
                     // below parses the same text on its own.
                     val moshi = Moshi.Builder()
                         .build()

                     val moshiAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                     // Each parse attempt swallows its own exception, so a body that does not fit
                     // one shape is still tried against the rest. Only this first attempt
                     // substitutes an empty JSON object when the body is null.
                     val errString: String? = try {
                         val responseModel = moshiAdapter.fromJson(errorRes?:"{}")
                         responseModel?.message
                     }catch (e: Exception){
                         null
                     }

                     val moshiAdapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                     var dynamicErrString: String? = null
                     try {
                         val responseModel2 = moshiAdapter2.fromJson(errorRes)
                         // Joins every message under every key in the map's iteration order. For
                         // example, two fields mapped to ["a"] and ["b", "c"] give "a, b, c". The
                         // !! sends a null parse result into the catch.
                         dynamicErrString = responseModel2!!.errors.values.flatten().joinToString(", ")
                     }catch (e: Exception){
                     }

                     val moshiAdapter1 = moshi.adapter(SingleErrorResponse::class.java)
                     var singleErrString: String? = null
                     try {
                         val responseModel1 = moshiAdapter1.fromJson(errorRes)
                         singleErrString = responseModel1!!.error
                     }catch (e: Exception){
                     }

                     val moshiAdapter3 = moshi.adapter(JsonApiErrorResponse::class.java)
                     var jsonApiErrString: String? = null
                     try {
                         val responseModel = moshiAdapter3.fromJson(errorRes)
                         // Only the first entry of the error list is used. An empty list makes
                         // get(0) throw, which leaves this string null.
                         jsonApiErrString = responseModel?.errorList?.get(0)?.message

                     }catch (e: Exception){
                     }

                     // the first error format that yields a message wins
                     val error: String = errString ?: dynamicErrString ?: singleErrString
                         ?: jsonApiErrString ?: "Internal Server Error"
                     // DefaultErrorResponse is checked first, so its message hides any other
                     // format in the same body. When nothing parses, the failure carries "Internal
                     // Server Error" with the server's own code, for example 422.
                     Result.Failure(error, response.code())
                 }

            }

        } catch (e: UnknownHostException) {
            // An unresolvable host maps to code 101, which lies outside the HTTP range, so
            // observers can tell a connection failure from a server error.
            Result.Failure(
                "Failed to connect to server",
                101
            )
        } catch (e: SocketTimeoutException) {
            // A timeout uses code 500, the same code as an unclassified exception, and differs
            // from it only by its message.
            Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            // Cancellation is caught here and posted as a failure with an empty message and code
            // 204 rather than being rethrown.
            Result.Failure("", 204)
        }
        catch (e: Exception) {
            // A ProtocolException gives 204 and every other exception gives 500, both with "No
            // data found". This catch must stay last, since otherwise it would catch the specific
            // cases above first.
            if(e is ProtocolException){
                Result.Failure("No data found",204)

            }else
            {
                Result.Failure("No data found",500)
            }

        }

        // Only a ServerResponse body becomes ResultState.Success carrying its data. A successful
        // Result whose body is null or of another type fails the safe cast and posts Failure("No
        // data found", 204).
        orderLeadCountLiveData.postValue(
            Event(
                    when(result){
                        is Result.Success-> (result.body as? ServerResponse<*>)?.let { ResultState.Success(it.data) }
                            ?: ResultState.Failure("No data found",204)

                        is Result.Failure-> ResultState.Failure(result.errorMessage,result.code)


                    }
             )
        )


    }


    /**
     * Always calls the order count endpoint and wraps the work in launch, so it returns as soon as
     * the child coroutine starts. Its result is posted later on the stream that getOrderLeadCount
     * also uses, and the shown code does not fix the order of results from overlapping count
     * fetches.
     */
    suspend fun suspendGetOrderCount(orderOf:String, workshopId: String, param :HashMap<String, Any>) {
        launch {

        // The call is built inside the launched coroutine but outside the try, so a throw here
        // ends the child coroutine without posting anything.
        val callResponse = apiRepo.getOrderCount(orderOf,workshopId,param)
        val result: Result<*> =  try {
            callResponse.await().let {
                if (it.isSuccessful) {
                    if(it.body() is ServerResponse<*>) {
                        // A false status on a 2xx reply gives an empty message with code 2. A
                        // non-ServerResponse body passes as a success here and turns into a 204
                        // failure when posted.
                        if ((it.body() as ServerResponse<*>).status) {
                            Result.Success(it.body(), it.code())
                        }else  Result.Failure("", 2)
                    }else  Result.Success(it.body(), it.code())
                } else {

                    // Read once and shared by the four parsers below, because the body stream
                    // cannot be read twice.
                    val errorRes = it.errorBody()?.source()?.readUtf8()

                    val moshi = Moshi.Builder()
                        .build()

                    val moshiAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errString: String? = try {
                        val dataRes = moshiAdapter.fromJson(errorRes?:"{}")
                        dataRes?.message

                    }catch (e: Exception) {
                        null
                    }

                    val moshiAdapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                    var dynamicErrString: String? = null
                    try {
                        val responseModel2 = moshiAdapter2.fromJson(errorRes)
                        // Flattens every key's message list into one comma-separated string. A
                        // null parse result or a mismatched shape leaves this null.
                        dynamicErrString = responseModel2!!.errors.values.flatten().joinToString(", ")
                    }catch (e: Exception){
                    }

                    val moshiAdapter1 = moshi.adapter(SingleErrorResponse::class.java)
                    var singleErrString: String? = null
                    try {
                        val responseModel1 = moshiAdapter1.fromJson(errorRes)
                        singleErrString = responseModel1!!.error
                    }catch (e: Exception){
                    }

                    val moshiAdapter3 = moshi.adapter(JsonApiErrorResponse::class.java)
                    var jsonApiErrString: String? = null
                    try {
                        val responseModel = moshiAdapter3.fromJson(errorRes)
                        jsonApiErrString = responseModel?.errorList?.get(0)?.message

                    }catch (e: Exception){
                    }

                    // the first error format that yields a message wins
                    val error: String = errString ?: dynamicErrString ?: singleErrString
                        ?: jsonApiErrString ?: "Internal Server Error"
                    // The message comes from the same four formats, checked in the same order, and
                    // the HTTP status code passes through unchanged.
                    Result.Failure(error, it.code())

                }
            }
        } catch (e: UnknownHostException) {
            Result.Failure(
                "Failed to connect to server",
                101
            )
        } catch (e: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            // Cancellation of this child coroutine is posted as an empty-message 204 rather than
            // being rethrown.
            Result.Failure("", 204)
        } catch (e: Exception) {
            if(e is ProtocolException){
                Result.Failure("No data found",204)

            }else
            {
                Result.Failure("No data found",500)
            }

        }

        // Posts to the count stream that getOrderLeadCount also uses, so an observer cannot tell
        // which of the two produced an event.
        orderLeadCountLiveData.postValue(
            Event(
                when(result){
                    is Result.Success-> (result.body as? ServerResponse<*>)?.let { ResultState.Success(it.data) }
                        ?: ResultState.Failure("No data found",204)

                    is Result.Failure-> ResultState.Failure(result.errorMessage,result.code)


                }
            )
        )

        }
    }

    /**
     * Holds lead list results. getLeadListLiveData must run before getLeadList posts, or the
     * access throws.
     */
    private lateinit var leadListLiveData: MutableLiveData<Event<ResultState>>
    fun getLeadListLiveData(): LiveData<Event<ResultState>> {
        if (!::leadListLiveData.isInitialized) {
            leadListLiveData = MutableLiveData()
        }
        return leadListLiveData
    }

    /**
     * Runs on the caller's coroutine with no launch, so it returns only after the lead list result
     * has been posted.
     */
    suspend fun getLeadList(workshopId: String, param :HashMap<String, Any>){

        // The repository call happens before the try, so only failures during await are turned
        // into posted results.
        val callResponse = apiRepo.getLeadList(workshopId, param)
        val result: Result<*> =  try {
            callResponse.await().let { response ->

                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // A false status on a 2xx reply becomes Failure with an empty message and
                        // code 2.
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure(
                                "", 2
                            )
                        }
                    } else
                        Result.Success(response.body(), response.code())
                } else {

                    // The body text is captured once because the later parsers cannot reread the
                    // stream.
                    val errorRes = response.errorBody()?.source()?.readUtf8()

                    val moshi = Moshi.Builder()
                        .build()

                    val moshiAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errString: String? = try {
                        val dataRes = moshiAdapter.fromJson(errorRes ?: "{}")
                        dataRes?.message
                    } catch (e: Exception) {
                        null
                    }

                    val moshiAdapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                    var dynamicErrString: String? = null
                    try {
                        val responseModel2 = moshiAdapter2.fromJson(errorRes)
                        dynamicErrString =
                            responseModel2!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                    }

                    val moshiAdapter1 = moshi.adapter(SingleErrorResponse::class.java)
                    var singleErrString: String? = null
                    try {
                        val responseModel1 = moshiAdapter1.fromJson(errorRes)
                        singleErrString = responseModel1!!.error
                    } catch (e: Exception) {
                    }

                    val moshiAdapter3 = moshi.adapter(JsonApiErrorResponse::class.java)
                    var jsonApiErrString: String? = null
                    try {
                        val responseModel = moshiAdapter3.fromJson(errorRes)
                        // Takes only the first listed error's message. A missing list leaves this
                        // null through the safe calls.
                        jsonApiErrString = responseModel?.errorList?.get(0)?.message

                    } catch (e: Exception) {
                    }

                    // the first error format that yields a message wins
                    val error: String = errString ?: dynamicErrString ?: singleErrString
                        ?: jsonApiErrString ?: "Internal Server Error"
                    // For example, a 404 whose body yields no message from any of the four parsers
                    // posts Failure("Internal Server Error", 404).
                    Result.Failure(error, response.code())

                }

            }

       } catch (e: UnknownHostException) {
            Result.Failure(
                "Failed to connect to server",
                101
            )
        } catch (e: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            // Cancellation while awaiting becomes a posted empty-message 204 instead of ending the
            // caller's coroutine.
            Result.Failure("", 204)
        }
        catch (e: Exception) {
            if(e is ProtocolException){
                Result.Failure("No data found",204)

            }else
            {
                Result.Failure("No data found",500)
            }

        }

        // A successful ServerResponse publishes its data field. Any other success, including a
        // null body, is posted as a 204 failure.
        leadListLiveData.postValue(
            Event(
                when(result){
                    is Result.Success-> (result.body as? ServerResponse<*>)?.let { ResultState.Success(it.data) }
                        ?: ResultState.Failure("No data found",204)

                    is Result.Failure-> ResultState.Failure(result.errorMessage,result.code)


                }
            )
        )


    }



    /**
     * Holds order list results and is created only by getOrderListLiveData, which must run first.
     */
    private lateinit var orderListLiveData: MutableLiveData<Event<ResultState>>
    fun getOrderListLiveData(): LiveData<Event<ResultState>> {
        if (!::orderListLiveData.isInitialized) {
            orderListLiveData = MutableLiveData()
        }
        return orderListLiveData
    }

    /**
     * Launches a child coroutine and returns at once. Unlike getOrderLeadCount, there is no branch
     * on an empty orderOf here; the value goes straight to the list endpoint.
     */
    suspend fun getOrderList(orderOf:String, workshopId: String,param :HashMap<String, Any>) {
        launch {
        // Built outside the try, so a throw here ends the child coroutine without posting to the
        // order list stream.
        val callResponse = apiRepo.getOrderList(orderOf,workshopId,param)
        val result: Result<*> =  try {
            callResponse.await().let {
                if (it.isSuccessful) {
                    if(it.body() is ServerResponse<*>) {
                        if ((it.body() as ServerResponse<*>).status) {
                            Result.Success(it.body(), it.code())
                        }else  Result.Failure("", 2)
                    }else  Result.Success(it.body(), it.code())
                } else {

                    // Read once into a string, because the four parsers below all need the same
                    // text.
                    val errorRes = it.errorBody()?.source()?.readUtf8()

                    val moshi = Moshi.Builder()
                        .build()

                    val moshiAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errString: String? = try {
                        val dataRes = moshiAdapter.fromJson(errorRes?:"{}")
                        dataRes?.message

                    }catch (e: Exception) {
                        null
                    }

                    val moshiAdapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                    var dynamicErrString: String? = null
                    try {
                        val responseModel2 = moshiAdapter2.fromJson(errorRes)
                        dynamicErrString = responseModel2!!.errors.values.flatten().joinToString(", ")
                    }catch (e: Exception){
                    }

                    val moshiAdapter1 = moshi.adapter(SingleErrorResponse::class.java)
                    var singleErrString: String? = null
                    try {
                        val responseModel1 = moshiAdapter1.fromJson(errorRes)
                        singleErrString = responseModel1!!.error
                    }catch (e: Exception){
                    }

                    val moshiAdapter3 = moshi.adapter(JsonApiErrorResponse::class.java)
                    var jsonApiErrString: String? = null
                    try {
                        val responseModel = moshiAdapter3.fromJson(errorRes)
                        jsonApiErrString = responseModel?.errorList?.get(0)?.message

                    }catch (e: Exception){
                    }

                    // the first error format that yields a message wins
                    val error: String = errString ?: dynamicErrString ?: singleErrString
                        ?: jsonApiErrString ?: "Internal Server Error"
                    // The failure keeps the server's status code, while the message comes from the
                    // first format that parses.
                    Result.Failure(error, it.code())

                }
            }
        } catch (e: UnknownHostException) {
            Result.Failure(
                "Failed to connect to server",
                101
            )
        } catch (e: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            // Cancellation here yields a posted empty-message 204, so observers can get an event
            // even when the work was cancelled.
            Result.Failure("", 204)
        }
        catch (e: Exception) {
            if(e is ProtocolException){
                Result.Failure("No data found",204)

            }else
            {
                Result.Failure("No data found",500)
            }

        }

        // The order list data is posted only when the body is a ServerResponse; any other
        // successful body reaches observers as Failure("No data found", 204).
        orderListLiveData.postValue(
            Event(
                when(result){
                    is Result.Success-> (result.body as? ServerResponse<*>)?.let { ResultState.Success(it.data) }
                        ?: ResultState.Failure("No data found",204)

                    is Result.Failure-> ResultState.Failure(result.errorMessage,result.code)


                }
            )
        )

        }
    }

}
