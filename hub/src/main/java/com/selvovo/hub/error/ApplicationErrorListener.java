package com.selvovo.hub.error;

/**
 * Notified each time a new application error is created.
 */
public interface ApplicationErrorListener {

    /**
     * React to creation of a new application error.
     * 
     * @param applicationError
     *            The created error.
     */
    public void applicationErrorCreated(ApplicationError applicationError);
}
