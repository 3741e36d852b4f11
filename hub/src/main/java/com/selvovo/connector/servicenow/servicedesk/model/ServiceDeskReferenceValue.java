package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents a reference value that may be used in an information type to
 * reference the contents of another information type.
 */
public class ServiceDeskReferenceValue {

    /**
     * The "value" entry of a reference object, holding the id of the referenced record. It can be
     * null when built directly rather than parsed.
     */
    @SerializedName("value")
    private final String value;

    public ServiceDeskReferenceValue(final @Nullable String value) {
	this.value = value;
    }

    /**
     * Returns the referenced value id.
     */
    public @Nullable
    String getValue() {
	return value;
    }

}
