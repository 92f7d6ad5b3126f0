/*
 * Gives the search and hadith tests one StubServer, started lazily on first use and then kept.
 * setUp must run before a test builds any screen. It sets BuildConfig.server, nulls the cached
 * instances of five classes by reflection, creates the account again from ClientConfig's
 * credentials, and empties every table of the main database.
 */
package org.valrito.hadith.presentation.contents.hadith

import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.valrito.account.INoorAccount
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.client.ClientConfig
import org.valrito.hadith.presentation.management.Configuration
import org.valrito.hadith.repository.local.DataProvider
import org.valrito.hadith.service.ServiceCompact
import org.valrito.stubs.StubServer
import unnamed.HadithRepository2

/**
 * One content stand-in for these tests: the app's HTTP clients are built once and keep the base
 * URL of the first server they see.
 */
internal object SharedServer {
    val server: StubServer by lazy { StubServer.start() }

    /**
     * Points the app at the stand-in and empties the stored hadiths; singletons of an earlier test
     * hold that test's application.
     */
    fun setUp() {
        BuildConfig.server = server.url()
        for ((owner, field) in listOf(INoorAccount::class.java to "instance", HadithRepository2::class.java to "instance",
                DataProvider::class.java to "mainInstance", Configuration::class.java to "instance", ServiceCompact::class.java to "instance")) {
            ReflectionHelpers.setStaticField(owner, field, null)
        }
        // The account is created only after its instance field has been nulled above.
        INoorAccount.createInstance(RuntimeEnvironment.getApplication(), ClientConfig.clientKey, ClientConfig.clientSecret,
                ClientConfig.scopes, ClientConfig.authTokenType)
        DataProvider.getInstance(DataProvider.Database.Main).clearAllTables()
    }
}
