/*
 * Holds one issued token: the access token, its type for the Authorization header, and the UTC
 * time after which the holder treats it as expired and replaces it.
 */
package com.selvovo.connector.qasymphony.qtestmanager.client;

import java.time.ZonedDateTime;

class QaSymphonyTokenConfiguration {
    private final String accessToken;
    private final String tokenType;
    private final ZonedDateTime expiry;

    QaSymphonyTokenConfiguration(String accessToken, String tokenType, ZonedDateTime expiry) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiry = expiry;
    }

    ZonedDateTime getExpiry() {
        return expiry;
    }

    String getAccessToken() {
        return accessToken;
    }

    String getTokenType() {
        return tokenType;
    }

}
