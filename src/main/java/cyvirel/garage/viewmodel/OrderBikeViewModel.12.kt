package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import cyvirel.garage.api.response.CountResponseModel
import cyvirel.garage.api.response.DashBoardResponse
import cyvirel.garage.network.BaseViewModelBike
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

class OrderBikeViewModel : BaseViewModelBike() {

    private lateinit var getDashBoardliveData: MutableLiveData<Event<ResultState>>

    private lateinit var orderLeadCountLiveData: MutableLiveData<Event<ResultState>>

    suspend fun getDashBoard(param: HashMap<String, Any>) {

        val dashBoard = apiRepo.getDashBoard(
            param
        )

        val result = try {

            val response = dashBoard.await()

            // A 2xx body that is a ServerResponse with status false becomes a Failure with an
            // empty message and code 2. Any other body type passes through as a Success.
            if (response.isSuccessful) {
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
                // The error body is read once into a string so all four adapters can parse the
                // same text.
                val errorString = response.errorBody()?.source()?.readUtf8()

                val moshi: Moshi = Moshi.Builder().build()

                // Try each known error body format in turn
                val defaultErrorJsonAdapter: JsonAdapter<DefaultErrorResponse> =
                    moshi.adapter(DefaultErrorResponse::class.java)

                // Only this parser substitutes "{}" for a missing error body. The later parsers
                // get errorString as it is and rely on their catch.
                val error1 = try {
                    defaultErrorJsonAdapter.fromJson(
                        errorString ?: "{}"
                    )?.message
                } catch (ae: Exception) {
                    null
                }

                val dynamicErrorJsonAdapter: JsonAdapter<DynamicErrorResponse> =
                    moshi.adapter(DynamicErrorResponse::class.java)

                // Each parse has its own catch, so a body in another shape only yields null for
                // that format and the other formats are still tried. A null parse result is turned
                // into an exception by !!, which the catch also maps to null.
                val error2 = try {
                    // Every message list under every key is flattened into one comma-separated
                    // string. Lists ["x"] and ["y", "z"] give "x, y, z".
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
                    // Only the first entry of errorList is reported. An empty list throws on
                    // get(0), and the catch gives null.
                    errorJsonAdapter.fromJson(errorString)?.errorList?.get(0)?.message
                } catch (ae: Exception) {
                    null
                }

                // The first format that parses to a non-null message wins, in this order. If none
                // match, the fixed text is used. A body that fits both DefaultErrorResponse and
                // SingleErrorResponse therefore reports the default message.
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
            // This clause sits before the general Exception clause, so cancellation reports code
            // 204 with an empty message rather than 500.
            Result.Failure(
                "",
                204
            )
        } catch (e: Exception) {
            // ProtocolException maps to 204 and every other exception to 500, both with the same
            // text.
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

        // The Success branch casts the body to ServerResponse, and its data is what observers
        // receive. postValue allows this to run off the main thread.
        getDashBoardliveData.postValue(
            Event(
                when (result) {
                    is Result.Failure -> (ResultState.Failure(
                        (result as Result.Failure).errorMessage,
                        result.code
                    ))
                    is Result.Success -> (
                            ResultState.Success(
                                ((result as Result.Success).body as ServerResponse<*>).data
                            )
                            )
                }
            )
        )
    }

    /**
     * The LiveData is created on the first call. getOrderLeadCount posts to this field, so this
     * getter must run before it.
     */
    fun getOrderLeadCountLiveData(): LiveData<Event<ResultState>> {
        if (!::orderLeadCountLiveData.isInitialized)
            orderLeadCountLiveData = MutableLiveData()
        return orderLeadCountLiveData
    }

    suspend fun getOrderLeadCount(param: HashMap<String, Any>) {

        val orderCount = apiRepo.getOrderCount(
             param
        )

        // The error mapping is identical to getDashBoard: the same parser order, fallback text and
        // exception codes.
        val result = try {

            // await suspends until the call completes. Network exceptions thrown here are mapped
            // by the catch clauses below.
            val response = orderCount.await()

            if (response.isSuccessful) {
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

        orderLeadCountLiveData.postValue(
            Event(
                when (result) {
                    is Result.Failure -> (ResultState.Failure(
                        (result as Result.Failure).errorMessage,
                        result.code
                    ))
                    is Result.Success -> (
                            ResultState.Success(
                                ((result as Result.Success).body as ServerResponse<*>).data
                            )
                            )
                }
            )
        )
    }

}
