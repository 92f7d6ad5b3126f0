package org.valrito.hadith.repository.remote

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
        // The header is compared with the current token as a bearer header. Any mismatch gives up
        // without refreshing.
        if (token != "Bearer " + INoorAccount.getInstance().getAuthToken())
            return null
        var request: Request? = null
        if (INoorAccount.getInstance().refreshAuthToken()) {
            request = response.request().newBuilder().header(
                "Authorization",
                "Bearer " + INoorAccount.getInstance().getAuthToken()
            ).build()
        }
        return request
    }
}
