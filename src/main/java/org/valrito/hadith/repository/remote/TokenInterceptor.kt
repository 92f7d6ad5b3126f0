package org.valrito.hadith.repository.remote

import okhttp3.Interceptor
import okhttp3.Response
import org.valrito.account.INoorAccount

internal object TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = INoorAccount.getInstance().getAuthToken()
        // Authorization is added only when there is a token. Otherwise the request goes out
        // unchanged.
        return if (!token.isNullOrEmpty()) {
            chain.proceed(
                request.newBuilder().addHeader("Authorization", "Bearer " + token).build()
            )
        } else {
            chain.proceed(request)
        }
    }
}
