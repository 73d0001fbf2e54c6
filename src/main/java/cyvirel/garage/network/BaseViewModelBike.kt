package cyvirel.garage.network

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import cyvirel.garage.api.APIBikeRepository
import cyvirel.garage.utils.AppStorePreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import kotlin.coroutines.CoroutineContext

/**
 * BaseViewModel for the bike screens, over the bike API. Its coroutines run on the IO dispatcher
 * and post their results through LiveData; they are cancelled when the view model is cleared.
 */
open class BaseViewModelBike(app: Application, protected val apiRepo: APIBikeRepository) :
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

    override fun onCleared() {
        super.onCleared()
        cancel()
    }
}
