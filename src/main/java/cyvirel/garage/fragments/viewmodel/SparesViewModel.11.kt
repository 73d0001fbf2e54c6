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
import kotlinx.coroutines.launch
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

class SparesViewModel : BaseViewModel() {
    /**
     * Created only by getCarFuelTypesStatus(), so that getter must run before
     * getCarFuelTypesList() posts here, or the post throws UninitializedPropertyAccessException.
     */
    private lateinit var carFuelTypesLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Requests variants for carModel and maps every outcome, including network exceptions, to a
     * ResultState posted once on carVariantsLiveData.
     */
    fun getCarVariantsList(carModel: String) {
        launch {
            val resultState = when (val result = try {
                val response = apiRepo.getCarVariantsList(carModel).await()
                if (response.isSuccessful) {

                    if (response.body() is ServerResponse<*>) {
                        // Only status is read, so the String type argument is never checked at
                        // runtime.
                        @Suppress("UNCHECKED_CAST")
                        val body = response.body() as ServerResponse<String>
                        if (body.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            // A successful HTTP reply whose status flag is false becomes a failure
                            // with an empty message and code 2.
                            Result.Failure("", 2)
                        }
                    } else {
                        // Bodies that are not a ServerResponse, including a null body, count as
                        // success without any status check.
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorMessage: String?
                    val errorRaw = response.errorBody()?.source()?.readUtf8()

                    val moshi: Moshi = Moshi.Builder()
                        .build()
                    val defaultError = moshi.adapter(DefaultErrorResponse::class.java)
                        .let { adapter ->
                            try {
                                // "{}" keeps a missing error body parseable; a parse failure
                                // yields null, so the next format is tried.
                                adapter.fromJson(errorRaw ?: "{}")
                            } catch (e: Exception) {
                                null
                            }
                        }

                    // The !! turns a null parse into an exception that the catch maps to null. For
                    // {"errors":{"a":["x","y"],"b":["z"]}} this gives "x, y, z".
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

                    // The first non-null message wins, in this order, with a fixed text when no
                    // format matched.
                    errorMessage = (defaultError?.message
                        ?: dynamicErrorMessage ?: parsedErrorMessage ?: jsonApiErrorMessage
                        ?: "Internal Server Error")

                    Result.Failure(errorMessage, response.code())
                }
            } catch (e: UnknownHostException) {
                // 101 is not an HTTP status; it marks an unreachable host.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // On the JVM coroutine cancellation is this exception type, so a cancelled request
                // is posted as a failure with code 204 instead of being rethrown.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // A ProtocolException reports 204 and any other exception reports 500, both with
                // the same message.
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
                    ResultState.Success(result.body.data)
            }
            // postValue lets the result be delivered from a non-main thread.
            carVariantsLiveData.postValue(Event(resultState))
        }
    }

    fun getCarFuelTypesStatus(): LiveData<Event<ResultState>> {
        // Created on first request, so every caller observes the same instance.
        if (!::carFuelTypesLiveData.isInitialized) {
            carFuelTypesLiveData = MutableLiveData()
        }
        return carFuelTypesLiveData
    }

    /**
     * Same response and error mapping as getCarVariantsList, posted on carFuelTypesLiveData.
     */
    fun getCarFuelTypesList(carVariant: String) {
        launch {
            val resultState = when (val result = try {
                val response = apiRepo.getCarFuelTypesList(carVariant).await()
                if (response.isSuccessful) {

                    if (response.body() is ServerResponse<*>) {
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
                    ResultState.Success(result.body.data)
            }
            carFuelTypesLiveData.postValue(Event(resultState))
        }
    }

}
