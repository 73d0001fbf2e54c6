package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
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
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class OrderBikeViewModel : BaseViewModelBike() {

    private lateinit var getDashBoardliveData: MutableLiveData<Event<ResultState>>

    /**
     * Fetches part details and posts exactly one Success or Failure event for each call.
     */
    fun getSubPartDetail(params:HashMap<String,Any>){
        launch{
            val partDetail = apiRepo.getPartDetail(params)
            val resp=try {
                    val response = partDetail.await()
                    if (response.isSuccessful) {
                        val target = response.body()
                        if (target is ServerResponse<*>){
                            if (target.status){
                                Result.Success(response.body(),response.code())
                            }else{
                                // The body parsed but reports status false: this gives an empty
                                // message with the local code 2.
                                Result.Failure("",2)
                            }
                        }else{
                            // A body that is not a ServerResponse has no status flag, so any 2xx
                            // response counts as success.
                            Result.Success(response.body(),response.code())
                        }
                    }
                    else{
                        val bodyErr=response.errorBody()
                        // The error body can be read only once, so the text is kept in str and
                        // parsed by every adapter.
                        val str=bodyErr?.source()?.readUtf8()
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                        val adapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                        val adapter3 = moshi.adapter(SingleErrorResponse::class.java)
                        val adapter4 = moshi.adapter(JsonApiErrorResponse::class.java)

                        // Each format is tried on its own, and any parse failure becomes null so
                        // the next format can still supply a message.
                        val defaultErrorResponse = try {
                            // A missing error body is parsed as an empty object, which gives a
                            // null message rather than an exception.
                            adapter.fromJson(str.let { it ?: "{}" })
                        }catch (e:Exception){
                            null
                        }
                        val dynamicErrorResponse=try {
                            adapter2.fromJson(str)!!
                        }catch (e:Exception){
                            null
                        }
                        val singleErrorResponse=try {
                            adapter3.fromJson(str)!!
                        }catch (e:Exception){
                            null
                        }
                        val jsonApiMessage=try {
                            // Only the first error's message is used. An empty list throws, which
                            // the catch turns into null.
                            adapter4.fromJson(str)?.errorList?.get(0)?.message
                        }catch (e:Exception){
                            null
                        }

                        // Prefer the default message, then the dynamic errors, then the single error, then the JSON:API error
                        var error = defaultErrorResponse?.message
                        var error2 =
                            dynamicErrorResponse?.errors?.values?.flatten()?.joinToString(", ")
                        var error3 = singleErrorResponse?.error
                        var error4 = jsonApiMessage
                        // Each non-null message overwrites every lower one down the chain. For
                        // example, with no "message" but dynamic errors {"a":["x","y"]}, the
                        // result is "x, y".
                        if (error != null)
                            error2 = error
                        if (error2 != null)
                            error3 = error2
                        if (error3 != null)
                            error4 = error3
                        var err =error4?:"Internal Server Error"
                        Result.Failure(err, response.code())
                    }
                }catch (e:UnknownHostException){
                    // These codes are assigned here and are not HTTP statuses from the server.
                    // They are 101 for no host, 500 for timeout and 204 for cancellation.
                    Result.Failure("Failed to connect to server",101)
                }catch(e:SocketTimeoutException){
                    Result.Failure("Timeout",500)
                }catch (e:CancellationException){
                    Result.Failure("",204)
                } catch (e:Exception){
                    // A ProtocolException is reported like an empty response (204), and every
                    // other error as 500.
                    if (e is ProtocolException){
                        Result.Failure("No data found",204)
                    }else{
                        Result.Failure("No data found",500)
                    }
                }

            // postValue allows posting from a background thread. If several posts arrive before
            // the main thread runs, only the last one is delivered.
            subPartDetailLiveData.postValue(
                Event(when(resp) {
                    is Result.Failure -> ResultState.Failure(resp.errorMessage, resp.code)
                    is Result.Success -> ResultState.Success(resp.body.data)
                })

            )
        }
    }
    private lateinit var subPartDetailInsuranceLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Creates the LiveData on first access, and later calls return the same instance.
     */
    fun getSubPartDetailInsuranceStatus() : LiveData<Event<ResultState>> {
        if (!::subPartDetailInsuranceLiveData.isInitialized) {
            subPartDetailInsuranceLiveData = MutableLiveData()
        }
        return subPartDetailInsuranceLiveData
    }
    /**
     * Call getSubPartDetailInsuranceStatus() before this, because the lateinit LiveData is created
     * only there and posting to it uninitialized throws UninitializedPropertyAccessException.
     */
    fun getSubPartDetailInsurance(params:HashMap<String,Any>){
        launch{
            val partDetailInsurance = apiRepo.getPartDetailInsurance(params)
            val resp=try {
                    val response = partDetailInsurance.await()
                    if (response.isSuccessful) {
                        val target = response.body()
                        if (target is ServerResponse<*>){
                            if (target.status){
                                Result.Success(response.body(),response.code())
                            }else{
                                Result.Failure("",2)
                            }
                        }else{
                            Result.Success(response.body(),response.code())
                        }
                    }
                    else{
                        val bodyErr=response.errorBody()
                        val str=bodyErr?.source()?.readUtf8()
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                        val adapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                        val adapter3 = moshi.adapter(SingleErrorResponse::class.java)
                        val adapter4 = moshi.adapter(JsonApiErrorResponse::class.java)

                        val defaultErrorResponse = try {
                            adapter.fromJson(str.let { it ?: "{}" })
                        }catch (e:Exception){
                            null
                        }
                        val dynamicErrorResponse=try {
                            adapter2.fromJson(str)!!
                        }catch (e:Exception){
                            null
                        }
                        val singleErrorResponse=try {
                            adapter3.fromJson(str)!!
                        }catch (e:Exception){
                            null
                        }
                        val jsonApiMessage=try {
                            adapter4.fromJson(str)?.errorList?.get(0)?.message
                        }catch (e:Exception){
                            null
                        }

                        // Prefer the default message, then the dynamic errors, then the single error, then the JSON:API error
                        var error = defaultErrorResponse?.message
                        var error2 =
                            dynamicErrorResponse?.errors?.values?.flatten()?.joinToString(", ")
                        var error3 = singleErrorResponse?.error
                        var error4 = jsonApiMessage
                        if (error != null)
                            error2 = error
                        if (error2 != null)
                            error3 = error2
                        if (error3 != null)
                            error4 = error3
                        var err =error4?:"Internal Server Error"
                        Result.Failure(err, response.code())
                    }
                }catch (e:UnknownHostException){
                    Result.Failure("Failed to connect to server",101)
                }catch(e:SocketTimeoutException){
                    Result.Failure("Timeout",500)
                }catch (e:CancellationException){
                    Result.Failure("",204)
                } catch (e:Exception){
                    if (e is ProtocolException){
                        Result.Failure("No data found",204)
                    }else{
                        Result.Failure("No data found",500)
                    }
                }

            subPartDetailInsuranceLiveData?.postValue(
                Event(when(resp) {
                    is Result.Failure -> ResultState.Failure(resp.errorMessage, resp.code)
                    is Result.Success -> ResultState.Success(resp.body.data)
                })

            )
        }
    }
    fun dashBoardStatus():LiveData<Event<ResultState>>{
        if (!::getDashBoardliveData.isInitialized){
            getDashBoardliveData=MutableLiveData()
        }
        return getDashBoardliveData
    }

}
