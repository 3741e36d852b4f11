package com.selvovo.services.rest.model.api;

import com.google.common.base.MoreObjects;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Provides details of a secret string")
public class RestApiSecretString {
    @Schema(description = "Whether or not the secret string has a value")
    private final boolean isEmpty;

    /**
     * On the way out from the server the value is always null, so only isEmpty tells a reader
     * whether a secret exists.
     */
    @Schema(description = "The value of the secret string. Will always be null when retrieving from the server.")
    private final String value;

    public RestApiSecretString(boolean isEmpty, String value) {
        super();
        this.isEmpty = isEmpty;
        this.value = value;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public String getValue() {
        return value;
    }

    /**
     * This function returns true if this object has one of the fields set and
     * false otherwise.
     * 
     * @return true if isEmpty is set or value is non-null
     */
    public boolean valueIsAvailable() {
        // This is true when either field was supplied by a client. isEmpty=false together with
        // value=null means nothing was provided.
        return isEmpty || value != null;
    }

    @Override
    public String toString() {
        // the secret itself is masked so it cannot leak into logs
        return MoreObjects.toStringHelper(this).add("value", value == null ? null : "****").add("isEmpty", isEmpty)
                .toString();
    }
}
