/*
 * Runs four inventory network calls (fetch one record, create, update, delete an image) in
 * coroutines and posts each outcome to LiveData wrapped in an Event. Every call takes the same
 * path. It awaits the repository's deferred response and sorts it into Result.Success or
 * Result.Failure by HTTP success, body type and the body's status flag. For error replies it
 * instead reads a message out of the error body by trying four JSON shapes in turn. Finally it
 * maps that Result into a ResultState or ResultPositionState and posts it. Create and update share
 * one LiveData. Each LiveData is created lazily by its getter, and that getter has to run before
 * the matching call posts its result.
 */
package cyvirel.garage.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.APIRepository
import cyvirel.garage.api.response.Inventory
import cyvirel.garage.api.response.PostInventoryResponse
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.network.Result
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.network.error.DefaultErrorResponse
import cyvirel.garage.network.error.DynamicErrorResponse
import cyvirel.garage.network.error.JsonApiErrorResponse
import cyvirel.garage.network.error.SingleErrorResponse
import cyvirel.garage.state.ResultPositionState
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.Event
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import okhttp3.RequestBody

/**
 * Holds three lazily made LiveData channels; the repository and the coroutine scope that the
 * unqualified launch calls use come through BaseViewModel.
 */
class InventoryViewModel(app: Application, apiRepo: APIRepository) : BaseViewModel(app, apiRepo) {

    /**
     * Target of getInventoryDetail; lateinit, so it exists only after getInventoryLiveData has run
     * once.
     */
    private lateinit var inventoryLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Creates the channel on the first call and returns that same instance afterwards, so every
     * observer shares it. If getInventoryDetail posts before this getter has run, reading the
     * uninitialized lateinit field throws.
     */
    public fun getInventoryLiveData(): LiveData<Event<ResultState>> {
        if (!::inventoryLiveData.isInitialized) {
            inventoryLiveData = MutableLiveData<Event<ResultState>>()
        }
        return inventoryLiveData
    }

    /**
     * Fetches one inventory record by orderId and returns at once; the result arrives later on
     * inventoryLiveData from the launched coroutine.
     */
    public fun getInventoryDetail(orderId: String) {
        launch {
            // The try is an expression: each branch, the catch clauses included, yields a Result,
            // and that value is what gets posted below.
            val result = try {
                // await suspends until the repository's deferred response completes; exceptions it
                // throws are mapped by the catch clauses at the end.
                val data = apiRepo.getInventoryDetail(orderId).await()
                // isSuccessful covers HTTP codes 200 to 299; any other code goes to error-body
                // parsing.
                if (data.isSuccessful) {
                    if (data.body() is ServerResponse<*>) {
                        // A ServerResponse with status true is a success carrying the real HTTP
                        // code; with status false it becomes a Failure with an empty message and
                        // code 2, even though HTTP succeeded.
                        if ((data.body() as ServerResponse<*>).status) {
                            Result.Success(body = data.body(), code = data.code())
                        } else {
                            Result.Failure(errorMessage = "", code = 2)
                        }
                    } else if (data.body() == null) {
                        Result.Failure(errorMessage = "No data found", code = 204)
                    } else {
                        Result.Success(body = data.body(), code = data.code())
                    }
                } else {
                    // The error body is read into a string once, so all four parse attempts below
                    // work on the same text; it is null when there is no error body.
                    val errResponse = data.errorBody()?.source()?.readUtf8()
                    // A plain Moshi instance with no extra adapters; each attempt builds its own
                    // adapter from it.
                    val moshi = Moshi.Builder().build()
                    // First shape: an object with a top-level message. A null errResponse is
                    // parsed as "{}", and any parse error becomes null so the next shape gets its
                    // turn.
                    val commonErrorMsg = moshi.adapter(DefaultErrorResponse::class.java).let {
                        try {
                            it.fromJson(errResponse ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }
                    }
                    // Second shape: errors is a map whose values are lists, flattened and joined
                    // with ", ". For errors {"name":["required"],"year":["too old","invalid"]}
                    // this gives "required, too old, invalid", in the map's iteration order. A
                    // null parse hits !! and the catch turns it into null.
                    val errForDynamicKey = moshi.adapter(DynamicErrorResponse::class.java).let {
                        try {
                            it.fromJson(errResponse)!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                    }
                    // Third shape: a single error field; as above, a null parse or any parse error
                    // ends as null.
                    val errMsgForNestedObjKey =
                        moshi.adapter(SingleErrorResponse::class.java).let {
                            try {
                                it.fromJson(errResponse)!!.error
                            } catch (e: Exception) {
                                null
                            }
                        }
                    // Fourth shape: a list of error objects, of which only the first message is
                    // used; an empty list makes get(0) throw, and the catch yields null.
                    val errMsgForSingleServeralObjKey =
                        moshi.adapter(JsonApiErrorResponse::class.java).let {
                            try {
                                it.fromJson(errResponse)?.errorList?.get(0)?.message
                            } catch (e: Exception) {
                                null
                            }
                        }
                    // The first non-null message wins in this fixed order, so a body matching both
                    // the first and second shapes shows only its message. If no shape matches, the
                    // text is "Internal Server Error". The failure keeps the HTTP code, so a 422
                    // reply stays 422.
                    val errorMessage = when {
                        commonErrorMsg != null -> commonErrorMsg
                        errForDynamicKey != null -> errForDynamicKey
                        errMsgForNestedObjKey != null -> errMsgForNestedObjKey
                        errMsgForSingleServeralObjKey != null -> errMsgForSingleServeralObjKey
                        else -> "Internal Server Error"
                    }
                    Result.Failure(errorMessage = errorMessage, code = data.code())
                }
            } catch (e: UnknownHostException) {
                // These catch codes are app-level values passed on in ResultState.Failure, not
                // HTTP replies: an unresolvable host gives 101.
                Result.Failure(errorMessage = "Failed to connect to server", code = 101)
            } catch (e: SocketTimeoutException) {
                // A socket timeout is reported as code 500 with the text "Timeout".
                Result.Failure(errorMessage = "Timeout", code = 500)
            } catch (e: CancellationException) {
                // Coroutine cancellation on the JVM is a
                // java.util.concurrent.CancellationException, so it lands here and becomes an
                // empty-message failure with code 204 instead of propagating.
                Result.Failure(errorMessage = "", code = 204)
            } catch (e: Exception) {
                // ProtocolException is split out inside the general catch; it and every other
                // Exception both show "No data found", told apart only by code 204 versus 500.
                if (e is ProtocolException) {
                    Result.Failure(errorMessage = "No data found", code = 204)
                } else {
                    Result.Failure(errorMessage = "No data found", code = 500)
                }
            }
            // postValue can be called off the main thread and delivers on it. A success is read as
            // ServerResponse<Inventory>, and its data becomes the ResultState payload; a failure
            // keeps its message and code.
            inventoryLiveData.postValue(Event(when (result) {
                is Result.Success<*> -> ResultState.Success((result as Result.Success<ServerResponse<Inventory>>).body!!.data)
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            }))
        }
    }

    /**
     * Shared target of postInventory and updateInventory; getInventorySave must run before either
     * of them posts.
     */
    private lateinit var inventorySave: MutableLiveData<Event<ResultState>>

    /**
     * Same lazy creation as getInventoryLiveData, for the save channel.
     */
    public fun getInventorySave(): LiveData<Event<ResultState>> {
        if (!::inventorySave.isInitialized) {
            inventorySave = MutableLiveData<Event<ResultState>>()
        }
        return inventorySave
    }

    /**
     * Creates an inventory record from the multipart parts in params plus the two text fields,
     * then posts the outcome to inventorySave.
     */
    public fun postInventory(
        params: HashMap<String, RequestBody>,
        initialProblem: String,
        other: String
    ) {
        launch {
            val result = try {
                // The handling below matches getInventoryDetail step for step: status flag, empty
                // body, four error shapes, then the exception codes.
                val data = apiRepo.postInventory(params, initialProblem, other).await()
                if (data.isSuccessful) {
                    if (data.body() is ServerResponse<*>) {
                        if ((data.body() as ServerResponse<*>).status) {
                            Result.Success(body = data.body(), code = data.code())
                        } else {
                            Result.Failure(errorMessage = "", code = 2)
                        }
                    } else if (data.body() == null) {
                        Result.Failure(errorMessage = "No data found", code = 204)
                    } else {
                        Result.Success(body = data.body(), code = data.code())
                    }
                } else {
                    val errResponse = data.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val commonErrorMsg = moshi.adapter(DefaultErrorResponse::class.java).let {
                        try {
                            it.fromJson(errResponse ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val errForDynamicKey = moshi.adapter(DynamicErrorResponse::class.java).let {
                        try {
                            it.fromJson(errResponse)!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val errMsgForNestedObjKey =
                        moshi.adapter(SingleErrorResponse::class.java).let {
                            try {
                                it.fromJson(errResponse)!!.error
                            } catch (e: Exception) {
                                null
                            }
                        }
                    val errMsgForSingleServeralObjKey =
                        moshi.adapter(JsonApiErrorResponse::class.java).let {
                            try {
                                it.fromJson(errResponse)?.errorList?.get(0)?.message
                            } catch (e: Exception) {
                                null
                            }
                        }
                    val errorMessage = when {
                        commonErrorMsg != null -> commonErrorMsg
                        errForDynamicKey != null -> errForDynamicKey
                        errMsgForNestedObjKey != null -> errMsgForNestedObjKey
                        errMsgForSingleServeralObjKey != null -> errMsgForSingleServeralObjKey
                        else -> "Internal Server Error"
                    }
                    // Error text comes from the first matching shape, otherwise "Internal Server
                    // Error", and the HTTP code is kept.
                    Result.Failure(errorMessage = errorMessage, code = data.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure(errorMessage = "Failed to connect to server", code = 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure(errorMessage = "Timeout", code = 500)
            } catch (e: CancellationException) {
                Result.Failure(errorMessage = "", code = 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure(errorMessage = "No data found", code = 204)
                } else {
                    Result.Failure(errorMessage = "No data found", code = 500)
                }
            }
            // A success is read as ServerResponse<PostInventoryResponse>, and its data becomes the
            // payload.
            inventorySave.postValue(Event(when (result) {
                is Result.Success<*> -> ResultState.Success((result as Result.Success<ServerResponse<PostInventoryResponse>>).body!!.data)
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            }))
        }
    }

    /**
     * Updates the record id with the same inputs as postInventory; id is nullable and is passed to
     * the repository as given.
     */
    public fun updateInventory(
        params: HashMap<String, RequestBody>,
        id: Int?,
        initialProblem: String,
        other: String
    ) {
        launch {
            val result = try {
                // Same classification and error parsing as postInventory.
                val data = apiRepo.updateInventory(params, id, initialProblem, other).await()
                if (data.isSuccessful) {
                    if (data.body() is ServerResponse<*>) {
                        if ((data.body() as ServerResponse<*>).status) {
                            Result.Success(body = data.body(), code = data.code())
                        } else {
                            Result.Failure(errorMessage = "", code = 2)
                        }
                    } else if (data.body() == null) {
                        Result.Failure(errorMessage = "No data found", code = 204)
                    } else {
                        Result.Success(body = data.body(), code = data.code())
                    }
                } else {
                    val errResponse = data.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val commonErrorMsg = moshi.adapter(DefaultErrorResponse::class.java).let {
                        try {
                            it.fromJson(errResponse ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val errForDynamicKey = moshi.adapter(DynamicErrorResponse::class.java).let {
                        try {
                            it.fromJson(errResponse)!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val errMsgForNestedObjKey =
                        moshi.adapter(SingleErrorResponse::class.java).let {
                            try {
                                it.fromJson(errResponse)!!.error
                            } catch (e: Exception) {
                                null
                            }
                        }
                    val errMsgForSingleServeralObjKey =
                        moshi.adapter(JsonApiErrorResponse::class.java).let {
                            try {
                                it.fromJson(errResponse)?.errorList?.get(0)?.message
                            } catch (e: Exception) {
                                null
                            }
                        }
                    val errorMessage = when {
                        commonErrorMsg != null -> commonErrorMsg
                        errForDynamicKey != null -> errForDynamicKey
                        errMsgForNestedObjKey != null -> errMsgForNestedObjKey
                        errMsgForSingleServeralObjKey != null -> errMsgForSingleServeralObjKey
                        else -> "Internal Server Error"
                    }
                    Result.Failure(errorMessage = errorMessage, code = data.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure(errorMessage = "Failed to connect to server", code = 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure(errorMessage = "Timeout", code = 500)
            } catch (e: CancellationException) {
                Result.Failure(errorMessage = "", code = 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure(errorMessage = "No data found", code = 204)
                } else {
                    Result.Failure(errorMessage = "No data found", code = 500)
                }
            }
            // Posts to the same inventorySave channel with the same payload type as postInventory,
            // so one observer receives both create and update outcomes.
            inventorySave.postValue(Event(when (result) {
                is Result.Success<*> -> ResultState.Success((result as Result.Success<ServerResponse<PostInventoryResponse>>).body!!.data)
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            }))
        }
    }

    /**
     * Target of deleteImage; its state type carries a list position alongside the data on success.
     */
    private lateinit var statusLiveData: MutableLiveData<Event<ResultPositionState>>

    /**
     * Lazily creates the delete channel; it must be called before deleteImage posts.
     */
    public fun getDeleteStatus(): LiveData<Event<ResultPositionState>> {
        if (!::statusLiveData.isInitialized) {
            statusLiveData = MutableLiveData<Event<ResultPositionState>>()
        }
        return statusLiveData
    }

    /**
     * Deletes the image with the given id. position is not sent to the server; it is only echoed
     * back in the success state.
     */
    public fun deleteImage(id: String, position: Int) {
        launch {
            val result = try {
                // Same classification and error parsing as the other calls.
                val data = apiRepo.deleteImages(id).await()
                if (data.isSuccessful) {
                    if (data.body() is ServerResponse<*>) {
                        if ((data.body() as ServerResponse<*>).status) {
                            Result.Success(body = data.body(), code = data.code())
                        } else {
                            Result.Failure(errorMessage = "", code = 2)
                        }
                    } else if (data.body() == null) {
                        Result.Failure(errorMessage = "No data found", code = 204)
                    } else {
                        Result.Success(body = data.body(), code = data.code())
                    }
                } else {
                    val errResponse = data.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val commonErrorMsg = moshi.adapter(DefaultErrorResponse::class.java).let {
                        try {
                            it.fromJson(errResponse ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val errForDynamicKey = moshi.adapter(DynamicErrorResponse::class.java).let {
                        try {
                            it.fromJson(errResponse)!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val errMsgForNestedObjKey =
                        moshi.adapter(SingleErrorResponse::class.java).let {
                            try {
                                it.fromJson(errResponse)!!.error
                            } catch (e: Exception) {
                                null
                            }
                        }
                    val errMsgForSingleServeralObjKey =
                        moshi.adapter(JsonApiErrorResponse::class.java).let {
                            try {
                                it.fromJson(errResponse)?.errorList?.get(0)?.message
                            } catch (e: Exception) {
                                null
                            }
                        }
                    val errorMessage = when {
                        commonErrorMsg != null -> commonErrorMsg
                        errForDynamicKey != null -> errForDynamicKey
                        errMsgForNestedObjKey != null -> errMsgForNestedObjKey
                        errMsgForSingleServeralObjKey != null -> errMsgForSingleServeralObjKey
                        else -> "Internal Server Error"
                    }
                    Result.Failure(errorMessage = errorMessage, code = data.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure(errorMessage = "Failed to connect to server", code = 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure(errorMessage = "Timeout", code = 500)
            } catch (e: CancellationException) {
                Result.Failure(errorMessage = "", code = 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure(errorMessage = "No data found", code = 204)
                } else {
                    Result.Failure(errorMessage = "No data found", code = 500)
                }
            }
            // On success the body is read as ServerResponse<String>, and its data is paired with
            // position; a failure carries only message and code, without the position.
            statusLiveData.postValue(Event(when (result) {
                is Result.Success<*> -> ResultPositionState.Success((result as Result.Success<ServerResponse<String>>).body!!.data, position)
                is Result.Failure -> ResultPositionState.Failure(result.errorMessage, result.code)
            }))
        }
    }
}
