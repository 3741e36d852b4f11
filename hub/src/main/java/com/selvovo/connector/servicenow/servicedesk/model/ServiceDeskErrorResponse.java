/*
 * Outer wrapper Gson fills from a response's "error" object; getError returns null when that
 * object is missing.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskErrorResponse {
    @SerializedName("error")
    private ServiceDeskError error;

    public @Nullable ServiceDeskError getError() {
        return error;
    }
}
