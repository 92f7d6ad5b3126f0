package org.valrito.hadith.client

import android.annotation.SuppressLint

import org.valrito.coding
import org.valrito.hadith.presentation.management.HadithApp

object ClientConfig {
    /**
     * Kotlin objects initialise on first access, so HadithApp.context must be set before anything
     * reads ClientConfig.
     */
    @SuppressLint("StaticFieldLeak")
    private val codec = coding(HadithApp.context)

    /**
     * Decoded once, on first access to ClientConfig.
     */
    val clientKey = codec.decode("hBlMrmwwtG7EbMSWIFN0+DKGYeuQrIaLU2leShFD70M=")
    val clientSecret = codec.decode("j63W6n98meRE7JQK6rks0woMVBcx7KTJk//d0ObLunv=")
    /**
     * A single space-separated string, the OAuth scope format.
     */
    val scopes = "api user profile email mobile openid api.library.example offline_access"
    val domain = "library.example"
}
