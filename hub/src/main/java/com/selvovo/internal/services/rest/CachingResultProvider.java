package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * Using a simple data freshness calculation together with a worker thread, caches and provides latest result from a
 * repeatedly invoked supplier, responding immediately using existing result while recalculation is occurring in the
 * background.
 *
 * @param <T>
 *            result type of supplier
 */
public class CachingResultProvider<T> {

	private final Object populationLock = new Object();

	private final Supplier<T> supplier;
	private final Duration timeToLive;
	private final AtomicReference<Instant> populated = new AtomicReference<>();
	private final AtomicReference<T> value = new AtomicReference<>();

	protected final ExecutorService executorService = Executors.newFixedThreadPool(1);
	protected final AtomicBoolean isExecuting = new AtomicBoolean(false);

	public CachingResultProvider(Supplier<T> supplier, Duration timeToLive) {
		this(supplier, timeToLive, Instant.now());
	}

	CachingResultProvider(Supplier<T> supplier, Duration timeToLive, Instant now) {
		this.supplier = Preconditions.checkNotNull(supplier);
		this.timeToLive = Preconditions.checkNotNull(timeToLive);
		// The initial timestamp counts as a population, so the first get() still loads
		// synchronously only because value starts null.
		populated.set(now);
	}

	public T get() {
		populateIfRequired();
		return value.get();
	}

	public void expire() {
		value.set(null);
	}

	protected void populateIfRequired() {
		// With no cached value the caller blocks on the supplier; with a stale one it gets the old
		// value while a refresh runs.
		if (shouldPopulate() && value.get() == null) {
			populate();
		} else if (shouldPopulate() && value.get() != null) {
			populateAsync();
		}
	}

	protected boolean shouldPopulate() {
		// Strictly greater, so a value exactly timeToLive old is still fresh.
		boolean expired = valueAge().compareTo(timeToLive) > 0;
		// Returns false while a background refresh is running, so a null value during that time is
		// returned as is.
		return (expired || value.get() == null) && !isExecuting.get();
	}

	Duration valueAge() {
		return Duration.between(populated.get(), now());
	}

	protected void populate() {
		synchronized (populationLock) {
			// Re-checked under the lock so that only one of several waiting callers invokes the
			// supplier.
			if (shouldPopulate()) {
				value.set(supplier.get());
				populated.set(now());
			}
		}
	}

	protected void populateAsync() {
		synchronized (populationLock) {
			if (shouldPopulate()) {
				// Set before submitting so that later callers skip population until the worker
				// finishes.
				isExecuting.getAndSet(true);
				// If the supplier throws, the cached value is kept and isExecuting is cleared so a
				// later call can start another refresh.
				CompletableFuture.supplyAsync(supplier, executorService).whenComplete((t, e) -> {
					if (e == null) {
						value.getAndSet(t);
						populated.set(now());
					}
					isExecuting.getAndSet(false);
				});
			}
		}
	}

	Instant now() {
		return Instant.now();
	}
}
