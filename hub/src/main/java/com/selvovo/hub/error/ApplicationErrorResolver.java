package com.selvovo.hub.error;

import java.util.Set;

/**
 * Provides errors that have been resolved and should be removed from Application Error storage.
 */
public abstract class ApplicationErrorResolver {

    /**
     * Get a Set of errors that have been resolved and should be removed from storage.
     * 
     * @return a Set of errors that have been resolved and should be removed from storage. Never null. May be empty.
     */
    public abstract Set<ApplicationError> resolvedErrors();

}
