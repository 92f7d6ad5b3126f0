/*
 * Runs an OAuth authorization-code login inside an embedded WebView and saves the outcome as an
 * Android account. onCreate reads the client settings from the launching intent and clears
 * cookies. The OpenID discovery document is then fetched and the authorization page loaded. The
 * WebViewClient catches the redirect whose scheme matches redirectPrefix, and handleRedirect
 * exchanges the code for tokens on a background task. It then fetches user info through
 * INoorService, and saveAccount writes tokens and user data to AccountManager.
 * serviceConfiguration and codeVerifier are set when discovery completes and must exist before the
 * redirect arrives; every failure path ends in finishWithError.
 */
package org.valrito.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.valrito.android.widget.LoadingMaster;
import org.json.JSONException;
import org.json.JSONObject;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;
import net.openid.appauth.internal.Logger;
import net.openid.appauth.internal.UriUtil;
import org.valrito.hadith.BuildConfig;
import org.valrito.noorhadith.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AuthHeaders;
import unnamed.StreamUtils;
import unnamed.TokenCallback;
import unnamed.ToastBuilder;

public class AuthenticateActivity extends AccountAuthenticatorActivity {
    private AccountManager accountManager;

    /**
     * Taken from the intent; it also forms the tail of redirectPrefix, the AccountManager token
     * type and the suffix of the refresh-token user-data key.
     */
    private String authType;
    private String clientId;
    private String clientSecret;
    /**
     * Used as the redirect URI in both the authorization and token requests, which must match, and
     * also to recognise the redirect in the WebViewClient.
     */
    private String redirectPrefix;
    private AuthorizationServiceConfiguration serviceConfiguration;
    /**
     * PKCE verifier generated by AuthorizationRequest.Builder; the token request must send this
     * same value or the server rejects the code.
     */
    private String codeVerifier;

    /**
     * AppAuth's own builder allows https only; the stand-in servers that BuildConfig.server names
     * speak plain http.
     */
    private final ConnectionBuilder connectionBuilder = BuildConfig.server == null
            ? DefaultConnectionBuilder.INSTANCE
            : uri -> (HttpURLConnection) new URL(uri.toString()).openConnection();

    private String scope;
    private String authAccount;

    private LoadingMaster loadingMaster;

    private WebView webView;



    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            url = url.replace('#', '?');
            Uri uri = Uri.parse(url);

            // Matching uses String.contains on the whole prefix, so the scheme "nooraccount"
            // matches; ordinary pages fall through to default loading unless their scheme appears
            // inside the prefix.
            if (redirectPrefix.contains(uri.getScheme())) {
                handleRedirect(uri);

                // Returning true keeps the WebView from trying to load the custom scheme itself.
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingMaster.showLoading();
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            // After 250 ms the spinner is hidden and the page scrolled to the top; if the finished
            // URL is the redirect, the spinner is shown again because the token exchange is still
            // running.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingMaster.hideLoading();
                    webView.scrollTo(0, 0);

                    Uri uri = Uri.parse(url);

                    if (redirectPrefix.contains(uri.getScheme())) {
                        loadingMaster.showLoading();
                    }
                }
            }, 250);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error, whatever its primary type, aborts the load and ends the login
            // with the untrusted-certificate message.
            handler.cancel();
            finishWithError(getString(R.string.message_ssl_error_untrusted));
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountManager = AccountManager.get(getBaseContext());

        clientId = getIntent().getStringExtra("clientId");
        clientSecret = getIntent().getStringExtra("clientSecret");
        authType = getIntent().getStringExtra("authType");
        scope = getIntent().getStringExtra("scope");
        authAccount = getIntent().getStringExtra("authAccount");

        redirectPrefix = "nooraccount://" + authType;

        getIntent().getIntExtra("request", 1);

        loadingMaster = new LoadingMaster(this);
        webView = new WebView(this);

        // LoadingMaster wraps the WebView and becomes the root view, so showLoading and
        // hideLoading overlay the page.
        loadingMaster.setContentView(webView);

        setContentView(loadingMaster);

        // Starts the chain: cookie clearing, then discovery, then loading the login page.
        setupWebView();
    }

    private void setupWebView() {
        loadingMaster.showLoading();

        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Together with LOAD_NO_CACHE and the cookie removal below, this makes the login page load
        // fresh instead of reusing an earlier session.
        webView.clearCache(true);

        // disable cache
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return true;
            }
        });

        // From API 21 cookie removal is asynchronous, so discovery starts only in its callback;
        // this keeps the login page from seeing old cookies.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeAllCookies(
                    new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean value) {
                            handleCookiesRemoved(value);
                        }

                        public void handleCookiesRemoved(Boolean value) {
                            loadServiceConfiguration();
                        }
                    });
        } else {
            // Older platforms require CookieSyncManager to exist before CookieManager is used;
            // removal there is synchronous, so discovery can follow at once.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();

            loadServiceConfiguration();
        }
    }

    private void loadServiceConfiguration() {
        Uri openIdUri =
                Uri.parse(BuildConfig.url("https://login.example/core/.well-known/openid-configuration"));

        // Discovery uses the same connectionBuilder as the token exchange, so both requests go
        // through the same kind of connection.
        AuthorizationServiceConfiguration.fetchFromUrl(
                openIdUri,
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration, AuthorizationException error) {
                        // Failures go through showLoginError, which maps a network error to a
                        // friendlier message.
                        if (error != null) {
                            showLoginError(error);

                            return;
                        }

                        AuthenticateActivity.this.serviceConfiguration = serviceConfiguration;

                        // setResponseType replaces the builder's default "code", which is why the
                        // redirect carries its values in the fragment.
                        AuthorizationRequest authRequest = new AuthorizationRequest.Builder(serviceConfiguration, clientId, scope, Uri.parse(redirectPrefix))
                                .setScope(scope)
                                .setResponseType("code id_token")
                                .build();
                        // Saved for handleRedirect, because the token request is built later in a
                        // separate call.
                        codeVerifier = authRequest.codeVerifier;
                        Uri request = authRequest.toUri();

                        Uri url = request;

                        // When an account name was passed, it is sent as acr_values
                        // "username_base64:" plus Base64 of its bytes in the platform charset;
                        // Base64.DEFAULT ends the text with a line break, which
                        // appendQueryParameter percent-encodes.
                        if (!TextUtils.isEmpty(authAccount)) {
                            url = request.buildUpon()
                                    .appendQueryParameter("acr_values", "username_base64:"+ Base64.encodeToString(authAccount.getBytes(), Base64.DEFAULT))
                                    .build();
                        }

                        webView.loadUrl(url.toString());
                    }
                }, connectionBuilder);
    }

    private void handleRedirect(Uri uri) {
        String code = uri.getQueryParameter("code");

        // A redirect without a code, such as an error redirect, ends the login as unsuccessful.
        if (TextUtils.isEmpty(code)) {
            finishWithError(getString(R.string.message_login_unsuccessful));
            return;
        }

        loadingMaster.showLoading();

        // The redirect URI and code verifier must equal those of the authorization request built
        // in loadServiceConfiguration.
        TokenRequest request = new TokenRequest.Builder(serviceConfiguration, clientId)
                .setGrantType("authorization_code")
                .setRedirectUri(Uri.parse(redirectPrefix))
                .setScope(scope)
                .setCodeVerifier(codeVerifier)
                .setAuthorizationCode(code)
                .build();

        // The form POST runs on a background thread, and the callback runs on the main thread
        // through onPostExecute.
        new TokenExchangeTask(this, request)
                .setCallback(new TokenCallback<TokenResponse>() {
                    @Override
                    public void onSuccess(final TokenResponse response) {
                        // The new access token goes as a bearer header to fetch user info; the
                        // account is saved only when that call returns a body.
                        INoorService
                                .getApi()
                                .getUserInfo(AuthHeaders.bearer(response.accessToken))
                                .enqueue(
                                        new Callback<INoorUserData>() {
                                            @Override
                                            public void onResponse(Call<INoorUserData> call, Response<INoorUserData> response1) {
                                                final INoorUserData userInfo = response1.body();

                                                // Retrofit returns a null body for non-2xx
                                                // responses, so server errors also end here as user
                                                // data not received.
                                                if (null != userInfo) {
                                                    saveAccount(response, userInfo);
                                                } else {
                                                    finishWithError(getString(R.string.user_data_not_received));
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<INoorUserData> call, Throwable t) {
                                                finishWithError(getString(R.string.user_data_not_received));
                                            }
                                        }
                                );
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        finishWithError(message);
                    }
                })
                .execute(new Void[0]);
    }

    /**
     * Raw AsyncTask; doInBackground's cast to Void[] holds only because handleRedirect passes a
     * Void[] array to execute, and any other array type would throw ClassCastException.
     */
    class TokenExchangeTask extends AsyncTask {
        /**
         * Used only to look up the failure message in deliverResult.
         */
        private Context context;
        private TokenRequest request;
        private TokenCallback<TokenResponse> callback;

        public TokenExchangeTask(Context context, TokenRequest request) {
            this.context = context;
            this.request = request;
        }

        public TokenExchangeTask setCallback(TokenCallback<TokenResponse> callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return exchangeCode((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((TokenResponse) result);
        }

        protected TokenResponse exchangeCode(Void... voids) {
            InputStream stream = null;
            TokenResponse tokenResponse = null;
            try {
                // The token endpoint comes from the discovered configuration that the request was
                // built with.
                HttpURLConnection connection = connectionBuilder.openConnection(request.configuration.tokenEndpoint);

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                setAcceptHeader(connection);
                connection.setDoOutput(true);

                // ClientSecretBasic sends clientId and clientSecret as an HTTP Basic Authorization
                // header; the null checks below allow for methods that supply no map.
                ClientSecretBasic connectionHeaders = new ClientSecretBasic(clientSecret);
                Map<String, String> headers = connectionHeaders.getRequestHeaders(request.clientId);

                if (headers != null) {
                    for(Map.Entry<String, String> entry: headers.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                // Holds the form fields of the request, such as grant type, code, redirect URI and
                // code verifier; extra parameters from the authentication method are merged in.
                Map<String, String> params = request.getRequestParameters();
                Map<String, String> extraParams = connectionHeaders.getRequestParameters(request.clientId);

                if (extraParams != null) {
                    params.putAll(extraParams);
                }

                String content = UriUtil.formUrlEncode(params);

                // Form-url-encoded text is ASCII, so its character count equals the byte count the
                // writer sends.
                connection.setRequestProperty("Content-Length", String.valueOf(content.length()));

                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(content);
                writer.flush();

                // Non-2xx responses are read from the error stream so that the server's JSON error
                // body can still be parsed.
                if (connection.getResponseCode() >= 200
                        && connection.getResponseCode() < 300) {
                    stream = connection.getInputStream();
                } else {
                    stream = connection.getErrorStream();
                }

                content = StreamUtils.readInputStream(stream);

                JSONObject json = new JSONObject(content);

                // A body with an "error" field leaves tokenResponse null; I/O and JSON failures
                // below are only logged and also return null.
                if (!json.has("error")) {
                    tokenResponse = new TokenResponse.Builder(request)
                            .fromResponseJson(json)
                            .build();
                } else {
                    tokenResponse = null;
                }
            } catch (IOException ex) {
                Logger.errorWithStack(ex, "Failed to complete exchange request");
            } catch (JSONException ex) {
                Logger.errorWithStack(ex, "Failed to complete exchange request");
            } finally {
                StreamUtils.closeQuietly(stream);
            }

            return tokenResponse;
        }

        private void setAcceptHeader(URLConnection connection) {
            // Sets Accept only when it is absent, which is always the case on a freshly opened
            // connection.
            if (TextUtils.isEmpty(connection.getRequestProperty("Accept"))) {
                connection.setRequestProperty("Accept", "application/json");
            }
        }

        protected void deliverResult(TokenResponse result) {
            // Without a callback the result is dropped; a null result is reported as the generic
            // login-unsuccessful message, and the server's error detail is not passed on.
            if (callback != null) {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(null, context.getString(R.string.message_login_unsuccessful));
                }
            }
        }
    }

    protected void showSslErrorDialog(final SslErrorHandler handler, SslError error) {
        int message;

        // Maps the primary SSL error to a message; SSL_INVALID and SSL_NOTYETVALID share one
        // string, and unknown codes fall back to the untrusted message.
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                message = R.string.message_ssl_error_untrusted;
                break;
            case SslError.SSL_EXPIRED:
                message = R.string.message_ssl_error_date_expired;
                break;
            case SslError.SSL_IDMISMATCH:
                message = R.string.message_ssl_error_date_idmismatch;
                break;
            case SslError.SSL_DATE_INVALID:
                message = R.string.message_ssl_error_date_invalid;
                break;
            case SslError.SSL_INVALID:
            case SslError.SSL_NOTYETVALID:
                message = R.string.message_ssl_error_invalid;
                break;
            default:
                message = R.string.message_ssl_error_untrusted;
                break;
        }

        MaterialDialog dialog =
                new MaterialDialog.Builder(this)
                        .content(message)
                        .positiveText(R.string.accept)
                        .negativeText(R.string.reject)
                        // A lambda: javac cannot check an anonymous class of MaterialDialog's
                        // interfaces, whose outer class names old support-library types.
                        .onAny(
                                (MaterialDialog materialDialog, DialogAction which) -> {
                                        // Accept lets the load proceed and reject cancels it; any
                                        // other button leaves the handler untouched.
                                        switch (which) {
                                            case POSITIVE:
                                                handler.proceed();
                                                break;
                                            case NEGATIVE:
                                                handler.cancel();
                                                break;
                                            default:
                                                break;
                                        }
                                })
                        .build();

        dialog.show();
    }
 
    private void saveAccount(final TokenResponse response, final INoorUserData userInfo) {
        // The preferred username becomes the account name; android.accounts.Account throws
        // IllegalArgumentException when the name is empty.
        String name = userInfo.getPreferredUsername();
        Token tokenSet = Token.fromResponse(response);
        String userData = INoorService.GSON.toJson(userInfo);

        final Account account = new Account(name, "org.valrito.noormags");

        // Accounts are equal when both name and type match, so logging in again as the same user
        // keeps the existing account and only overwrites its data.
        Account []accounts = accountManager.getAccountsByType("org.valrito.noormags");

        boolean isAdd = true;

        if (accounts != null)
            for (Account existing : accounts)
                if (existing.equals(account)) {
                    isAdd = false;
                    break;
                }

        if (isAdd)
            accountManager.addAccountExplicitly(account, "", null);

        // The token is stored under authType, and the refresh token under "refreshToken_" plus
        // authType, so tokens of several auth types can live on one account.
        accountManager.setAuthToken(account, authType, tokenSet.getAccessToken());
        accountManager.setUserData(account, "refreshToken_" + authType, tokenSet.getRefreshToken());
        accountManager.setUserData(account, "userInfo", userData);
        // Setting null clears the flag that marks the stored user info as changed.
        accountManager.setUserData(account, "userInfoHasChanged", null);
        accountManager.setUserData(account, "version", String.valueOf(1));

        final Intent intent = new Intent();

        intent.putExtra("authAccount", account.name);
        intent.putExtra("accountType", account.type);
        intent.putExtra("authtoken", tokenSet.getAccessToken());
        intent.putExtra("account", account);
        intent.putExtra("authType", authType);
        intent.putExtra("version", 1);

        // AccountAuthenticatorActivity delivers this bundle to the waiting
        // AccountAuthenticatorResponse when finish runs.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showLoginError(Exception error) {
        // AuthorizationException equality compares type and code, so any network failure matches
        // NETWORK_ERROR whatever its cause; other errors pass their own message, which may be
        // null.
        finishWithError(AuthorizationException.GeneralErrors.NETWORK_ERROR.equals(error) ? getString(R.string.message_network_unavailable) : error.getMessage());
    }

    /**
     * The extras go both to the authenticator response and to the activity result, and a toast
     * shows the message before the activity closes.
     */
    public void finishWithError(String message) {
        final Intent intent = new Intent();

        intent.putExtra("accountType", "org.valrito.noormags");
        intent.putExtra("authType", authType);
        intent.putExtra("errorMessage", message);

        setAccountAuthenticatorResult(intent.getExtras());

        setResult(RESULT_CANCELED, intent);

        ToastBuilder.getInstance().makeText(this, message).show();

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and leaves only when none is left. No authenticator
        // result is set on that path, so AccountAuthenticatorActivity reports a cancel to the
        // response.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);

            super.onBackPressed();
        }
    }
}
