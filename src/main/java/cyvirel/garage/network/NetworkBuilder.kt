/*
 * Builds Retrofit service proxies over an OkHttp client and chooses the base URL from stored
 * preferences. create and createBike follow the same order. A non-empty "server_url" preference
 * overrides both. Otherwise "app_build" picks among Dev, Prod and Staging hosts, and any other
 * value falls back to the Prod host. Each call builds a new Retrofit and OkHttpClient, so
 * preference changes, the access token included, only reach services created afterwards.
 */
package cyvirel.garage.network

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import cyvirel.garage.App
import cyvirel.garage.utils.AppStorePreferences

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkBuilder {

    /**
     * Every branch installs the coroutine call adapter and Gson conversion, so interface methods
     * can return Deferred<Response<T>> for awaitAndGet.
     */
    fun <T> create(apiType: Class<T>, sharedPreferences: AppStorePreferences): T {
        val serverUrl = sharedPreferences.getString(App.applicationContext(), "server_url")
        if (!serverUrl.isNullOrEmpty()) return retrofit(serverUrl, apiType, sharedPreferences)
        // Each branch reads app_build again; a null or unknown value falls through every
        // comparison to the last branch.
        return if(sharedPreferences.getString(App.applicationContext(), "app_build") == "Dev") {
            Retrofit.Builder()
                .baseUrl("https://dev.workshop.example/")
                .client(gmHttpClient(sharedPreferences))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(apiType)
        }
        else if(sharedPreferences.getString(App.applicationContext(), "app_build") == "Prod"){
            Retrofit.Builder()
                .baseUrl("https://workshop.example/")
                .client(gmHttpClient(sharedPreferences))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(apiType)
        }
        else if(sharedPreferences.getString(App.applicationContext(), "app_build") == "Staging"){
            Retrofit.Builder()
                .baseUrl("https://staging.workshop.example/")
                .client(gmHttpClient(sharedPreferences))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(apiType)
        }
        else{
            // The default branch uses the same host as Prod.
            Retrofit.Builder()
                .baseUrl("https://workshop.example/")
                .client(gmHttpClient(sharedPreferences))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(apiType)
        }
    }

    /**
     * Selection works as in create, but each build type has its own set of hosts; server_url still
     * overrides them all.
     */
    fun <T> createBike(apiType: Class<T>, sharedPreferences: AppStorePreferences): T {
        val serverUrl = sharedPreferences.getString(App.applicationContext(), "server_url")
        if (!serverUrl.isNullOrEmpty()) return retrofit(serverUrl, apiType, sharedPreferences)
        return if(sharedPreferences.getString(App.applicationContext(), "app_build") == "Dev") {
            Retrofit.Builder()
                .baseUrl("https://devleads.service.example/")
                .client(gmHttpClient(sharedPreferences))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(apiType)
        }
        else if(sharedPreferences.getString(App.applicationContext(), "app_build") == "Prod"){
            Retrofit.Builder()
                .baseUrl("https://bikes.service.example/")
                .client(gmHttpClient(sharedPreferences))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(apiType)
        }
        else if(sharedPreferences.getString(App.applicationContext(), "app_build") == "Staging"){
            Retrofit.Builder()
                .baseUrl("https://stageleads.service.example/")
                .client(gmHttpClient(sharedPreferences))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(apiType)
        }
        else{
            // The default branch uses the same host as Prod.
            Retrofit.Builder()
                .baseUrl("https://bikes.service.example/")
                .client(gmHttpClient(sharedPreferences))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(apiType)
        }
    }


    /**
     * The pref "server_url" (e.g. "http://127.0.0.1:8089/", ending in "/") points both base URLs at
     * one server; when it is empty the build type picks the URL.
     */
    private fun <T> retrofit(baseUrl: String, apiType: Class<T>, sharedPreferences: AppStorePreferences): T {
        // Apart from the base URL, the override builds the same client, adapter and converter as
        // the per-build branches.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(gmHttpClient(sharedPreferences))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(apiType)
    }

    /**
     * A new client is built for each service, with one-minute connect, write and read timeouts and
     * retry on connection failure turned on.
     */
    private fun gmHttpClient(sharedPreferences: AppStorePreferences): OkHttpClient {
        val client = OkHttpClient.Builder()
            .connectTimeout(1,  TimeUnit.MINUTES)
            .writeTimeout(1,  TimeUnit.MINUTES)
            .readTimeout(1,  TimeUnit.MINUTES)
            .retryOnConnectionFailure(true)
        // Logs headers and full bodies of every request and response through this client.
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
        client.addInterceptor(logging)

        // The token is read once here and captured by the interceptor, so a token saved later is
        // not sent until create or createBike builds a new client.
        val accessToken = sharedPreferences.getString(App.applicationContext(), "ACCESS_TOKEN")
        // Without a token, neither the Authorization header nor the app_version query parameter is
        // added.
        if(!accessToken.isNullOrEmpty()) {
            // Added after the logging interceptor, so the logged request does not show the header
            // and parameter added here.
            client.addInterceptor(object: Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original = chain.request()
                    val originalHttpUrl = original.url

                    // addQueryParameter appends, so a URL that already has app_version ends up
                    // with it twice.
                    val url = originalHttpUrl.newBuilder()
                        .addQueryParameter("app_version", "1.4.3")
                        .build()

                    // header replaces any existing Authorization value; token abc gives "Bearer
                    // abc".
                    val request = original.newBuilder().url(url)
                        .header("Authorization",
                            String.format("%s %s", "Bearer", accessToken)
                        )
                        .build()
                    return chain.proceed(request)
                }
            })

        }
        return client.build()
    }

}
