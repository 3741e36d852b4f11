/*
 * Wraps an internal gauge as a Dropwizard gauge, so the registry reads the delegate's current
 * value each time it is polled, with no caching.
 */
package com.selvovo.metrics.dropwizard;

import static com.google.common.base.Preconditions.checkNotNull;

import com.codahale.metrics.Gauge;

/**
 * Dropwizard specific implementation
 * 
 * 
 * 
 * @param <T>
 */
class DropwizardGauge<T> implements Gauge<T> {
    private final com.selvovo.metrics.Gauge<T> delegate;

    DropwizardGauge(com.selvovo.metrics.Gauge<T> delegate) {
        this.delegate = checkNotNull(delegate);
    }

    @Override
    public T getValue() {
        return delegate.getValue();
    }

}
