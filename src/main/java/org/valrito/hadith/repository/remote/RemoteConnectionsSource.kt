/*
 * Holds one process-wide instance that hands out the shared OkHttp interceptors and authenticator
 * and builds the NoorAppsServices client on demand. The interceptor getters return singleton
 * objects, so every client that uses them shares the same instances. getNoorAppsServices builds
 * its Retrofit client on the first call and caches it in a field.
 */
package org.valrito.hadith.repository.remote

import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.config.GsonSettings
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RemoteConnectionsSource private constructor() {

    // Set by RemoteRepository, which builds its client with the interceptors below.
    var mainWebApiServices: IMainWebApiServices? = null

    fun getDeviceInterceptor(): Interceptor = DeviceInfoInterceptor

    fun getAuthenticator(): Authenticator = AccountAuthenticator

    fun get400Interceptor(): Interceptor = Get400Interceptor

    fun getTokenInterceptor(): Interceptor = TokenInterceptor

    fun getNoorAppsServices(): org.valrito.hadith.service.NoorAppsServices {
        if (noorAppsServices == null) {
            val interceptor = HttpLoggingInterceptor()
            // BODY level logs full request and response bodies. This client adds none of the
            // device, token or 400 interceptors, and no authenticator.
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(interceptor)
            clientBuilder.readTimeout(20, TimeUnit.SECONDS)
            val client = clientBuilder.build()
            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(BuildConfig.url("https://api.example"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonSettings.gson))
                .build()
            noorAppsServices = retrofit.create(org.valrito.hadith.service.NoorAppsServices::class.java)
        }
        return noorAppsServices!!
    }

    companion object {
        @Volatile
        private var INSTANCE: RemoteConnectionsSource? = null
        val instance: RemoteConnectionsSource
            get() {
                // The volatile read skips locking once INSTANCE is set. The second check inside
                // synchronized stops two threads from each creating an instance.
                return INSTANCE ?: synchronized(this) {
                    INSTANCE ?: RemoteConnectionsSource().also {
                        INSTANCE = it
                    }
                }
            }
    }

    private var noorAppsServices: org.valrito.hadith.service.NoorAppsServices? = null
}
