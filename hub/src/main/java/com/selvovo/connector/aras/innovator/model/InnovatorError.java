/*
 * Holds a parsed error body with a nested error object that carries a message; the getter returns
 * an empty string when either level is missing.
 */
package com.selvovo.connector.aras.innovator.model;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorError {
    @Nullable
    private InnovatorErrorMetadata error;

    private static class InnovatorErrorMetadata {
        @Nullable
        private String message;

        String getMessage() {
            return message != null ? message : "";
        }
    }

    public String getMessage() {
        return error != null ? error.getMessage() : "";
    }
}
