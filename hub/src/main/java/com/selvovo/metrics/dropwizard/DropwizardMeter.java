/*
 * Passes each mark to a Dropwizard meter, which counts the events and derives rates from them;
 * this wrapper keeps no state.
 */
package com.selvovo.metrics.dropwizard;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Dropwizard specific implementation
 * 
 * 
 * 
 */
class DropwizardMeter implements com.selvovo.metrics.Meter {
    private final com.codahale.metrics.Meter delegate;

    DropwizardMeter(com.codahale.metrics.Meter delegate) {
        this.delegate = checkNotNull(delegate);
    }

    @Override
    public void mark() {
        delegate.mark();
    }
}
