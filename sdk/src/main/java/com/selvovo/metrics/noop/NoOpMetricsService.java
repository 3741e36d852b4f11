package com.selvovo.metrics.noop;

import java.util.concurrent.TimeUnit;

import com.selvovo.metrics.Counter;
import com.selvovo.metrics.Gauge;
import com.selvovo.metrics.Histogram;
import com.selvovo.metrics.Meter;
import com.selvovo.metrics.MetricsFlag;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

/**
 * A metrics service that records nothing.
 */
public class NoOpMetricsService implements MetricsService {

	/**
	 * These instances keep no state, so one shared instance serves every name.
	 */
	private static final Timer.TimerContext CONTEXT = new Timer.TimerContext() {
		@Override
		public void stop() {
		}

		@Override
		public void close() {
		}
	};

	private static final Counter COUNTER = new Counter() {
		@Override
		public void increment() {
		}

		@Override
		public void increment(long n) {
		}

		@Override
		public void decrement() {
		}

		@Override
		public void decrement(long n) {
		}
	};

	@Override
	public Timer timer(MetricsName name, MetricsFlag... flags) {
		// Each call makes a new Timer, but every time() returns the same shared context.
		return () -> CONTEXT;
	}

	@Override
	public Counter counter(MetricsName name, MetricsFlag... flags) {
		return COUNTER;
	}

	@Override
	public Meter meter(MetricsName name, MetricsFlag... flags) {
		return () -> {
		};
	}

	@Override
	public Histogram histogram(MetricsName name, MetricsFlag... flags) {
		return value -> {
		};
	}

	/**
	 * The gauge is never read, so its getValue is never called.
	 */
	@Override
	public <T> void registerGauge(MetricsName name, Gauge<T> gauge, MetricsFlag... flags) {
	}

	@Override
	public <T> void registerGauge(MetricsName name, Gauge<T> gauge, long ttl, TimeUnit timeUnit,
			MetricsFlag... flags) {
	}
}
