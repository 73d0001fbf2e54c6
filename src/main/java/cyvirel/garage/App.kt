/*
 * Application subclass that applies the locale from RuntimeLocaleChanger to the base context and
 * reapplies it on configuration changes, keeps a static self-reference for reaching the
 * application context, and in onCreate starts Koin with every module in Modules.all before setting
 * up remote config and storage.
 */
package cyvirel.garage

import android.content.Context
import android.content.res.Configuration

import androidx.multidex.MultiDexApplication

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.firebase.storage.FirebaseStorage

import cyvirel.garage.di.Modules
import cyvirel.garage.utils.RuntimeLocaleChanger

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

import timber.log.Timber

class App : MultiDexApplication() {

    init {
        instance = this
    }
    companion object {
        private var instance: App? = null

        /**
         * Throws NullPointerException if called before App is constructed; init sets the instance
         * during construction.
         */
        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }

    override fun attachBaseContext(base: Context) {
      // The context is wrapped before it is attached, so resources resolved through it use the
      // chosen locale.
      super.attachBaseContext(RuntimeLocaleChanger.wrapContext(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A system configuration change can replace the locale, so it is applied again after super
        // updates the configuration.
        RuntimeLocaleChanger.overrideLocale(this)
    }

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        startModule()

        // initialization of remote config in app
        try {
            val firebaseRemoteConfig = Firebase.remoteConfig
            val configSetting = remoteConfigSettings {
                // Fetches made within 3600 seconds of the last one are served from cache.
                minimumFetchIntervalInSeconds = 3600
            }
            firebaseRemoteConfig.setConfigSettingsAsync(configSetting)
            // The XML defaults apply until fetched values are activated.
            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

            // firebase storage
            val mStorage = FirebaseStorage.getInstance()
            // Set the maximum time in milliseconds to retry failed upload
            mStorage.setMaxUploadRetryTimeMillis(15000)
        } catch (exception: Exception) {
            // A failure here is only logged, and the app keeps running without these settings.
            Timber.e(exception, "Remote config or storage setup failed")
        }
    }

    fun startModule() {
        startKoin {
            androidContext(this@App)
            modules(Modules.all)
        }
    }

    fun reStartModule() {
        // Koin's global context can be started only once at a time, so it is stopped before the
        // module list is loaded again.
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(Modules.all)
        }
    }

    val context: Context
        get() = this.applicationContext
}
