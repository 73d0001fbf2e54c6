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
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

// This part of SparesViewModel loads car brands and car models and exposes the live data
// that holds the status of car models and car variants. Member declared in other parts and used here:
// carBrandsLiveData: MutableLiveData<Event<ResultState>>
class SparesViewModel : BaseViewModel() {

    private lateinit var carModelsLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Loads the brand list and posts one Event to carBrandsLiveData. Network, timeout and parse
     * errors become ResultState.Failure with the codes below instead of escaping the coroutine.
     */
    fun getCarBrandsList() {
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
                            // A 2xx reply whose status flag is false is reported as code 2 with an
                            // empty message, not as success.
                            Result.Failure(errorMessage = "", code = 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error source can be read only once, so it is kept as a string and handed
                    // to each of the four parsers below.
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    var error: String? = null
                    val moshi = Moshi.Builder().build()

                    val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                    // Each parser turns any exception into null, so a body of another shape only
                    // moves on to the next format. A null body is read as an empty object here.
                    val errorMessage = try {
                        adapter.fromJson(errorBody ?: "{}")?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val adapterDynamic = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        // Joins every message of every field. For example,
                        // {"a":["x","y"],"b":["z"]} gives "x, y, z".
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
                        // Only the first entry's message is used. An empty list throws on get(0)
                        // and ends up as null.
                        adapterJsonApi.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    // The first format that yields a message wins, in this order. The fixed text
                    // is used only when none does.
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
                // Cancellation becomes a 204 failure instead of being rethrown, so a cancelled
                // load still posts a result. It must come before the Exception catch, which would
                // otherwise take it.
                Result.Failure(errorMessage = "", code = 204)
            } catch (ex: Exception) {
                // A ProtocolException is reported as 204 and anything else as 500, both with the
                // same message.
                if (ex is ProtocolException) {
                    Result.Failure(errorMessage = "No data found", code = 204)
                } else {
                    Result.Failure(errorMessage = "No data found", code = 500)
                }
            }

            // postValue accepts calls from any thread, and only the last value is delivered if
            // several arrive before the main thread runs.
            carBrandsLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            ResultState.Success((result.body as ServerResponse<*>).data)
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
     * Creates the live data on first call only, so every later caller observes the same instance.
     */
    fun getCarModelsStatus(): LiveData<Event<ResultState>> {
        if (!::carModelsLiveData.isInitialized) {
            carModelsLiveData = MutableLiveData()
        }
        return carModelsLiveData
    }

    /**
     * Same request and error mapping as getCarBrandsList, for one brand. getCarModelsStatus must
     * be called first: carModelsLiveData is created only there, and posting to it before then
     * throws outside the try.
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

            carModelsLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            ResultState.Success((result.body as ServerResponse<*>).data)
                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                )
            )
        }
    }

    private lateinit var carVariantsLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Created lazily like the car models status. Later callers get the same instance.
     */
    fun getCarVariantsStatus(): LiveData<Event<ResultState>> {
        if (!::carVariantsLiveData.isInitialized) {
            carVariantsLiveData = MutableLiveData()
        }
        return carVariantsLiveData
    }
}
