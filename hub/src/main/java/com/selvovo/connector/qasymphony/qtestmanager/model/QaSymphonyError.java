/*
 * Gson-mapped error body with three optional text fields, each read through a getter that returns
 * null when its key was missing. The constructor is package-private, so code outside the package
 * cannot construct one directly.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyError {

    @SerializedName("error")
    private @Nullable
    String error;

    @SerializedName("message")
    private @Nullable
    String message;

    @SerializedName("error_description")
    private @Nullable
    String description;

    QaSymphonyError() {
        // Hide
    }

    public @Nullable
    String getError() {
        return error;
    }

    public @Nullable
    String getMessage() {
        return message;
    }

    public @Nullable
    String getDescription() {
        return description;
    }

}
