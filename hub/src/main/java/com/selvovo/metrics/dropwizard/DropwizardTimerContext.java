/*
 * Wraps a running Dropwizard timer context; ending it records the elapsed time into the timer that
 * created it.
 */
package com.selvovo.metrics.dropwizard;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.metrics.Timer;

/**
 * Dropwizard specific implementation
 * 
 *  
 * 
 */
class DropwizardTimerContext implements Timer.TimerContext {

    private final com.codahale.metrics.Timer.Context delegate;

    public DropwizardTimerContext(com.codahale.metrics.Timer.Context delegate) {
        this.delegate = checkNotNull(delegate);
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    @Override
    public void close() {
        // Dropwizard's close calls stop, so close and stop have the same effect on the timer.
        delegate.close();
    }

}
