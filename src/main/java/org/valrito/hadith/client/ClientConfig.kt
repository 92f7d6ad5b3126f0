package org.valrito.hadith.client

import android.annotation.SuppressLint

import org.valrito.coding
import org.valrito.hadith.presentation.management.HadithApp

object ClientConfig {
    /**
     * Kotlin objects initialise on first access, so HadithApp's context must be set before anything
     * reads ClientConfig.
     */
    @SuppressLint("StaticFieldLeak")
    private val codec = coding.getInstance(HadithApp.getContext())

    /**
     * Decoded once, on first access to ClientConfig.
     */
    val clientKey = codec.decryptString("hBlMrmwwtG7EbMSWIFN0+DKGYeuQrIaLU2leShFD70M=")
    val clientSecret = codec.decryptString("j63W6n98meRE7JQK6rks0woMVBcx7KTJk//d0ObLunv=")
    /**
     * A single space-separated string, the OAuth scope format.
     */
    val scopes = "api user profile email mobile openid api.library.example offline_access"
    val domain = "library.example"
    /**
     * INoorAuthenticator's default token type, under which AuthenticateActivity stores the token.
     */
    val authTokenType = "inoor.ir"
}
