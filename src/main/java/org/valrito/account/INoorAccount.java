/*
 * Tracks which accounts of type "org.valrito.noormags" on the device this app has used, and which
 * of them is current, as a single process-wide instance. The used-account list and the current
 * account name are kept as JSON and text in SharedPreferences and are pruned against
 * AccountManager each time the device's accounts change. User info, avatar bytes and refresh
 * tokens live in each account's AccountManager user data, while access tokens live in the
 * AccountManager token cache. Changes are announced through EventBus. Login goes through
 * AccountManager or an account picker, and AuthResultCallback makes the returned account current.
 */
package org.valrito.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;
import org.valrito.hadith.BuildConfig;
import org.valrito.noorhadith.R;

import java.io.InputStream;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AuthHeaders;
import unnamed.TokenCallback;
import unnamed.ToastBuilder;

/**
 * <p/>
 * - Call createInstance once before any call to INoorAccount.getInstance
 * <p/>
 * - AccountChanged is posted when the current account changes.
 * To reach the current User use getCurrentAccount.
 * Its account is null when we are logged out.
 * <p/>
 * - UserInfoChanged is posted when user info is refreshed from server.
 * Account associated with this event may not be the current Account.
 * <p/>
 * - AvatarChanged is triggered whenever the avatar is downloaded from server
 * Account associated with this event may not be the current Account.
 * <p/>
 * - getCurrentUserInfo() returns current user info or null on error
 * <p/>
 * - getAuthToken returns current auth token or empty string if there is no current account.
 * <p/>
 * - call refreshAuthToken if you reached Unauthorized error on server
 * <p/>
 * - use hasCredentials to check if we have both auth token and refresh token
 */
@SuppressWarnings("WeakerAccess, unused")
public class INoorAccount {
    /**
     * Kept for the singleton's lifetime; used for string resources and toasts.
     */
    private Context context;
    private SharedPreferences preferences;
    private AccountManager accountManager;
    /**
     * Accounts this app has used, in the order they were added; after each loadAccounts it holds
     * only accounts AccountManager still has.
     */
    private List<Account> accounts;
    /**
     * Subject of the current account's stored user info, or "" once logged out.
     */
    private String currentUserKey = "";
    /**
     * Decoded avatars keyed by account; getAvatar fills it, and downloadAvatar drops an entry
     * after storing new bytes so the next read decodes them.
     */
    private final HashMap<Account, Bitmap> avatarCache = new LinkedHashMap<>();
    private static INoorAccount instance;
    private Account currentAccount;
    /**
     * AccountManager calls this whenever the device's account list changes.
     */
    private OnAccountsUpdateListener accountsListener = this::onAccountsUpdated;
    private AccountPickerDialog loginDialog;
    private String clientId;
    private String clientSecret;
    private String scope;
    private String authTokenType;

    /**
     * The order matters: preferences and accountManager must exist before loadAccounts runs. With
     * updateImmediately true, AccountManager also calls the listener right away with the current
     * account list.
     */
    private INoorAccount(Context context, String clientId, String clientSecret,
            String scope, String authTokenType) {
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scope = scope;
        this.authTokenType = authTokenType;
        preferences = context.getSharedPreferences("inoorPreferences", Context.MODE_PRIVATE);
        accountManager = AccountManager.get(context);
        accountManager.addOnAccountsUpdatedListener(accountsListener, null, true);
        loadAccounts();
        // Refreshes the current account's info without a callback, and only if its change flag is
        // set.
        refreshUserInfo((TokenCallback<INoorUserData>) null);
    }

    /**
     * Only the first call's arguments take effect; later calls return the existing instance and
     * ignore theirs.
     */
    public static synchronized INoorAccount createInstance(Context context,
            String clientId, String clientSecret, String scope, String authTokenType) {
        if (instance == null) {
            instance = new INoorAccount(context, clientId, clientSecret, scope, authTokenType);
        }
        return instance;
    }

    /**
     * Throws until createInstance has run once.
     */
    public static synchronized INoorAccount getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "call createInstance once before any call to InoorAccount!");
        }
        return instance;
    }

    /**
     * Every device account of this type, whether or not the app has used it.
     */
    public Account[] getNoorAccounts() {
        return accountManager.getAccountsByType("org.valrito.noormags");
    }

    /**
     * Copies the used-account list into a new array in list order.
     */
    public Account[] getAccounts() {
        Account[] result = new Account[accounts.size()];
        accounts.toArray(result);
        return result;
    }

    /**
     * Rebuilds the used list from preferences and drops entries AccountManager no longer has.
     * Example: if the stored list is [a, b, c] and the device has [a, c], the list becomes [a, c],
     * it is saved, and AccountsChanged is posted.
     */
    private void loadAccounts() {
        Type listType = new TypeToken<ArrayList<Account>>() {
        }.getType();

        // Gson returns null for an empty or missing value, which is handled below.
        List<Account> accountList = INoorService.GSON
                .fromJson(preferences.getString("accounts", ""), listType);

        if (accountList == null) {
            accountList = new ArrayList<>();
        }

        final Account[] accountManAccounts = getNoorAccounts();

        boolean reloadList = false;

        // Walks backwards so that removing index i does not shift entries not yet visited.
        for (int i = accountList.size() - 1; i >= 0; i--) {
            if (!ArrayUtils.contains(accountManAccounts, accountList.get(i))) {
                accountList.remove(i);
                reloadList = true;
            }
        }

        accounts = accountList;
        // Saves and posts only when something was dropped; accounts newly added to the device
        // cause no post here.
        if (reloadList) {
            preferences.edit().putString("accounts", INoorService.GSON.toJson(accounts)).commit();
            EventBus.getDefault().post(new AccountsChanged());
        }

        // Resolves the current account after pruning, so a removed account also stops being
        // current.
        loadCurrentAccount();
    }

    /**
     * Resolves the saved current account name through selectAccount, which clears current state
     * when the name matches no device account.
     */
    private Account loadCurrentAccount() {
        return selectAccount(preferences.getString("currentAccount", ""));
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    /**
     * Does an exact, case-sensitive linear search over device accounts and returns null when
     * nothing matches; a null name matches nothing.
     */
    public Account findAccountByName(String userName) {
        for (Account account : getNoorAccounts()) {
            if (account.name.equals(userName)) {
                return account;
            }
        }
        return null;
    }

    /**
     * A found account is added to the used list if it is new. It becomes current, and
     * AccountChanged is posted, only when it differs from the current one, so reselecting the
     * current account posts nothing. An unknown name logs out: tokens are cleared, the saved name
     * is removed, and AccountChanged is posted with null. Returns the current account, or null.
     */
    public Account selectAccount(String userName) {
        final Account account = findAccountByName(userName);
        if (account != null) {
            if (!accounts.contains(account)) {
                accounts.add(account);
                preferences.edit().putString("accounts", INoorService.GSON.toJson(accounts))
                        .commit();
            }
            if (!account.equals(currentAccount)) {
                preferences.edit().putString("currentAccount", account.name).commit();
                currentAccount = account;
                // Must follow the assignment above, because getCurrentUserInfo reads
                // currentAccount.
                currentUserKey = getCurrentUserInfo().getSubject();
                EventBus.getDefault().post(new AccountChanged(currentAccount));
            }
            return currentAccount;
        } else {
            if (currentAccount != null) {
                // Runs before currentAccount is set to null, since it clears the tokens of
                // currentAccount.
                clearRefreshToken();
                preferences.edit().remove("currentAccount").commit();
                currentAccount = null;
                currentUserKey = "";
                EventBus.getDefault().post(new AccountChanged(currentAccount));
            }
            return null;
        }
    }


    /**
     * Takes the account out of the app's list only, not out of AccountManager. It also drops the
     * saved current name and reloads, so the current account is resolved again. Returns false for
     * null or for an account not in the list.
     */
    public boolean removeAccount(Account accountToRemove) {
        if (accountToRemove != null && accounts.contains(accountToRemove)) {
            accounts.remove(accountToRemove);
            preferences.edit().putString("accounts", INoorService.GSON.toJson(accounts)).commit();
            preferences.edit().remove("currentAccount").commit();
            loadAccounts();
            return true;
        }
        return false;
    }

    /**
     * "" when logged out.
     */
    public String getCurrentAccountName() {
        return currentAccount != null ? currentAccount.name : "";
    }

    public INoorUserData getCurrentUserInfo() {
        return getUserInfo(getCurrentAccount());
    }

    /**
     * Parses the JSON stored under "userInfo"; returns null for a null account, and any read or
     * parse exception also gives null.
     */
    public INoorUserData getUserInfo(Account account) {
        try {
            if (account != null) {
                String userData = accountManager.getUserData(account, "userInfo");
                return INoorService.GSON.fromJson(userData, INoorUserData.class);
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public boolean refreshUserInfo(TokenCallback<INoorUserData> callback) {
        return refreshUserInfo(getCurrentAccount(), callback);
    }

    /**
     * Calls the server only when the account's "userInfoHasChanged" value parses as "true" (a
     * missing value parses as false). Returns true when a request was queued; when it returns
     * false, the callback is never called. It uses the cached token as is.
     */
    public boolean refreshUserInfo(final Account account,
            final TokenCallback<INoorUserData> callback) {
        if (account != null && Boolean
                .parseBoolean(accountManager.getUserData(account, "userInfoHasChanged"))) {
            String token = getCachedAuthToken(account);
            INoorService.getApi().getUserInfo(AuthHeaders.bearer(token))
                    .enqueue(new Callback<INoorUserData>() {
                        @Override
                        public void onResponse(Call<INoorUserData> call,
                                Response<INoorUserData> response) {
                            // The order on success: clear the old avatar, store the new info,
                            // clear the flag so later calls skip the server, post the event, then
                            // download. The download must come after storing, because its URL is
                            // read from the stored info.
                            if (response.isSuccessful() && response.body() != null) {

                                final INoorUserData userInfo = response.body();

                                clearAvatar(account);

                                accountManager.setUserData(account, "userInfo",
                                        INoorService.GSON.toJson(userInfo));
                                accountManager
                                        .setUserData(account, "userInfoHasChanged", null);

                                EventBus.getDefault().post(new UserInfoChanged(account));


                                downloadAvatar(account);

                                if (callback != null) {
                                    callback.onSuccess(userInfo);
                                }

                            } else {
                                // Reached for a non-success status or an empty body; the callback
                                // gets a null throwable.
                                if (callback != null) {
                                    callback.onFailure(null, context.getString(
                                            R.string.user_data_not_received));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<INoorUserData> call, Throwable t) {
                            if (callback != null) {
                                callback
                                        .onFailure(t,
                                                context.getString(
                                                        R.string.user_data_not_received));
                            }
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * True only when the current account has a non-empty access token and a non-empty refresh
     * token; logged out gives false.
     */
    public boolean hasCredentials() {
        return !TextUtils.isEmpty(getAuthToken()) && !TextUtils.isEmpty(getRefreshToken());
    }


    /**
     * Checks the cache first, then decodes the bytes stored as JSON. If reading or decoding
     * throws, a background download starts and null is returned; AvatarChanged follows if the
     * download succeeds.
     */
    public Bitmap getAvatar(Account account) {
        Bitmap avatar = null;
        if (account != null) {
            avatar = avatarCache.get(account);
            if (avatar == null) {
                try {
                    final byte[] avatarBytes = INoorService.GSON
                            .fromJson(accountManager.getUserData(account, "userAvatar"),
                                    byte[].class);
                    avatar = BitmapFactory.decodeByteArray(avatarBytes, 0,
                            avatarBytes.length);
                    avatarCache.put(account, avatar);
                } catch (Exception ignored) {
                    downloadAvatar(account);
                }
            }
        }
        return avatar;
    }

    /**
     * Removes the stored avatar bytes of the given account, but only while some account is
     * current. The cache entry stays until downloadAvatar replaces it.
     */
    public void clearAvatar(Account account) {
        if (currentAccount != null) {
            accountManager.setUserData(account, "userAvatar", null);
        }
    }

    /**
     * Requires stored user info for the account, since the path comes from it. It is downloaded
     * on a background thread. The bitmap is stored as JSON bytes in the account's user data.
     */
    private void downloadAvatar(final Account account) {
        // The URL is built on the calling thread from the picture path in the stored user info,
        // before the thread starts.
        final String avatarUrl = BuildConfig.url("http://cdn.service.example/") + getUserInfo(account).getPicture();
        // Any failure in the thread is swallowed, so no AvatarChanged is posted.
        new Thread(() -> {
            try (InputStream in = new URL(avatarUrl).openStream()) {
                Bitmap avatar = BitmapFactory.decodeStream(in);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encodes the image as PNG; PNG is lossless, so the quality value has no
                // effect.
                avatar.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                accountManager.setUserData(account, "userAvatar",
                        INoorService.GSON.toJson(byteArray));
                avatarCache.remove(account);
                EventBus.getDefault().post(new AvatarChanged(account));
            } catch (Exception ignored) {
            }
        }).start();
    }

    /**
     * The key includes the token type, so each token type keeps its own refresh token. Returns ""
     * when logged out and null when none is stored.
     */
    public String getRefreshToken() {
        return currentAccount != null ? accountManager
                .getUserData(currentAccount, "refreshToken_" + authTokenType) : "";
    }

    /**
     * Invalidates the access token first, then removes the refresh token of the current account.
     */
    public void clearRefreshToken() {
        invalidateAuthToken();
        if (currentAccount != null) {
            accountManager.setUserData(currentAccount, "refreshToken_" + authTokenType, null);
        }
    }

    /**
     * Reads AccountManager's cached token with no network call or UI; null if none is cached, ""
     * when logged out.
     */
    public String getAuthToken() {
        return getCachedAuthToken(getCurrentAccount());
    }

    private String getCachedAuthToken(Account account) {
        return account != null ? accountManager.peekAuthToken(account, authTokenType) : "";
    }

    /**
     * Removes the current token from AccountManager's cache so peekAuthToken stops returning it.
     */
    public void invalidateAuthToken() {
        String oldToken = getAuthToken();
        accountManager.invalidateAuthToken("org.valrito.noormags", oldToken);
    }

    /**
     * This will block until token is refreshed, call in background thread.
     */
    public boolean refreshAuthToken() {
        // Exchanges the refresh token with the "refresh_token" grant. On success it stores the new
        // access and refresh tokens on the current account and returns true. A 401 clears both
        // tokens. Other failures and exceptions leave the tokens as they are and return false.
        try {
            Response<Token> response = INoorService.getApi()
                    .requestToken(clientId, clientSecret, getRefreshToken(),
                            "refresh_token")
                    .execute();
            if (response.isSuccessful()) {
                Token tokenSet = response.body();
                accountManager.setAuthToken(currentAccount, authTokenType,
                        tokenSet.getAccessToken());
                accountManager
                        .setUserData(currentAccount, "refreshToken_" + authTokenType,
                                tokenSet.getRefreshToken());
                return true;
            } else {
                if (response.code() == 401) {
                    clearRefreshToken();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Authenticates the current account, or falls back to the picker or the new-account flow when
     * none is current.
     */
    public void login(Activity activity) {
        this.authenticate(activity, getCurrentAccount(), null);
    }

    /**
     * Three paths. A given account gets a token through getAuthToken, which may show the
     * authenticator's UI from the activity. With no device accounts of the type,
     * getAuthTokenByFeatures prompts for a new one. Otherwise the picker dialog is shown. The
     * bundle passes client id, secret and scope to the authenticator.
     */
    public void authenticate(final Activity activity, Account account,
            final AuthCallback callback) {
        AccountManager accountMan = AccountManager.get(activity);
        if (account != null) {
            Bundle bundle = new Bundle();
            bundle.putString("clientId", clientId);
            bundle.putString("clientSecret", clientSecret);
            bundle.putString("scope", scope);
            accountMan
                    .getAuthToken(account, authTokenType, bundle, activity,
                            new AuthResultCallback().setCallback(callback), null);
        } else {
            // getInstance() returns this same singleton.
            if (getInstance().getNoorAccounts().length == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("clientId", clientId);
                bundle.putString("clientSecret", clientSecret);
                bundle.putString("scope", scope);
                // The same bundle serves as both the add-account options and the token options.
                accountMan.getAuthTokenByFeatures("org.valrito.noormags", authTokenType, null,
                        activity, bundle, bundle, new AuthResultCallback().setCallback(callback),
                        null);
            } else {
                showLoginDialog(activity, callback);
            }
        }
    }

    /**
     * Only one picker shows at a time; while it is showing, further calls do nothing and their
     * callback is never invoked. Picking an account goes back into authenticate with that account,
     * and cancelling reports onCancelled.
     */
    public void showLoginDialog(final Activity activity, final AuthCallback callback) {
        if (loginDialog == null || !loginDialog.isShowing()) {
            loginDialog = new AccountPickerDialog(activity, new AccountPickerDialog.OnAccountPickerListener() {
                @Override
                public void OnAccountSelected(Account account) {
                    authenticate(activity, account, callback);
                }

                @Override
                public void OnAccountSelectCanceled() {
                    if (callback != null) {
                        callback.onCancelled();
                    }
                }
            });
            loginDialog.setOwnerActivity(activity);
            loginDialog.show();
        }
    }

    /**
     * Asks AccountManager to add an account of this type; AuthResultCallback then makes the new
     * account current.
     */
    public void addAccount(final Activity activity, final AuthCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("clientId", clientId);
        bundle.putString("clientSecret", clientSecret);
        bundle.putString("scope", scope);
        accountManager
                .addAccount("org.valrito.noormags", authTokenType, null, bundle, activity,
                        new AuthResultCallback().setCallback(callback), null);
    }

    /**
     * Ignores the array passed in and reloads from AccountManager and preferences.
     */
    private void onAccountsUpdated(Account[] accounts) {
        loadAccounts();
    }


    /**
     * Posted by downloadAvatar once new avatar bytes are stored for the account.
     */
    public static class AvatarChanged {
        private Account account;

        public AvatarChanged(Account account) {
            this.account = account;
        }

        public Account getAccount() {
            return account;
        }
    }

    /**
     * Posted after fresh user info is stored for the account, which may not be the current one.
     */
    public static class UserInfoChanged {
        private Account account;

        public UserInfoChanged(Account account) {
            this.account = account;
        }
    }

    /**
     * Posted when the current account changes; the account is null after logout.
     */
    public static class AccountChanged {
        private Account account;

        public AccountChanged(Account account) {
            this.account = account;
        }

    }

    /**
     * Posted by loadAccounts when it drops accounts from the used list; carries no data.
     */
    public static class AccountsChanged {

    }

    /**
     * Gson reads and writes each constant under its own name.
     */
    public enum InoorPage {
        @SerializedName("Register") Register,
        @SerializedName("EditProfile") EditProfile,
        @SerializedName("ForgotPassword") ForgotPassword,
        @SerializedName("ChangePassword") ChangePassword,
        @SerializedName("DiscountCode") DiscountCode,
        @SerializedName("Factor") Factor
    }

    /**
     * A TokenCallback for Bundle results that can also report cancellation.
     */
    public interface AuthCallback extends TokenCallback<Bundle> {

        void onCancelled();
    }

    /**
     * Non-static, so it can call selectAccount and use context; only this class can create it, and
     * setCallback returns the instance so calls can be chained.
     */
    class AuthResultCallback implements AccountManagerCallback<Bundle> {

        private AuthCallback callback;

        private AuthResultCallback() {
        }

        public AuthResultCallback setCallback(AuthCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {
                // run is called once the operation has finished, so getResult returns without
                // waiting here.
                Bundle bundle = result.getResult();

                // When the bundle has an error message, the callback gets that message with a null
                // throwable, and a toast shows it too.
                if (bundle.containsKey("errorMessage")) {

                    String errorMessage = bundle.getString("errorMessage");

                    if (callback != null) {
                        callback.onFailure(null, errorMessage);
                    }

                    ToastBuilder.getInstance().makeText(context, errorMessage).show();

                } else {

                    String accountName = bundle
                            .getString("authAccount");

                    // Only accounts of this type become current, but the callback still gets the
                    // bundle either way.
                    if ("org.valrito.noormags".equals(bundle.getString("accountType"))) {
                        selectAccount(accountName);
                    }

                    if (callback != null) {
                        callback.onSuccess(bundle);
                    }
                }
            } catch (OperationCanceledException e) {
                if (callback != null) {
                    callback.onCancelled();
                }
            } catch (Exception ex) {
                if (callback != null) {
                    callback.onFailure(ex, "");
                }
            }
        }
    }
}
