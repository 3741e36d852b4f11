/*
 * Holds an error reply that may carry a plain error string, a nested errors object, or neither, so
 * both getters can return null.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class AhaError {

    @SerializedName("error")
    @Nullable
    private String error;

    @SerializedName("errors")
    @Nullable
    private AhaErrors errors;

    public @Nullable String getError() {
        return this.error;
    }

    public @Nullable AhaErrors getAdditionalErrorInformation() {
        return this.errors;
    }

}
