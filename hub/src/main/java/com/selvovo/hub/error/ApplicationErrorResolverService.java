package com.selvovo.hub.error;

/**
 * Resolves errors and tells registered listeners which ones were resolved.
 */
public interface ApplicationErrorResolverService {

    /**
     * Add a listener that will be notified of resolved errors.
     * 
     * @param listener
     *            not null
     */
    public void addErrorResolverListener(ApplicationErrorResolverListener listener);

    /**
     * Resolve Application Errors.
     */
    public void resolveErrors();

}
