package com.selvovo.services.rest.filters;

/**
 * <p>
 * Classifies a type of filter
 * </p>
 */
public interface ResourceFilterKind {

    /**
     * An exclusion registered under ALL is picked up by matcherFor for every filter kind.
     * specificMatcherFor leaves it out.
     */
    public enum AllResourceFilterKind implements ResourceFilterKind {
        ALL;
    }
}
