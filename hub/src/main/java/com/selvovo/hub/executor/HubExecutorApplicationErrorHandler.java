package com.selvovo.hub.executor;

import com.selvovo.hub.error.ApplicationError;

/**
 * Lets a handler decide whether a given error should be recorded as an application error.
 */
public interface HubExecutorApplicationErrorHandler {
    /**
     * Indicates whether this handler type should create an application error
     */
    boolean shouldCreateApplicationError(ApplicationError applicationError);
}
