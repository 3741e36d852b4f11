/*
 * Forwards each increment and decrement unchanged to the wrapped Dropwizard counter, which holds
 * the actual count; this wrapper keeps no state itself.
 */
package com.selvovo.metrics.dropwizard;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Dropwizard specific implementation
 * 
 * 
 * 
 */
class DropwizardCounter implements com.selvovo.metrics.Counter {

    private final com.codahale.metrics.Counter delegate;

    /**
     * checkNotNull throws NullPointerException here, so a missing delegate fails at construction
     * rather than on the first update.
     */
    public DropwizardCounter(com.codahale.metrics.Counter delegate) {
        this.delegate = checkNotNull(delegate);
    }

    @Override
    public void increment() {
        delegate.inc();
    }

    @Override
    public void increment(long value) {
        // The value is passed through as given, with no sign check.
        delegate.inc(value);
    }

    @Override
    public void decrement() {
        delegate.dec();
    }

    @Override
    public void decrement(long value) {
        delegate.dec(value);
    }

}
