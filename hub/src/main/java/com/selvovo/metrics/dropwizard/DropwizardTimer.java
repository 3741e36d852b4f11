/*
 * Starts Dropwizard timing on each time() call and returns the running context in the internal
 * wrapper, so the caller ends it through the internal interface.
 */
package com.selvovo.metrics.dropwizard;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Dropwizard specific implementation
 * 
 *  
 * 
 */
class DropwizardTimer implements com.selvovo.metrics.Timer {
    private final com.codahale.metrics.Timer delegate;

    public DropwizardTimer(com.codahale.metrics.Timer delegate) {
        this.delegate = checkNotNull(delegate);
    }

    @Override
    public TimerContext time() {
        return new DropwizardTimerContext(delegate.time());
    }

}
