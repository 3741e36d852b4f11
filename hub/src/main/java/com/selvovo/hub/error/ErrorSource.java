/*
 * Fixed set of named places an ApplicationError can come from; because the constructor is private,
 * these six constants are the only instances.
 */
package com.selvovo.hub.error;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;

/**
 * Identifies the location in the system where an {@link ApplicationError} occurred.
 */
public class ErrorSource {

    /**
     * ApplicationErrorBuilder.create() substitutes this when no source was set.
     */
    public static final ErrorSource UNSPECIFIED = new ErrorSource("unspecified");
    public static final ErrorSource VALIDATION_RULE = new ErrorSource("validation rule");
    public static final ErrorSource CHANGE_DETECTION = new ErrorSource("change detection");
    public static final ErrorSource CONFIGURATION_MIGRATION = new ErrorSource("configuration migration");
    public static final ErrorSource PERSISTENCE_MIGRATION = new ErrorSource("persistence migration");
    public static final ErrorSource DATABASE_MIGRATION = new ErrorSource("database migration");

    private final String name;

    private ErrorSource(final String name) {
        this.name = checkNotNull(name);
    }

    @Override
    public String toString() {
        // Equality is not overridden, so instances compare by identity; this prints, for example,
        // ErrorSource{name=unspecified}.
        return MoreObjects.toStringHelper(ErrorSource.class).add("name", name).toString();
    }
}
