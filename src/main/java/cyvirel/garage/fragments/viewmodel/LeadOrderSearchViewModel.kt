/*
 * Runs three lead-related API calls in coroutines and turns each HTTP outcome into a ResultState.
 * Each call awaits its request from apiRepo and maps the response to Result.Success or
 * Result.Failure. For an error response, it takes the message from the first of four JSON error
 * formats that parses; network exceptions become fixed messages and codes. The lead detail and
 * new-lead calls then post the state, wrapped in Event, to their own LiveData, which the matching
 * no-argument getter creates lazily. That getter has to run before the call posts, since the
 * lateinit field is assigned nowhere else.
 */
package cyvirel.garage.fragments.viewmodel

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

class LeadOrderSearchViewModel(app: Application, apiRepo: APIRepository) :
    BaseViewModel(app, apiRepo) {

    /**
     * Created lazily by getOrderLeadDetail() and written only by getOrderLeadDetail(mobile)
     * through postValue, which may be called from a background thread.
     */
    private lateinit var leadOrderListLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Same lifecycle as leadOrderListLiveData, but paired with the two addNewLead overloads.
     */
    private lateinit var adNewLeadLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Fetches the lead detail for a mobile number and posts the outcome to leadOrderListLiveData,
     * where observers of getOrderLeadDetail() receive it.
     */
    fun getOrderLeadDetail(mobile: String) {
        launch {
            val request = apiRepo.getOrderLedDerail(mobile)
            val response = try {
                request.await().run {
                    // A 2xx response counts as success only when a ServerResponse body has status
                    // true. A status of false becomes Failure with an empty message and code 2,
                    // and a body of any other type passes through as Success with the HTTP code.
                    if (isSuccessful) {
                        if (body() is ServerResponse<*>) {
                            if ((body() as ServerResponse<*>).status) {
                                Result.Success(body(), code())
                            } else {
                                Result.Failure("", 2)
                            }
                        } else {
                            Result.Success(body(), code())
                        }
                    } else {
                        // readUtf8 consumes the error body's source, so it is read once here and
                        // the text is shared by all four parses below. A null error body leaves
                        // errorMessage null.
                        val errorMessage =
                            errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()

                        // Each format is tried in its own try so that a parse failure, such as
                        // non-JSON text or a type mismatch, yields null instead of aborting the
                        // chain.
                        val singleMessage = try {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(errorMessage ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }

                        // Joins every message of every field. For example, errors {"mobile": ["is
                        // required"], "name": ["too short"]} gives "is required, too short", in
                        // the map's iteration order.
                        val multipleMessage = try {
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorMessage)
                                ?.errors?.values?.flatten()?.joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }

                        val singleMessage2 = try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(errorMessage)
                                ?.error
                        } catch (e: Exception) {
                            null
                        }

                        // An empty errorList makes get(0) throw, which the catch turns into null
                        // so the fallback text applies.
                        val multipleMessage2 = try {
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(errorMessage)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }

                        // Use the first message any known error format yields
                        Result.Failure(
                            singleMessage ?: multipleMessage ?: singleMessage2 ?: multipleMessage2
                            ?: "Internal Server Error",
                            code()
                        )
                    }
                }

            } catch (e: UnknownHostException) {
                // Exceptions map to fixed pairs: unknown host to code 101, timeout to 500,
                // cancellation to an empty message with 204, ProtocolException to "No data found"
                // with 204, and anything else to "No data found" with 500.
                Result.Failure("Failed to connect to server", code = 101)
            } catch (e: SocketTimeoutException) {
                val message = "Timeout"
                Result.Failure(message, 500)
            } catch (e: CancellationException) {
                Result.Failure("", code = 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", code = 204)
                } else {
                    val message = "No data found"
                    Result.Failure(message, 500)
                }
            }

            // Every branch above ends in a Result, so exactly one Event is posted per call. A
            // Failure keeps its message and code, while a Success keeps only the data and drops
            // the HTTP code.
            leadOrderListLiveData.postValue(
                Event(when (response) {
                    is Result.Failure -> ResultState.Failure(response.errorMessage, response.code)
                    is Result.Success ->
                        response.run {
                            // Only a ServerResponse body yields data; a Success built from another
                            // body type, or a null body, gives null data here.
                            ResultState.Success((this.body as? ServerResponse<*>)?.data)
                        }
                })
            )
        }
    }

    /**
     * Returns the same instance on every call after the first, so all observers share one stream.
     * Calling it before getOrderLeadDetail(mobile) is what makes the lateinit field ready for
     * postValue.
     */
    fun getOrderLeadDetail(): LiveData<Event<ResultState>> {
        if (!::leadOrderListLiveData.isInitialized) {
            leadOrderListLiveData = MutableLiveData()
        }
        return leadOrderListLiveData
    }

    /**
     * Sends the new-lead params through apiRepo.addNewLead with the same response and error
     * mapping as getOrderLeadDetail(mobile), then posts the result to adNewLeadLiveData.
     */
    fun addNewLead(params: HashMap<String, Any>) {
        launch {
            val request = apiRepo.addNewLead(params)
            val response = try {
                request.await().run {
                    if (isSuccessful) {
                        if (body() is ServerResponse<*>) {
                            // As in the lead detail call, a ServerResponse with status false
                            // yields Failure with an empty message and code 2, even though the
                            // HTTP call succeeded.
                            if ((body() as ServerResponse<*>).status) {
                                Result.Success(body(), code())
                            } else {
                                Result.Failure("", 2)
                            }
                        } else {
                            Result.Success(body(), code())
                        }
                    } else {
                        // The same four error formats are tried here in the same order. A change
                        // to the accepted formats has to be repeated in each of the three methods.
                        val errorMessage =
                            errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()

                        val singleMessage = try {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(errorMessage ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }

                        val multipleMessage = try {
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorMessage)
                                ?.errors?.values?.flatten()?.joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }

                        val singleMessage2 = try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(errorMessage)
                                ?.error
                        } catch (e: Exception) {
                            null
                        }

                        val multipleMessage2 = try {
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(errorMessage)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }

                        // Use the first message any known error format yields
                        Result.Failure(
                            singleMessage ?: multipleMessage ?: singleMessage2 ?: multipleMessage2
                            ?: "Internal Server Error",
                            code()
                        )
                    }
                }

            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", code = 101)
            } catch (e: SocketTimeoutException) {
                val message = "Timeout"
                Result.Failure(message, 500)
            } catch (e: CancellationException) {
                Result.Failure("", code = 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", code = 204)
                } else {
                    val message = "No data found"
                    Result.Failure(message, 500)
                }
            }

            // Posted for observers of addNewLead(). As with the lead detail, the getter must have
            // created the field before this line runs.
            adNewLeadLiveData.postValue(
                Event(when (response) {
                    is Result.Failure -> ResultState.Failure(response.errorMessage, response.code)
                    is Result.Success ->
                        response.run {
                            ResultState.Success((this.body as? ServerResponse<*>)?.data)
                        }
                })
            )
        }
    }

    /**
     * Creates adNewLeadLiveData on the first call and returns that same instance afterwards.
     */
    fun addNewLead(): LiveData<Event<ResultState>> {
        if (!::adNewLeadLiveData.isInitialized) {
            adNewLeadLiveData = MutableLiveData()
        }
        return adNewLeadLiveData
    }

    /**
     * Sends user-activity params through apiRepo.postUserActivity using the same success check,
     * error parsing and exception mapping as the other two calls.
     */
    fun postUserActivity(params: HashMap<String, Any>) {
        launch {
            val request = apiRepo.postUserActivity(params)
            val response = try {
                request.await().run {
                    if (isSuccessful) {
                        if (body() is ServerResponse<*>) {
                            if ((body() as ServerResponse<*>).status) {
                                Result.Success(body(), code())
                            } else {
                                Result.Failure("", 2)
                            }
                        } else {
                            Result.Success(body(), code())
                        }
                    } else {
                        // The error text is read once and parsed by each adapter in turn, exactly
                        // as in getOrderLeadDetail(mobile).
                        val errorMessage =
                            errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()

                        val singleMessage = try {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(errorMessage ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }

                        val multipleMessage = try {
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorMessage)
                                ?.errors?.values?.flatten()?.joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }

                        val singleMessage2 = try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(errorMessage)
                                ?.error
                        } catch (e: Exception) {
                            null
                        }

                        val multipleMessage2 = try {
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(errorMessage)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }

                        // Use the first message any known error format yields
                        Result.Failure(
                            singleMessage ?: multipleMessage ?: singleMessage2 ?: multipleMessage2
                            ?: "Internal Server Error",
                            code()
                        )
                    }
                }

            } catch (e: UnknownHostException) {
                // The codes and messages here match the other two calls, so every caller sees the
                // same pair for the same network failure.
                Result.Failure("Failed to connect to server", code = 101)
            } catch (e: SocketTimeoutException) {
                val message = "Timeout"
                Result.Failure(message, 500)
            } catch (e: CancellationException) {
                Result.Failure("", code = 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", code = 204)
                } else {
                    val message = "No data found"
                    Result.Failure(message, 500)
                }
            }

            when (response) {
                is Result.Failure -> ResultState.Failure(
                    response.errorMessage,
                    response.code
                )
                is Result.Success ->
                    response.run {
                        // As in the other calls, only a ServerResponse body yields data here. Any
                        // other body type gives a Success with null data.
                        ResultState.Success((this.body as? ServerResponse<*>)?.data)
                    }
            }
        }
    }
}
