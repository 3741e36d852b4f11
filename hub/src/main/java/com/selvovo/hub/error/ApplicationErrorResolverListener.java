package com.selvovo.hub.error;

import java.util.List;

/**
 * Listen for errors resolved by {@link ApplicationErrorResolver}s.
 */
public interface ApplicationErrorResolverListener {

    /**
     * React to errors that have been resolved.
     * 
     * @param resolvedErrors
     *            the ApplicationErrors that have been resolved.
     */
    public void errorsResolved(List<ApplicationError> resolvedErrors);

}
