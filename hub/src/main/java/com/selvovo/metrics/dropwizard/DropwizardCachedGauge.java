/*
 * Adapts an internal gauge to Dropwizard's caching gauge, so the delegate is read again only after
 * the timeout has passed and the cached value is reported in between.
 */
package com.selvovo.metrics.dropwizard;

import static com.google.common.base.Preconditions.checkNotNull;

import com.codahale.metrics.CachedGauge;
import com.selvovo.metrics.Gauge;

import java.util.concurrent.TimeUnit;

/**
 * A {@link CachedGauge} adapter to our internal {@link Gauge} representation
 * 
 * 
 * 
 * @param <T>
 */
class DropwizardCachedGauge<T> extends CachedGauge<T> {

    private final Gauge<T> delegate;

    protected DropwizardCachedGauge(Gauge<T> delegate, long timeout, TimeUnit timeoutUnit) {
	super(timeout, timeoutUnit);
	this.delegate = checkNotNull(delegate);
    }

    @Override
    protected T loadValue() {
	// CachedGauge calls this once its cached value has expired, then keeps the result for the
	// timeout passed to the constructor.
	return delegate.getValue();
    }

}
