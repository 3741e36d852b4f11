/*
 * Gson target that keeps only the API token from a response; the token is null when the key is
 * absent.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class MeResponse {
    @SerializedName("api_token")
    private String apiToken;

    @Nullable
    public String getApiToken() {
        return apiToken;
    }
}
