/*
 * Runs two API calls in coroutines, loading the lead source list and adding a new lead, and posts
 * each outcome as a one-shot Event of ResultState to that call's own LiveData. Each LiveData is a
 * lateinit field created by its getter, so the getter must be called before its request; otherwise
 * the post throws UninitializedPropertyAccessException. The private request helper awaits the
 * Retrofit response and turns it, its error body or a thrown exception into a Result, which
 * toState or the failure branch then wraps.
 */
package cyvirel.executive.fragments.viewmodel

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
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import retrofit2.Response
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

class SourceSelectViewModel(app: Application,apiRepo: APIRepository) : BaseViewModel(app, apiRepo) {

    private lateinit var leadSourceLveData: MutableLiveData<Event<ResultState>>
    fun getLeadSourceList(){
        launch {
            // A Success goes through toState, while a Failure is posted with its message and code
            // unchanged; any other Result posts nothing.
            when (val state = request { apiRepo.getLeadSourceList() }) {
                is Result.Success<*> -> {
                    leadSourceLveData.postValue(Event(toState(state)))
                }
                else -> {
                    if (state is Result.Failure)
                        leadSourceLveData.postValue(Event(ResultState.Failure(state.errorMessage, state.code)))
                }
            }
        }
    }
    fun getLeadSourceLveData(): LiveData<Event<ResultState>> {
        // The field is created only on the first call, so later calls return the same instance and
        // every observer shares one stream.
        if (!::leadSourceLveData.isInitialized) {
            leadSourceLveData =MutableLiveData()
        }
        return leadSourceLveData
    }

    private lateinit var adNewLeadLiveData: MutableLiveData<Event<ResultState>>
    fun addNewLead(params: HashMap<String, Any>){
        launch {
            when (val state = request { apiRepo.addNewLead(params) }) {
                is Result.Success<*> -> {
                    adNewLeadLiveData.postValue(Event(toState(state)))
                }
                else -> {
                    if (state is Result.Failure)
                        adNewLeadLiveData.postValue(Event(ResultState.Failure(state.errorMessage, state.code)))
                }
            }
        }
    }
    /**
     * This no-argument overload returns the LiveData that addNewLead(params) posts to.
     */
    fun addNewLead(): LiveData<Event<ResultState>> {
        if (!::adNewLeadLiveData.isInitialized) {
            adNewLeadLiveData =MutableLiveData()
        }
        return adNewLeadLiveData
    }


    /**
     * When a Success body is not a ServerResponse, the safe cast yields null and the state carries
     * null data.
     */
    private fun toState(result: Result<*>) = when (result) {
        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
        is Result.Success<*> -> ResultState.Success((result.body as? ServerResponse<*>)?.data)
    }

    // Awaits the call and maps the response, its error body or a thrown exception into a Result
    private suspend fun <T> request(call: suspend () -> Deferred<Response<ServerResponse<T>>>): Result<*> {
        val deferred = call.invoke()
        return try {
            val response = deferred.await()
            if (response.isSuccessful) {
                if (response.body() is ServerResponse<*>) {
                    val body = response.body() as ServerResponse<*>
                    // A 2xx reply whose ServerResponse has status false still becomes a Failure,
                    // with an empty message and code 2 whatever the HTTP code.
                    if (!body.status) Result.Failure("", 2)
                    else Result.Success(response.body(), response.code())
                } else {
                    Result.Success(response.body(), response.code())
                }
            } else {
                // Four error-body formats are tried in turn, and each parse that throws, such as
                // on malformed or null input, becomes null instead of failing the request.
                val jsonAdapter = Moshi.Builder().build()
                val errorBody = response.errorBody()?.source()?.readUtf8()
                val msgOne = try {
                    jsonAdapter.adapter<DefaultErrorResponse?>(DefaultErrorResponse::class.java)
                        .fromJson(errorBody ?: "{}")?.message
                } catch (ex: Exception) {
                    null
                }

                val msgTwo = try {
                    jsonAdapter.adapter<DynamicErrorResponse?>(DynamicErrorResponse::class.java)
                        .fromJson(errorBody)!!.errors.let {
                            // Every field's error list is flattened into one string; for example,
                            // {"a":["x"],"b":["y","z"]} becomes "x, y, z".
                            it.values.flatten().joinToString(", ")
                        }
                } catch (ex: Exception) {
                    null
                }

                val msgThree = try {
                    jsonAdapter.adapter<SingleErrorResponse?>(SingleErrorResponse::class.java)
                        .fromJson(errorBody)!!.error
                } catch (ex: Exception) {
                    null
                }

                val msgFour = try {
                    jsonAdapter.adapter<JsonApiErrorResponse?>(JsonApiErrorResponse::class.java)
                        .fromJson(errorBody)!!.errorList?.getOrNull(0)?.message
                } catch (ex: Exception) {
                    null
                }

                // The first non-null message wins, so a body with a top-level message hides the
                // other formats; when all four fail, a fixed text is used.
                val msg = msgOne ?: msgTwo ?: msgThree ?: msgFour ?: "Internal Server Error"

                Result.Failure(msg, response.code())
            }
        } catch (uhe: UnknownHostException) {
            // Network exceptions map to fixed pseudo-codes: 101 for an unknown host and 500 for a
            // timeout.
            Result.Failure("Failed to connect to server", 101)
        } catch (ste: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (ce: CancellationException) {
            // Cancellation is caught here too and reported as a Failure with an empty message and
            // code 204, not rethrown.
            Result.Failure("", 204)
        } catch (ex: Exception) {
            // A ProtocolException maps to 204 and every other exception to 500, both with the same
            // message.
            if (ex is ProtocolException)
                Result.Failure("No data found", 204)
            else
                Result.Failure("No data found", 500)
        }
    }
}
