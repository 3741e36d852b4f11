/*
 * Turns an error response into human-readable strings: the top-level message first, then, only if
 * a data block exists, its card ids, one line per failed operation and one per field error. The
 * private helpers unwrap data with checkNotNull and rely on getErrors having checked it first.
 */
package com.selvovo.connector.leankit.model;

import com.google.common.base.Preconditions;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitErrorResponse {
    @Nullable
    private String message;

    @Nullable
    private LeanKitErrorData data;

    public List<String> getErrors() {
        List<String> errors = new ArrayList<>();
        // The message is added first even when it is null, so the list always has at least one
        // entry.
        errors.add(message);
        if (data != null) {
            errors.addAll(data.getCardIds());
            errors.addAll(collectOperationErrors());
            errors.addAll(collectErrors());
        }
        return errors;
    }

    private List<String> collectOperationErrors() {
        return Preconditions.checkNotNull(data).getOperations().stream()
                .map(operationError -> toError(operationError))
                .collect(Collectors.toList());
    }

    private String toError(LeanKitUpdateOperation operationError) {
        // E.g. path "/title", value "x" and error "too long" give: Error updating field "/title"
        // to value "x": too long.
        return MessageFormat.format("Error updating field \"{0}\" to value \"{1}\": {2}", operationError.getPath(),
                operationError.getValue(), operationError.getErrorMessage());
    }

    private List<String> collectErrors() {
        return Preconditions.checkNotNull(data).getErrors().stream()
                .map(operationError -> toError(operationError))
                .collect(Collectors.toList());
    }

    private String toError(LeanKitError error) {
        return MessageFormat.format("Error updating field \"{0}\": {1}", error.getField(),
                error.getErrorMessage());
    }
}
