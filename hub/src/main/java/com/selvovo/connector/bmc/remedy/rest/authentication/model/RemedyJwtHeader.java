/*
 * Immutable JWT header with only the signing algorithm, which Gson writes under the "alg" key.
 */
package com.selvovo.connector.bmc.remedy.rest.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * Json Web Token header
 */
public class RemedyJwtHeader {
    @SerializedName("alg")
    private final String algorithm;

    public RemedyJwtHeader(String algorithm) {
        this.algorithm = algorithm;
    }
}
