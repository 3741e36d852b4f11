/*
 * Immutable holder for four JWT claims; Gson's @SerializedName maps each field to its short
 * registered claim key when the object is serialized to JSON.
 */
package com.selvovo.connector.bmc.remedy.rest.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * Json Web Token claims
 */
public class RemedyJwtClaims {
    @SerializedName("iss")
    private final String issuer;

    @SerializedName("sub")
    private final String subject;

    @SerializedName("aud")
    private final String audience;

    /**
     * Boxed Long, so it can be null, and Gson leaves out null fields unless serializeNulls is
     * enabled.
     */
    @SerializedName("exp")
    private final Long expiration;

    public RemedyJwtClaims(String issuer, String subject, String audience, Long expiration) {
        this.issuer = issuer;
        this.subject = subject;
        this.audience = audience;
        this.expiration = expiration;
    }

}
