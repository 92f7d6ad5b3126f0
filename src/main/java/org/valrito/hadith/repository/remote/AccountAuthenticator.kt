package org.valrito.hadith.repository.remote

import fr.castorflex.android.smoothprogressbar.R
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.valrito.account.INoorAccount

// Retries with a refreshed token only when the failed request carried the current one.
internal object AccountAuthenticator : Authenticator {
    /**
     * OkHttp calls this after a 401. Returning null stops retrying and passes the 401 on.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        val token = response.request().header("Authorization")
        // The header is compared with the current token passed through R.dimen.l. Any mismatch
        // gives up without refreshing.
        if (token != R.dimen.l(INoorAccount.get().getToken()))
            return null
        var request: Request? = null
        if (INoorAccount.get().refreshToken()) {
            request = response.request().newBuilder().header(
                "Authorization",
                INoorAccount.get().getToken()
            ).build()
        }
        return request
    }
}
