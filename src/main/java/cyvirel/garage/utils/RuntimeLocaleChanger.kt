/*
 * Applies the language code saved in shared preferences, paired with country IN, as the app
 * locale, defaulting to en when none is stored. wrapContext returns a new Context carrying that
 * locale and leaves the given one unchanged, while overrideLocale rewrites the resources of the
 * given context and its application context in place; both also replace the JVM default Locale.
 */
package cyvirel.garage.utils

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.res.Configuration

import java.util.Locale

object RuntimeLocaleChanger {

    fun wrapContext(context: Context): Context {
        val sharedPreferences = context.getSharedPreferences("GoMec-GarageAndroid", MODE_PRIVATE)
        val languageToLoad = sharedPreferences.getString("language_code", "en")
        var locale = Locale("en", "IN")
        val config = Configuration()
        if (languageToLoad != null) {
            locale = Locale(languageToLoad, "IN")
        }
        Locale.setDefault(locale)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    fun overrideLocale(context: Context) {
        val sharedPreferences = context.getSharedPreferences("GoMec-GarageAndroid", MODE_PRIVATE)
        val languageToLoad = sharedPreferences.getString("language_code", "en")
        var locale = Locale("en", "IN")

        val config = Configuration()
        if (languageToLoad != null) {
            locale = Locale(languageToLoad, "IN")
        }
        Locale.setDefault(locale)

        config.setLocale(locale)

        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        // Skipped when the caller passes the application context itself, which would otherwise get
        // the same update twice.
        if (context != context.applicationContext) {
            context.applicationContext.resources.updateConfiguration(
                    config,
                    context.applicationContext.resources.displayMetrics
            )
        }

    }
}
