/*
 * Settings for matching artifacts: an on/off switch, whether case and whitespace are ignored, and
 * what to do when several artifacts match. All values are fixed at construction. This class only
 * carries the settings and applies none of them.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.NonNull;

public class RestArtifactMatching {

    public static enum RestMultipleMatchStrategy {
        /**
         * Raise an error if multiple artifacts match
         */
        ERROR,
        /**
         * Match only the first found artifact and ignore all others
         */
        MATCH_FIRST;
    }

    private final boolean isEnabled;
    private final boolean ignoreCase;
    private final boolean ignoreWhiteSpace;
    private final RestMultipleMatchStrategy multipleMatchStrategy;

    public RestArtifactMatching(boolean isEnabled, boolean ignoreCase, boolean ignoreWhiteSpace,
            @NonNull RestMultipleMatchStrategy multipleMatchStrategy) {
        super();
        this.isEnabled = isEnabled;
        this.ignoreCase = ignoreCase;
        this.ignoreWhiteSpace = ignoreWhiteSpace;
        // The strategy is the only value checked, and null throws NullPointerException; the
        // booleans cannot be null.
        this.multipleMatchStrategy = Preconditions.checkNotNull(multipleMatchStrategy);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public boolean isIgnoreWhiteSpace() {
        return ignoreWhiteSpace;
    }

    public RestMultipleMatchStrategy getMultipleMatchStrategy() {
        return multipleMatchStrategy;
    }

}
