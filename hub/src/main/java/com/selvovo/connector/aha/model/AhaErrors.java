/*
 * Reads a nested error message; the getter returns null when the JSON omits it.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class AhaErrors {

    @SerializedName("message")
    @Nullable
    private String message;

    public String getMessage() {
        return this.message;
    }

}
