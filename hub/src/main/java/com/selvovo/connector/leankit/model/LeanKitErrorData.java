/*
 * Detail block of an error response holding failed update operations, field errors and card ids.
 * Each getter returns an empty immutable list in place of a missing one, which lets
 * LeanKitErrorResponse add them without null checks.
 */
package com.selvovo.connector.leankit.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitErrorData {
    @Nullable
    private List<LeanKitUpdateOperation> operations;

    @Nullable
    private List<LeanKitError> errors;

    @Nullable
    private List<String> cardIds;

    public List<LeanKitUpdateOperation> getOperations() {
        return MoreObjects.firstNonNull(operations, ImmutableList.of());
    }

    public List<LeanKitError> getErrors() {
        return MoreObjects.firstNonNull(errors, ImmutableList.of());
    }

    public List<String> getCardIds() {
        return MoreObjects.firstNonNull(cardIds, ImmutableList.of());
    }
}
