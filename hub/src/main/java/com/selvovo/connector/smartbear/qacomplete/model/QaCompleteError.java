/*
 * Holds the message of one entry in a JSON error body, and getMessage returns null if the entry
 * has no message member.
 */
package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents QAComplete error information.
 */
public class QaCompleteError {
    @Nullable
    @SerializedName("message")
    private String message;

    @Nullable
    public String getMessage() {
        return this.message;
    }
}
