/*
 * Gson-serializable token record that fromResponse fills from an AppAuth TokenResponse, copying
 * token type, access token, refresh token and expiry; only the access and refresh tokens are
 * exposed.
 */
package org.valrito.account;

import com.google.gson.annotations.SerializedName;

import net.openid.appauth.TokenResponse;

public class Token {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("expires_in")
    private Long expiresIn;

    @SerializedName("token_type")
    private String tokenType;

    public Token(){}

    public static Token fromResponse(TokenResponse response) {
        Token token = new Token();
        token.tokenType = response.tokenType;
        token.accessToken = response.accessToken;
        token.refreshToken = response.refreshToken;
        // AppAuth's accessTokenExpirationTime is an absolute time in epoch milliseconds, not a
        // duration, though it is stored under expires_in.
        token.expiresIn = response.accessTokenExpirationTime;
        return token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
