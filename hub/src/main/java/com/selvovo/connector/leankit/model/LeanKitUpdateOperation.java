package com.selvovo.connector.leankit.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.schema.Field;

import org.eclipse.jdt.annotation.Nullable;

/**
 * One JSON Patch style operation sent to LeanKit; errorMessage is only set when LeanKit echoes the
 * operation back as failed.
 */
public class LeanKitUpdateOperation {

    @SerializedName("op")
    private final String operation;

    @SerializedName("path")
    private final String path;

    @SerializedName("value")
    @Nullable
    private final Object value;

    @SerializedName("error")
    @Nullable
    private String errorMessage;

    /**
     * @param operation
     *            an operation, such as <code>add</code>, <code>copy</code>, or
     *            <code>replace</code>.
     */
    public LeanKitUpdateOperation(String operation, String path, @Nullable Object value) {
        this.operation = operation;
        // path from root of the object
        this.path = "/" + path;
        this.value = value;
    }

    /**
     * Convenience constructor. The operation is set based on the value of
     * <code>value</code>. If <code>value</code> is <code>null</code> the
     * operation is <code>remove</code>; otherwise it is <code>replace</code>.
     */
    public LeanKitUpdateOperation(String path, @Nullable Object value) {
        this(value == null ? "remove" : "replace", path, value);
    }

    /**
     * Convenience constructor that will determine the path from the provided
     * field, including then name manipulation done by LeanKit (e.g., "typeId"
     * vs "cardTypeId").
     */
    public LeanKitUpdateOperation(Field<?> field, @Nullable Object value) {
        // The field is mapped through getWritableApiName, e.g. card type is written at "/typeId".
        this(value == null ? "remove" : "replace", LeanKitCardFields.getWritableApiName(field), value);
    }

    @Nullable
    public String getErrorMessage() {
        return this.errorMessage;
    }

    @Nullable
    public String getPath() {
        return this.path;
    }

    @Nullable
    public Object getValue() {
        return this.value;
    }
}
