package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.response.PackageDetailsModel
import cyvirel.garage.api.response.subparts.WorkDone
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
 * Fetches package and sub-part details and posts each outcome as a one-off Event on its own
 * LiveData, which the getters below create on first call.
 */
class OrderViewModel : BaseViewModel() {

    private lateinit var packageDetailsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var subPartDetailLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Every outcome becomes a ResultState. Server-flagged failures get code 2, unknown host 101,
     * timeout 500, cancellation 204, ProtocolException 204, and any other exception 500.
     */
    fun getPackageDetails(packageId:String?,carId:String?,
                          version:String?,packageCarId:String?,garageId:String?,dealId:String?,){
        launch {
            val result: Result<ServerResponse<PackageDetailsModel>> = try {
                val response = apiRepo.getPackageDetails(packageId,carId,version,packageCarId,garageId,dealId).await()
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
                    // The error body is read once here, because reading consumes it, and the same
                    // text is handed to every parser below.
                    val errorJson = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // the error body may come in one of several formats; try each of them
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorJson ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        // Messages from all keys are flattened in map order, e.g. values
                        // [["x","y"],["z"]] give "x, y, z". An empty map gives "", which is
                        // non-null and so wins over the later formats.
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
                        // Only the first entry's message is used. An empty list throws here and is
                        // caught, giving null.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorJson)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // Earlier formats win, and the fixed text is used only when none of the four
                    // parsers produced a message.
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
                // ProtocolException is reported as 204 while every other exception is reported as
                // 500, though both carry the same message.
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }
            // getPackageDetailsLiveData() must already have run, since reading the lateinit field
            // before it is set throws outside the try above.
            val data=packageDetailsLiveData
            val state = when(result){
                is Result.Failure->{
                    ResultState.Failure(result.errorMessage,result.code)
                }
                is Result.Success->{
                    ResultState.Success(result.body.data)
                }
            }
            // postValue hands the value to the main thread. If several posts land before it runs,
            // only the last is delivered.
            data.postValue(Event(state))

        }
    }

    fun getPackageDetailsLiveData(): LiveData<Event<ResultState>> {
        // Created lazily, and the same instance is returned on every call, so observers see what
        // the request posts.
        if (!::packageDetailsLiveData.isInitialized) {
            packageDetailsLiveData = MutableLiveData()
        }
        return packageDetailsLiveData
    }

    fun getSubPartDetail(params: HashMap<String, Any>){
        launch {
            // Same flow as getPackageDetails, posting to the sub-part LiveData instead.
            val result: Result<ServerResponse<List<WorkDone>>> = try {
                val response = apiRepo.getPartDetail(params).await()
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
            // getSubPartDetailStatus() must already have run, or reading the lateinit field
            // throws.
            val data = subPartDetailLiveData
            val state = when(result){
                is Result.Failure->{
                    ResultState.Failure(result.errorMessage,result.code)
                }
                is Result.Success->{
                    ResultState.Success(result.body.data)
                }
            }
            data.postValue(Event(state))


        }
    }
    fun getSubPartDetailStatus(): LiveData<Event<ResultState>> {
        if (!::subPartDetailLiveData.isInitialized) {
            subPartDetailLiveData = MutableLiveData()
        }
        return subPartDetailLiveData
    }

}
