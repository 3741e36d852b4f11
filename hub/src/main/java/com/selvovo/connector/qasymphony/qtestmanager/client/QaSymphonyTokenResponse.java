/*
 * Holds the fields Gson fills by JSON key from a token response. The token type and expiry getters
 * are visible only within this package, while the access token getter is public, and toString
 * keeps the token value out of logs.
 */
package com.selvovo.connector.qasymphony.qtestmanager.client;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson binding for the token endpoint JSON; any field may be missing, so getters return Optional.
 */
public class QaSymphonyTokenResponse {

    /**
     * Shared by the annotations below so each JSON key is spelled once.
     */
    public static final String TOKEN_TYPE = "token_type";
    public static final String ACCESS_TOKEN = "access_token";

    @SerializedName(ACCESS_TOKEN)
    @Nullable
    private String accessToken;
    @SerializedName(TOKEN_TYPE)
    @Nullable
    private String tokenType;
    /**
     * Lifetime in seconds relative to when the token was issued.
     */
    @SerializedName("expires_in")
    @Nullable
    private Long inactivityExpirySeconds;

    Optional<String> getTokenType() {
        return Optional.ofNullable(tokenType);
    }

    /**
     * A missing "expires_in" key gives an empty Optional rather than zero.
     */
    Optional<Long> getInactivityExpirySeconds() {
        return Optional.ofNullable(inactivityExpirySeconds);
    }

    public Optional<String> getAccessToken() {
        return Optional.ofNullable(accessToken);
    }

    @Override
    public String toString() {
        // A present token prints as "***", and a null one prints as null, so logs show whether a
        // token exists but never its value.
        return MoreObjects.toStringHelper(this) //
                .add("accessToken", accessToken == null ? null : "***") //
                .add("tokenType", tokenType) //
                .add("inactivityExpirySeconds", inactivityExpirySeconds) //
                .toString();
    }
}
