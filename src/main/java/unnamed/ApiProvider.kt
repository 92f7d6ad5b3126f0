package unnamed

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import org.valrito.account.INoorAccount
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.config.GsonSettings

/**
 * Builds and caches two API clients. Only the hadith client attaches and refreshes the auth token.
 */
class ApiProvider
// private constructor
private constructor() {

    private var hadithApi: HadithApi? = null
    private var appsApi: NotificationApi? = null

    // Built on the first read and cached. Later reads return the same object.
    val hadithApiInstance: HadithApi?
        get() {
            if (hadithApi == null) {
                val logging = HttpLoggingInterceptor()
                // At BODY level every request and response is logged in full, headers included.
                logging.setLevel(HttpLoggingInterceptor.Level.BODY)
                // Only this client is given the authenticator and the two token interceptors.
                val httpClient = OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .addInterceptor(logging)
                        .authenticator(createAuthenticator())
                        .addInterceptor(createUnauthorizedInterceptor())
                        .addInterceptor(createTokenInterceptor())
                        .build()

                val retrofit = Retrofit.Builder()
                        .baseUrl(BuildConfig.url("https://content.example/"))
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create(GsonSettings.gson))
                        .build()

                hadithApi = retrofit.create(HadithApi::class.java)
            }
            return hadithApi
        }

    val appsApiInstance: NotificationApi?
        get() {
            // This client has no token handling, so notification calls never carry an
            // Authorization header.
            if (appsApi == null) {
                val logging = HttpLoggingInterceptor()
                logging.setLevel(HttpLoggingInterceptor.Level.BODY)

                val httpClient = OkHttpClient.Builder()
                        .addInterceptor(logging)
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .build()

                val retrofit = Retrofit.Builder()
                        .baseUrl(BuildConfig.url("https://gateway.example"))
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create(GsonSettings.gson))
                        .build()
                appsApi = retrofit.create(NotificationApi::class.java)
            }
            return appsApi
        }

    /**
     * A token authenticator for rejected HTTP requests.
     * Refreshes the login token and retries the request with the new token.
     */
    private fun createAuthenticator(): Authenticator {
        return TokenAuthenticator
    }

    /**
     * A token authorizationInterceptor for attaching token to HTTP request.
     * Attaches the login token to the header if there is one.
     */
    private fun createTokenInterceptor(): Interceptor {
        return TokenInterceptor
    }

    /**
     * An unauthorized interceptor for detecting 400 error and refreshing token.
     * Refresh the token if the server returns 400 error.
     */
    private fun createUnauthorizedInterceptor(): Interceptor {
        return UnauthorizedInterceptor
    }

    private object TokenAuthenticator : Authenticator {
        override fun authenticate(route: Route?, response: Response): Request? {
            // The retry is only attempted when the failed request carried the header for the
            // current token.
            val header = response.request().header("Authorization")
            if (header != AuthHeaders.bearer(INoorAccount.getInstance().authToken)) {
                return null // Give up, the request did not carry the current token.
            }
            // If the refresh fails, null is returned and the failed response is not retried.
            if (INoorAccount.getInstance().refreshAuthToken()) {
                // add the new authToken header.
                return response.request().newBuilder().header("Authorization", AuthHeaders.bearer(INoorAccount.getInstance().authToken)).build()
            } else
                return null
        }
    }

    private object TokenInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val token = INoorAccount.getInstance().authToken
            // The header is added only when the token is not empty. Otherwise the request is sent
            // as it is.
            val request = if (isNotEmpty(token))
                original.newBuilder()
                        .addHeader("Authorization", AuthHeaders.bearer(token)).build()
            else
                original
            return chain.proceed(request)
        }
    }

    /**
     * try to use refreshToken.
     */
    private object UnauthorizedInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response? {
            val response = chain.proceed(chain.request())
            // On a 400 the token is refreshed. Whether or not the refresh succeeds, the original
            // 400 response is returned without retrying.
            if (response.code() == 400) {
                //try with refresh token
                INoorAccount.getInstance().refreshAuthToken()
            }
            return response
        }
    }

    companion object {

        @Volatile
        private var INSTANCE: ApiProvider? = null

        // Created lazily on first access.
        val instance: ApiProvider
            get() = INSTANCE ?: synchronized(this) {
                ApiProvider().also { INSTANCE = it }
            }
    }
}
