/*
 * Wraps a single-user REST response whose user is read from "data"; it is null when that property
 * is missing.
 */
package com.selvovo.connector.jama.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class RestGetUserResponse {

    @SerializedName("data")
    private JamaUser user;

    @Nullable
    public JamaUser getUser() {
        return user;
    }
}
