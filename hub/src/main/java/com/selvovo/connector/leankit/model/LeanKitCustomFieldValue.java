/*
 * Immutable pairing of a custom field id with its value; the id is non-null under the package
 * default, while the value may be null.
 */
package com.selvovo.connector.leankit.model;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitCustomFieldValue {

    private final String fieldId;

    @Nullable
    private final Object value;

    public LeanKitCustomFieldValue(String fieldId, @Nullable Object value) {
        this.fieldId = fieldId;
        this.value = value;
    }

    public String getFieldId() {
        return fieldId;
    }

    @Nullable
    public Object getValue() {
        return value;
    }
}
