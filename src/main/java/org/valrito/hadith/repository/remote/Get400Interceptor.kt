package org.valrito.hadith.repository.remote

import okhttp3.Interceptor
import okhttp3.Response
import org.valrito.account.INoorAccount

// Refreshes the account token on a 400 response and passes the response on.
internal object Get400Interceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response? {
        val response = chain.proceed(chain.request())
        // A 400 response triggers a token refresh. Whether or not refreshToken() succeeds, the
        // response is returned to the caller.
        if (response.code() == 400) {
            INoorAccount.getInstance().refreshAuthToken()
        }
        return response
    }
}
