/*
 * Single error entry naming the field, user and card it concerns, plus a message; every getter may
 * return null. Gson maps each field by its @SerializedName key.
 */
package com.selvovo.connector.leankit.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitError {

    @SerializedName("field")
    @Nullable
    private String field;

    @SerializedName("userId")
    @Nullable
    private String userId;

    @SerializedName("cardId")
    @Nullable
    private String cardId;

    /**
     * The JSON key "error" feeds errorMessage, so the Java name differs from the wire name.
     */
    @SerializedName("error")
    @Nullable
    private String errorMessage;

    @Nullable
    public String getField() {
        return this.field;
    }

    @Nullable
    public String getUserId() {
        return this.userId;
    }

    @Nullable
    public String getCardId() {
        return this.cardId;
    }

    @Nullable
    public String getErrorMessage() {
        return this.errorMessage;
    }
}
