package org.valrito.hadith.repository.remote

import okhttp3.Interceptor
import okhttp3.Response
import org.valrito.account.INoorAccount

// Drops a 400 response when the account token cannot be refreshed.
internal object Get400Interceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response? {
        val response = chain.proceed(chain.request())
        var activeResponse: Response? = response
        // A 400 response triggers a token refresh. If refreshToken() returns false, null is
        // returned instead of the response.
        if (response.code() == 400) {
            if (!INoorAccount.getInstance().refreshAuthToken())
                activeResponse = null
        }
        return activeResponse
    }
}
