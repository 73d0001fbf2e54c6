package cyvirel.garage.network

import com.google.gson.annotations.SerializedName

/**
 * The envelope of every JSON answer, read by Retrofit's Gson converter. status false on an HTTP
 * success still counts as a failure (see awaitAndGet).
 */
data class ServerResponse<T>(
    @SerializedName("status")
    val status: Boolean,
    @SerializedName("data")
    val data: T,
    @SerializedName("message")
    val message: String
)
