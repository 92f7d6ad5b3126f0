/*
 * Adds device, app and theme headers to each request that passes through this interceptor, then
 * sends the rebuilt request on down the chain.
 */
package org.valrito.hadith.repository.remote

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.noorhadith.R

internal object DeviceInfoInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // HadithApp's context must be set before any request is made, or the !! throws.
        val finalDeviceType: String = if (HadithApp.getContext()!!.resources.getBoolean(R.bool.isTablet))
            "Tablet"
        else "Mobile"
        // The market name can be null; the next lines replace null with "direct", so the Market
        // header always carries a value.
        var market = BuildConfig.market?.name
        if (market == null)
            market = "direct"
        // addHeader appends rather than replaces, so a header of the same name already on the
        // request is sent twice.
        val request = chain.request().newBuilder()
            .addHeader("DeviceType", finalDeviceType)
            .addHeader("Manufacture", Build.MANUFACTURER)
            .addHeader("AndroidVersion", Build.VERSION.SDK_INT.toString())
            .addHeader("AppVersionCode", 24.toString())
            .addHeader("AppVersionName", "1.4.2")
            .addHeader("Theme", Configuration.getInstance().getTheme().name)
            .addHeader("Market", market)
            .build()
        return chain.proceed(request)
    }
}
