package unnamed

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.logging.HttpLoggingInterceptor

import org.valrito.account.INoorAccount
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
                val httpClient = cqy.a()
                        .a(20, TimeUnit.SECONDS)
                        .a(logging as cqv)
                        .a(createAuthenticator())
                        .a(createUnauthorizedInterceptor())
                        .a(createTokenInterceptor())
                        .a()

                val retrofit = dcn.a()
                        .a("https://content.example/")
                        .a(httpClient)
                        .a(dcq.a(GsonSettings.getGson()))
                        .a()

                hadithApi = retrofit.a(HadithApi::class.java)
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

                val httpClient = cqy.a()
                        .a(logging as cqv)
                        .a(20, TimeUnit.SECONDS)
                        .a()

                val retrofit = dcn.a()
                        .a("https://gateway.example")
                        .a(httpClient)
                        .a(dcq.a(GsonSettings.getGson()))
                        .a()
                appsApi = retrofit.a(NotificationApi::class.java)
            }
            return appsApi
        }

    /**
     * A token authenticator for rejected HTTP requests.
     * Refreshes the login token and retries the request with the new token.
     */
    private fun createAuthenticator(): cqc {
        return TokenAuthenticator
    }

    /**
     * A token authorizationInterceptor for attaching token to HTTP request.
     * Attaches the login token to the header if there is one.
     */
    private fun createTokenInterceptor(): cqv {
        return TokenInterceptor
    }

    /**
     * An unauthorized interceptor for detecting 400 error and refreshing token.
     * Refresh the token if the server returns 400 error.
     */
    private fun createUnauthorizedInterceptor(): cqv {
        return UnauthorizedInterceptor
    }

    private object TokenAuthenticator : cqc {
        override fun authenticate(route: cre?, response: crc): cra? {
            // The retry is only attempted when the failed request carried the header for the
            // current token.
            val header = response.a().a("Authorization")
            if (header != AuthHeaders.headerValue(INoorAccount.getInstance().authToken)) {
                return null // Give up, the request did not carry the current token.
            }
            // If the refresh fails, null is returned and the failed response is not retried.
            if (INoorAccount.getInstance().refreshAuthToken()) {
                // add the new authToken header.
                return response.a().e().a("Authorization", INoorAccount.getInstance().authToken).a()
            } else
                return null
        }
    }

    private object TokenInterceptor : cqv {
        @Throws(IOException::class)
        override fun a(chain: cqv.a): crc {
            val original = chain.a()
            val token = INoorAccount.getInstance().authToken
            // The header is added only when the token is not empty. Otherwise the request is sent
            // as it is.
            val request = if (NumberFormatter.isNotEmpty(token))
                original.e()
                        .b("Authorization", AuthHeaders.headerValue(token)).a()
            else
                original
            return chain.a(request)
        }
    }

    /**
     * try to use refreshToken.
     */
    private object UnauthorizedInterceptor : cqv {
        @Throws(IOException::class)
        override fun a(chain: cqv.a): crc? {
            val response = chain.a(chain.a())
            // On a 400 the token is refreshed. A failed refresh returns null instead of the
            // response. A successful refresh still returns the original 400 without retrying.
            if (response.b() == 400) {
                //try with refresh token
                if (!INoorAccount.getInstance().refreshAuthToken())
                    return null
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
