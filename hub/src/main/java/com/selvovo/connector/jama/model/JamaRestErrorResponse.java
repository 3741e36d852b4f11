/*
 * Outer shape of a Jama REST error body. Its "meta" object carries the error, and meta is null
 * when absent.
 */
package com.selvovo.connector.jama.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

@SuppressWarnings("unused")
public class JamaRestErrorResponse {

    @SerializedName("meta")
    private JamaRestError meta;

    @Nullable
    public JamaRestError getMeta() {
        return meta;
    }
}
