/*
 * Error detail from a Jama REST response, holding the text read from the "message" property.
 */
package com.selvovo.connector.jama.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

@SuppressWarnings("unused")
public class JamaRestError {

    @SerializedName("message")
    private String message;

    @Nullable
    public String getMessage() {
        return message;
    }
}
