/*
 * Registers an account of type org.valrito.noormags with AccountManager, stores an auth token, a
 * refresh token and a JSON user-info record on it, then selects it through INoorAccount, so that
 * tests run as a signed-in user.
 */
package org.valrito.account

import android.accounts.Account
import android.accounts.AccountManager
import org.robolectric.RuntimeEnvironment
import org.valrito.hadith.client.ClientConfig

/** Signs the app in as [user] with the stand-in's [tokens] (access, refresh), stored as AuthenticateActivity stores them. */
fun storeAccount(user: String, tokens: Array<String>): Account {
    val account = Account(user, "org.valrito.noormags")
    val manager = AccountManager.get(RuntimeEnvironment.getApplication())
    manager.addAccountExplicitly(account, "", null)
    // tokens needs at least two entries: the access token first, then the refresh token.
    manager.setAuthToken(account, ClientConfig.authTokenType, tokens[0])
    manager.setUserData(account, "refreshToken_" + ClientConfig.authTokenType, tokens[1])
    manager.setUserData(account, "userInfo", """{"sub":"$user","preferred_username":"$user"}""")
    INoorAccount.getInstance().selectAccount(user)
    return account
}
