/*
 * Answers AccountManager requests for the org.valrito.noormags account type. addAccount, and
 * getAuthToken when no token is cached, reply with a KEY_INTENT bundle that launches
 * AuthenticateActivity carrying the authenticator response, the token type under "authType" and
 * the caller's options; a cached token is returned directly. The client id and secret are
 * decrypted through coding in the constructor and kept in static fields that addAccount reads.
 * editProperties, confirmCredentials, updateCredentials and hasFeatures return null.
 */
package org.valrito.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.text.TextUtils;

import org.valrito.coding;

public class INoorAuthenticator extends AbstractAccountAuthenticator {

    public Context context;
    public AccountManager accountManager;

    /**
     * Static, so every construction decrypts again and overwrites the values for all instances.
     */
    public static String clientId;
    public static String clientSecret;
    public coding coder;

    public INoorAuthenticator(Context context) {
        super(context);
        this.context = context;
        this.accountManager = AccountManager.get(context);
        coder = coding.getInstance(context);
        clientId = coder.decryptString("o28btcIbMQK0rA+2wgwBxlUrSC9tHvEWIDXNyhQNQhk=");
        clientSecret = coder.decryptString("e2Yqgs5C+bQMgNJDipI/itOsEn3kXnkmMv/up3dsR+xlRaIjuXJrHQ/q2WPXyVU1");
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // When authTokenType is empty, the fixed client values and scope are injected and
        // the token type is replaced with the fixed default type.
        if (TextUtils.isEmpty(authTokenType)) {
            options.putString("clientId", clientId);
            options.putString("clientSecret", clientSecret);
            options.putString("scope", "openid offline_access profile mobile email api");
            authTokenType = "inoor.ir";
        }
        Intent intent = new Intent(context, AuthenticateActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra("authType", authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // Options are merged after the fixed extras, so a same-named key wins: an "authType" entry
        // in options would replace the token type put just above.
        if (options != null) {
            intent.putExtras(options);
        }

        // Returning KEY_INTENT instead of a result makes AccountManager hand the intent back so
        // the activity gets started.
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        final Bundle result = new Bundle();
        // Same default token type as addAccount, so a blank request maps to the "inoor.ir" token.
        if (TextUtils.isEmpty(authTokenType)) {
            authTokenType = "inoor.ir";
        }

        // Accounts of any other type get only an error message, with no token and no intent.
        if (!account.type.equals("org.valrito.noormags")) {
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Invalid account type!");
            return result;
        }

        // peekAuthToken only reads the cached token and returns null when none is stored; it makes
        // no network call.
        String authToken = this.accountManager.peekAuthToken(account, authTokenType);
        TextUtils.isEmpty(authToken);

        if (!TextUtils.isEmpty(authToken)) {
            // Cached token found: the bundle carries the account name, type and token and is
            // returned at the end.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // Nothing cached: unlike addAccount, this intent also names the account, not just its
            // type.
            final Intent intent = new Intent(this.context, AuthenticateActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            intent.putExtra("authType", authTokenType);
            if (options != null) {
                intent.putExtras(options);
            }

            final Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // For example, "inoor.ir" yields "inoor.ir_Label".
        return authTokenType + "_Label";
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) throws NetworkErrorException {
        return null;
    }
}
