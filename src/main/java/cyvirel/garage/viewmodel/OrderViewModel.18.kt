package cyvirel.garage.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.request.JobCardImage
import cyvirel.garage.api.response.FileListResponse
import cyvirel.garage.api.response.InsuranceType
import cyvirel.garage.images.Utility
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.network.Result
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.network.error.DefaultErrorResponse
import cyvirel.garage.network.error.DynamicErrorResponse
import cyvirel.garage.network.error.JsonApiErrorResponse
import cyvirel.garage.network.error.SingleErrorResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.Event
import java.io.File
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Loads an order's file list and uploads insurance images, posting each outcome once as an Event
 * wrapping a ResultState.
 */
class OrderViewModel: BaseViewModel() {

    /**
     * Created only by getFileUploadStatus, which has to be called before an upload finishes
     * because updateInventory posts to it.
     */
    private lateinit var fileUploadLiveData: MutableLiveData<Event<ResultState>>

    fun getFileNameList(orderId: String) {
        launch {
            when (val value =
                apiResult<ServerResponse<FileListResponse>>(
                    apiRepo.getFileNameList(
                        orderId
                    )
                )) {
                is Result.Failure -> {
                    fileListLiveData.postValue(Event(ResultState.Failure(code = value.code, message = value.errorMessage)))
                }
                is Result.Success -> {
                    fileListLiveData.postValue(Event(ResultState.Success(value.body.data)))
                }
            }
        }
    }

    fun getFileUploadStatus(): LiveData<Event<ResultState>> {
        // Builds the LiveData on first call so every later observer gets the same instance.
        if (!::fileUploadLiveData.isInitialized) {
            fileUploadLiveData = MutableLiveData<Event<ResultState>>()
        }
        return fileUploadLiveData
    }

    fun uploadImages(
        insuranceType: InsuranceType?, orderId: String
    ) {
        val image = JobCardImage()
        val data = hashMapOf<String, RequestBody>()
        var part: MultipartBody.Part
        val parts = arrayListOf<MultipartBody.Part>()

        image.uri = insuranceType?.fileUri?.let { Uri.parse(it) }

        // A null insuranceType sends the text "null" for file_id and is_multiple.
        data["file_id"] = CommonUtils.createPartFromString(insuranceType?.id.toString())
        data["is_multiple"] = CommonUtils.createPartFromString(insuranceType?.isMultiple.toString())
        data["order_id"] = CommonUtils.createPartFromString( orderId)
        val requestImage = File(Utility.compressImage(image.uri.toString()))
        val requestBody: RequestBody =
            requestImage.asRequestBody("image/*".toMediaTypeOrNull())
        part = MultipartBody.Part.createFormData(
            "insuranceFile",
            System.currentTimeMillis().toString(),
            requestBody
        )
        parts.add(part)
        data["insuranceFile"] = requestBody
        updateInventory(data,parts )
    }

    private fun updateInventory(
        data: HashMap<String, RequestBody>,
        images: ArrayList<MultipartBody.Part>,
    ) {
        launch {
            when (val value =
                apiResult<ResponseBody>(
                    apiRepo.uploadFiles(data, images)
                )) {
                is Result.Failure -> {
                    fileUploadLiveData.postValue(
                        Event(
                            ResultState.Failure(
                                code = value.code,
                                message = value.errorMessage
                            )
                        )
                    )
                }
                is Result.Success -> {
                    fileUploadLiveData.postValue(Event(ResultState.Success(value.body)))
                }
            }
        }
    }

    // Awaits the call and maps the response, its error body or the thrown exception to a Result
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> apiResult(deferred: Deferred<Response<T>>): Result<T> {
        return try {
            val response = deferred.await()
            if (response.isSuccessful) {
                val body = response.body()
                if (body is ServerResponse<*>) {
                    // A body with a false status fails with an empty message and code 2, whatever
                    // the HTTP code.
                    if (body.status) {
                        Result.Success(body as T, response.code())
                    } else {
                        Result.Failure("", 2)
                    }
                } else {
                    // Bodies that are not a ServerResponse, such as a raw ResponseBody, succeed on
                    // HTTP success alone.
                    Result.Success(body as T, response.code())
                }
            } else {
                // The error body is read once here, and every format below parses this same text.
                val errorText = response.errorBody()?.source()?.readUtf8()
                val moshi = Moshi.Builder().build()
                val defaultMessage = try {
                    // A missing error body parses as "{}"; the other adapters throw on null and
                    // fall back to null.
                    moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorText ?: "{}")?.message
                } catch (e: Exception) {
                    null
                }
                val dynamicMessage = try {
                    moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorText)!!
                        .errors.values.flatten().joinToString(", ")
                } catch (e: Exception) {
                    null
                }
                val singleMessage = try {
                    moshi.adapter(SingleErrorResponse::class.java).fromJson(errorText)!!.error
                } catch (e: Exception) {
                    null
                }
                val jsonApiMessage = try {
                    // An empty error list makes get(0) throw, which is caught and gives null.
                    moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorText)
                        ?.errorList?.get(0)?.message
                } catch (e: Exception) {
                    null
                }
                // The first error format that yields a message wins
                Result.Failure(
                    defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage ?: "Internal Server Error",
                    response.code()
                )
            }
        } catch (e: UnknownHostException) {
            // Code 101 marks an unreachable host.
            Result.Failure("Failed to connect to server", 101)
        } catch (e: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            // This also catches coroutine cancellation, so it is reported as code 204 with an
            // empty message instead of being rethrown.
            Result.Failure("", 204)
        } catch (e: Exception) {
            // A protocol error counts as empty data (204); any other exception is reported as 500.
            if (e is ProtocolException) {
                Result.Failure("No data found", 204)
            } else {
                Result.Failure("No data found", 500)
            }
        }
    }
}
