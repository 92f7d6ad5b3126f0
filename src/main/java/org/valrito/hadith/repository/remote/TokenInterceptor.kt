package org.valrito.hadith.repository.remote

import fr.castorflex.android.smoothprogressbar.R.dimen
import okhttp3.Interceptor
import okhttp3.Response
import org.valrito.account.INoorAccount
import org.valrito.commons.R.id

internal object TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = INoorAccount.get().getToken()
        // Authorization is added only when id.p(token) holds. Otherwise the request goes out
        // unchanged.
        return if (id.p(token)) {
            chain.proceed(
                request.newBuilder().addHeader("Authorization", dimen.l(token)).build()
            )
        } else {
            chain.proceed(request)
        }
    }
}
