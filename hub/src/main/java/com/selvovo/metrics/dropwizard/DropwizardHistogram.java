/*
 * Forwards each recorded value to a Dropwizard histogram, which keeps the distribution; this
 * wrapper only adapts the interface and rejects a null delegate.
 */
package com.selvovo.metrics.dropwizard;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Dropwizard specific implementation
 * 
 * 
 * 
 */
class DropwizardHistogram implements com.selvovo.metrics.Histogram {
    private final com.codahale.metrics.Histogram delegate;

    DropwizardHistogram(com.codahale.metrics.Histogram delegate) {
        this.delegate = checkNotNull(delegate);
    }

    @Override
    public void update(long value) {
        delegate.update(value);
    }
}
