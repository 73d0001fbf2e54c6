package cyvirel.garage.network

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import cyvirel.garage.api.APIRepository
import cyvirel.garage.utils.AppStorePreferences

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import retrofit2.Response

import kotlin.coroutines.CoroutineContext

/**
 * Base of the view models. Its coroutines run on the IO dispatcher, since they block on Room and
 * network calls; results reach the screens through LiveData.postValue. They are cancelled when the
 * view model is cleared.
 */
open class BaseViewModel(app: Application, protected val apiRepo: APIRepository) :
    AndroidViewModel(app), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    val sharedPreference: AppStorePreferences
        get() = apiRepo.getSharedPreferences()

    /**
     * A key that was never written gives "".
     */
    fun getStringSharedPreference(key: String): String {
        return sharedPreference.getString(getApplication<Application>(), key) ?: ""
    }

    fun putStringSharedPreference(key: String, value: String) {
        sharedPreference.putString(getApplication<Application>(), key, value)
    }

    fun getBooleanSharedPreference(key: String): Boolean {
        return sharedPreference.getBoolean(getApplication<Application>(), key)
    }

    fun putBooleanSharedPreference(key: String, value: Boolean) {
        sharedPreference.putBoolean(getApplication<Application>(), key, value)
    }

    /**
     * Awaits the call; see awaitAndGet for how responses, error bodies and exceptions map to a
     * Result.
     */
    suspend fun <T> handleAPIResponse(deferred: Deferred<Response<T>>): Result<T?> {
        return deferred.awaitAndGet()
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> safeApiCall(deferred: Deferred<Response<ServerResponse<T>>>): Result<ServerResponse<T>> {
        return deferred.awaitAndGet() as Result<ServerResponse<T>>
    }

    /**
     * The same mapping as handleAPIResponse, for a call that awaits the response itself.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> safeCall(call: suspend () -> Response<T>): Result<T> {
        val response = CompletableDeferred<Response<T>>()
        try {
            response.complete(call())
        } catch (e: Exception) {
            response.completeExceptionally(e)
        }
        return response.awaitAndGet() as Result<T>
    }

    override fun onCleared() {
        super.onCleared()
        cancel()
    }
}
