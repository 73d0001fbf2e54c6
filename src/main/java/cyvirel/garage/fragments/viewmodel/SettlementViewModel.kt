/*
 * Runs four settlement requests through the repository and publishes each outcome as an Event
 * wrapping a ResultState on that request's own LiveData. Every request follows the same path. It
 * awaits the response and treats a successful one as success, unless the body is a ServerResponse
 * whose status is false. Otherwise it pulls a readable message out of the error body by trying
 * four JSON error shapes in turn, and it maps thrown network exceptions to fixed messages and
 * codes. getSettlement is a suspend function that runs in the caller's coroutine, while the
 * approve, escalate and bulk-approve calls start their own coroutine and return at once. Each
 * LiveData is created lazily by its matching getter, which must run before the request that posts
 * to it.
 */
package cyvirel.garage.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.APIRepository
import cyvirel.garage.api.request.BulkApproveSettlementRequest
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.network.Result
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.network.error.DefaultErrorResponse
import cyvirel.garage.network.error.DynamicErrorResponse
import cyvirel.garage.network.error.JsonApiErrorResponse
import cyvirel.garage.network.error.SingleErrorResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.Event
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * The constructor parameters are passed straight to BaseViewModel, so the apiRepo used in the
 * methods below is BaseViewModel's member, not a field of this class.
 */
class SettlementViewModel(app: Application, apiRepo: APIRepository) : BaseViewModel(app, apiRepo) {

    /**
     * One LiveData per request. Each is lateinit and only its getter creates it, so a request that
     * finishes before that getter was ever called throws when it posts, because the field is still
     * uninitialized.
     */
    private lateinit var settlementLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var approveSettlementLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var escalateSettlementLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var bulkApproveSettlementsLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Suspends until the response is handled and posted. The caller supplies the coroutine, so
     * cancelling that coroutine stops the request.
     */
    suspend fun getSettlement(param: HashMap<String, Any>) {

        // The request object is built outside the try, so an exception thrown while building it is
        // not turned into a Failure and propagates to the caller.
        val reqSingleton = apiRepo.getSettlement(param)
        val result = try {
            // await suspends here, and any exception it throws lands in one of the catch clauses
            // below.
            val apiResult = reqSingleton.await()

            if (apiResult.isSuccessful) {
                val body = apiResult.body()
                // A ServerResponse with status false becomes a Failure with an empty message and
                // code 2, even though the HTTP call succeeded. Any other body type, including
                // null, counts as success.
                if (body is ServerResponse<*>) {
                    if (body.status)
                        Result.Success(apiResult.body(), apiResult.code())
                    else
                        Result.Failure("", 2)
                } else
                    Result.Success(apiResult.body(), apiResult.code())
            } else {
                // The error stream is read once into a string because reading consumes it, and all
                // four parsers below reuse this string.
                val errorBody = apiResult.errorBody()?.source()?.readUtf8()
                // A new Moshi instance is built for each failed response and is used only inside
                // this branch.
                val moshi = Moshi.Builder().build()
                val errorMessages = mutableListOf<String>()
                try {
                    // The parsers run in a fixed order and each failure is swallowed, so a body
                    // that matches none of the shapes, or is not JSON at all, just leaves the list
                    // empty. Only this first attempt substitutes an empty JSON object for a
                    // missing body.
                    moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBody ?: "{}")?.message?.let {
                        errorMessages.add(it)
                    }
                } catch (_: Exception) {}
                try {
                    moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)?.errors?.let {
                        // Every field's message list is merged into one string. For example,
                        // errors {a: [x, y], b: [z]} gives "x, y, z", in the map's iteration
                        // order.
                        it.values.flatten().joinToString(", ").let(errorMessages::add)
                    }
                } catch (_: Exception) {}
                try {
                    moshi.adapter(SingleErrorResponse::class.java).fromJson(errorBody)?.error?.let(errorMessages::add)
                } catch (_: Exception) {}
                try {
                    // Takes only the first entry. An empty list makes get(0) throw, and the catch
                    // turns that into no message.
                    moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)?.errorList?.get(0)?.message?.let(errorMessages::add)
                } catch (_: Exception) {}

                // The earliest parser that found a message wins, so a body readable under several
                // shapes reports the DefaultErrorResponse message. When no parser found one, the
                // fallback text is paired with the real HTTP status code.
                val errorMessage = errorMessages.firstOrNull() ?: "Internal Server Error"
                Result.Failure(errorMessage, apiResult.code())
            }

        } catch (e: UnknownHostException) {
            // Network exceptions get fixed messages and codes instead of an HTTP status: an
            // unknown host gives 101 and a timeout gives 500.
            Result.Failure("Failed to connect to server", 101)
        } catch (e: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller stops, and nothing is posted.
            throw e
        } catch (e: Exception) {
            // ProtocolException is checked inside the generic clause. It yields code 204 and any
            // other exception yields 500, both with the same message.
            if (e is ProtocolException)
                Result.Failure("No data found", 204)
            else
                Result.Failure("No data found", 500)
        }
        // postValue hands the state to the main thread, so this can run on whatever thread the
        // coroutine resumed on. On success this method posts body.data, whereas the three
        // launch-based methods post the whole body.
        settlementLiveData.postValue(
            Event(
                when (result) {
                    is Result.Failure -> ResultState.Failure(
                        result.errorMessage,
                        result.code
                    )
                    is Result.Success -> ResultState.Success(result.body!!.data)
                }
            )
        )
    }

    /**
     * Creates the LiveData on the first call and returns the same instance after that. Observers
     * should subscribe here before getSettlement runs.
     */
    fun getSettlementLiveData(): LiveData<Event<ResultState>> {
        if (!::settlementLiveData.isInitialized)
            settlementLiveData = MutableLiveData()
        return settlementLiveData
    }

    /**
     * Returns immediately. The request runs in a coroutine started by launch and reports only
     * through approveSettlementLiveData.
     */
    fun approveSettlement(workshopId: String, param: HashMap<String, Any>) {
        launch {

            val reqSingleton = apiRepo.approveSettlement(workshopId, param)
            val result = try {
                val apiResult = reqSingleton.await()

                if (apiResult.isSuccessful) {
                    val body = apiResult.body()
                    if (body is ServerResponse<*>) {
                        if (body.status)
                            // The whole response body is kept here and is posted unchanged on
                            // success.
                            Result.Success(apiResult.body(), apiResult.code())
                        else
                            Result.Failure("", 2)
                    } else
                        Result.Success(apiResult.body(), apiResult.code())
                } else {
                    val errorBody = apiResult.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val errorMessages = mutableListOf<String>()
                    try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBody ?: "{}")?.message?.let {
                            errorMessages.add(it)
                        }
                    } catch (_: Exception) {}
                    try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)?.errors?.let {
                            it.values.flatten().joinToString(", ").let(errorMessages::add)
                        }
                    } catch (_: Exception) {}
                    try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorBody)?.error?.let(errorMessages::add)
                    } catch (_: Exception) {}
                    try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)?.errorList?.get(0)?.message?.let(errorMessages::add)
                    } catch (_: Exception) {}

                    val errorMessage = errorMessages.firstOrNull() ?: "Internal Server Error"
                    // The HTTP status code becomes the failure code, unlike the fixed codes the
                    // catch clauses below assign.
                    Result.Failure(errorMessage, apiResult.code())
                }

            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation is rethrown, and nothing is posted.
                throw e
            } catch (e: Exception) {
                if (e is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
            // The when expression is evaluated before Event is built, so the success delay below
            // runs before anything is posted.
            approveSettlementLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                        is Result.Success -> {
                            // Only successful results wait 300 ms before being posted, while
                            // failures are posted straight away. Because delay is a suspension
                            // point, cancelling the coroutine during the wait means nothing is
                            // posted.
                            delay(300)
                            ResultState.Success(result.body)
                        }
                    }
                )
            )
        }
    }

    /**
     * Lazily creates approveSettlementLiveData. Call it before approveSettlement, or the post at
     * the end of that coroutine reaches an uninitialized field.
     */
    fun approveSettlementLiveDataStatus(): LiveData<Event<ResultState>> {
        if (!::approveSettlementLiveData.isInitialized)
            approveSettlementLiveData = MutableLiveData()
        return approveSettlementLiveData
    }

    /**
     * Follows the same flow as approveSettlement, but calls the escalate endpoint and posts to
     * escalateSettlementLiveData.
     */
    fun escalateSettlement(workshopId: String, param: HashMap<String, Any>) {
        launch {

            val reqSingleton = apiRepo.escalateSettlement(workshopId, param)
            val result = try {
                val apiResult = reqSingleton.await()

                if (apiResult.isSuccessful) {
                    val body = apiResult.body()
                    if (body is ServerResponse<*>) {
                        if (body.status)
                            Result.Success(apiResult.body(), apiResult.code())
                        else
                            Result.Failure("", 2)
                    } else
                        Result.Success(apiResult.body(), apiResult.code())
                } else {
                    val errorBody = apiResult.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val errorMessages = mutableListOf<String>()
                    try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBody ?: "{}")?.message?.let {
                            errorMessages.add(it)
                        }
                    } catch (_: Exception) {}
                    try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)?.errors?.let {
                            it.values.flatten().joinToString(", ").let(errorMessages::add)
                        }
                    } catch (_: Exception) {}
                    try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorBody)?.error?.let(errorMessages::add)
                    } catch (_: Exception) {}
                    try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)?.errorList?.get(0)?.message?.let(errorMessages::add)
                    } catch (_: Exception) {}

                    val errorMessage = errorMessages.firstOrNull() ?: "Internal Server Error"
                    Result.Failure(errorMessage, apiResult.code())
                }

            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // This clause sits ahead of the generic Exception clause. Otherwise cancellation
                // would be turned into a "No data found" failure and posted.
                throw e
            } catch (e: Exception) {
                if (e is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
            escalateSettlementLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                        is Result.Success -> {
                            // Successful escalations wait 300 ms like approvals, and the whole
                            // body, not a data field, is posted.
                            delay(300)
                            ResultState.Success(result.body)
                        }
                    }
                )
            )
        }
    }

    /**
     * Lazily creates escalateSettlementLiveData and returns the same instance on later calls. It
     * must be called before escalateSettlement posts.
     */
    fun escalateSettlementLiveDataStatus(): LiveData<Event<ResultState>> {
        if (!::escalateSettlementLiveData.isInitialized)
            escalateSettlementLiveData = MutableLiveData()
        return escalateSettlementLiveData
    }

    /**
     * Takes a typed BulkApproveSettlementRequest instead of a map. Otherwise the response handling
     * matches approveSettlement, and the results go to bulkApproveSettlementsLiveData.
     */
    fun bulkApproveSettlements(workshopId: String, param: BulkApproveSettlementRequest) {
        launch {

            val reqSingleton = apiRepo.bulkApproveSettlements(workshopId, param)
            val result = try {
                val apiResult = reqSingleton.await()

                if (apiResult.isSuccessful) {
                    val body = apiResult.body()
                    if (body is ServerResponse<*>) {
                        if (body.status)
                            Result.Success(apiResult.body(), apiResult.code())
                        else
                            Result.Failure("", 2)
                    } else
                        Result.Success(apiResult.body(), apiResult.code())
                } else {
                    val errorBody = apiResult.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val errorMessages = mutableListOf<String>()
                    try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBody ?: "{}")?.message?.let {
                            errorMessages.add(it)
                        }
                    } catch (_: Exception) {}
                    try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)?.errors?.let {
                            it.values.flatten().joinToString(", ").let(errorMessages::add)
                        }
                    } catch (_: Exception) {}
                    try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorBody)?.error?.let(errorMessages::add)
                    } catch (_: Exception) {}
                    try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)?.errorList?.get(0)?.message?.let(errorMessages::add)
                    } catch (_: Exception) {}

                    val errorMessage = errorMessages.firstOrNull() ?: "Internal Server Error"
                    Result.Failure(errorMessage, apiResult.code())
                }

            } catch (e: UnknownHostException) {
                // As in the other methods, an unknown host is reported with code 101 instead of an
                // HTTP status.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (e is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
            // A failure is posted as soon as the request ends, and a success only after the 300 ms
            // wait below.
            bulkApproveSettlementsLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                        is Result.Success -> {
                            delay(300)
                            ResultState.Success(result.body)
                        }
                    }
                )
            )
        }
    }

    /**
     * Lazily creates bulkApproveSettlementsLiveData. It has to be called before
     * bulkApproveSettlements finishes, or the post finds the field uninitialized.
     */
    fun bulkApproveSettlementsLiveDataStatus(): LiveData<Event<ResultState>> {
        if (!::bulkApproveSettlementsLiveData.isInitialized)
            bulkApproveSettlementsLiveData = MutableLiveData()
        return bulkApproveSettlementsLiveData
    }
}
