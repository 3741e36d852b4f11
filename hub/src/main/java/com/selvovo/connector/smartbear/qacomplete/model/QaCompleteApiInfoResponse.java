/*
 * Carries the apiVersion member of the API information response, and the getter returns null when
 * the JSON lacks it.
 */
package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents the API version response.
 */
public class QaCompleteApiInfoResponse {
    @Nullable
    @SerializedName("apiVersion")
    private String apiVersion;

    @Nullable
    public String getApiVersion() {
        return this.apiVersion;
    }
}
