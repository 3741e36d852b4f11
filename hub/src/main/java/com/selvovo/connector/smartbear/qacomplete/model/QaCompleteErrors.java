/*
 * Wraps the errors array of a JSON error body as a list of QaCompleteError entries.
 */
package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents some number of QaCompleteError instances.
 */
public class QaCompleteErrors {
    @Nullable
    @SerializedName("errors")
    private List<QaCompleteError> errors;

    @NonNull
    public List<QaCompleteError> getErrors() {
        // A missing errors member yields an immutable empty list, so callers can iterate without a
        // null check but must not add to the result.
        return (null == this.errors) ? Collections.emptyList() : Preconditions.checkNotNull(this.errors);
    }
}
