/*
 * Registers as the primary MetricRegistry and layers its own metrics over a long-living registry.
 * Name lookups check the long-living registry first and fall back to this registry's own storage
 * through super, so a name held by the long-living registry resolves there. Read methods such as
 * getNames and getMetrics merge both layers. New registrations go only into the own storage, and
 * removal touches both layers.
 */
package com.selvovo.internal.hub.metrics;

import static com.google.common.base.Preconditions.checkNotNull;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.MetricSet;
import com.codahale.metrics.Timer;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.function.Function;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
public class NestedMetricRegistry extends MetricRegistry {

	/**
	 * Its metrics win for any name it holds; this class reads and removes from it but never
	 * registers into it.
	 */
	private final MetricRegistry longLivingRegistry;

	@Inject
	public NestedMetricRegistry(@LongLivingResource MetricRegistry longLivingRegistry) {
		this.longLivingRegistry = checkNotNull(longLivingRegistry);
	}

	@Override
	public <T extends Metric> T register(@Nullable String name, @Nullable T metric) throws IllegalArgumentException {
		checkNotNull(name, "Must provide a name");
		checkNotNull(metric, "Must provide a metric");

		// An existing name in either layer returns the existing metric instead of registering. For
		// example, registering "a" while the long-living registry holds "a" returns that metric
		// and leaves the argument unregistered.
		if (longLivingRegistry.getNames().contains(name) || super.getMetrics().containsKey(name)) {
			// The second lookup reads super.getMetrics(), the own storage only, not the merged
			// view.
			return getMetric(name, n -> (T) longLivingRegistry.getMetrics().get(n),
					n -> (T) super.getMetrics().get(n));
		}

		return super.register(name, metric);
	}

	@Override
	public void registerAll(@Nullable MetricSet metrics) throws IllegalArgumentException {
		checkNotNull(metrics, "Must provide metrics");

		super.registerAll(metrics);
	}

	@Override
	public SortedSet<String> getNames() {
		// Returns a sorted, merged snapshot; a name present in both layers appears once.
		return ImmutableSortedSet.<String> naturalOrder().addAll(longLivingRegistry.getNames())
				.addAll(super.getNames()).build();
	}

	@Override
	public Counter counter(@Nullable String name) {
		// Get-or-create: an existing long-living counter is returned; otherwise super.counter
		// returns or creates the counter in own storage. The same pattern holds for histogram,
		// meter and timer.
		return getMetric(name, longLivingRegistry::counter, n -> super.counter(n));
	}

	@Override
	public Histogram histogram(@Nullable String name) {
		return getMetric(name, longLivingRegistry::histogram, n -> super.histogram(n));
	}

	@Override
	public Meter meter(@Nullable String name) {
		return getMetric(name, longLivingRegistry::meter, n -> super.meter(n));
	}

	@Override
	public Timer timer(@Nullable String name) {
		return getMetric(name, longLivingRegistry::timer, n -> super.timer(n));
	}

	@Override
	public Map<String, Metric> getMetrics() {
		// Returns a snapshot of long-living entries followed by own entries; later registrations
		// are not reflected in it.
		return ImmutableMap.<String, Metric> builder().putAll(longLivingRegistry.getMetrics())
				.putAll(super.getMetrics()).build();
	}

	/**
	 * The typed views below all delegate to the private getMetrics with the wanted metric class,
	 * so they cover both layers.
	 */
	public SortedMap<String, Gauge> getGauges(@Nullable MetricFilter filter) {
		return getMetrics(Gauge.class, filter);
	}

	public SortedMap<String, Counter> getCounters(@Nullable MetricFilter filter) {
		return getMetrics(Counter.class, filter);
	}

	public SortedMap<String, Histogram> getHistograms(@Nullable MetricFilter filter) {
		return getMetrics(Histogram.class, filter);
	}

	public SortedMap<String, Meter> getMeters(@Nullable MetricFilter filter) {
		return getMetrics(Meter.class, filter);
	}

	public SortedMap<String, Timer> getTimers(@Nullable MetricFilter filter) {
		return getMetrics(Timer.class, filter);
	}

	@Override
	public boolean remove(@Nullable String name) {
		checkNotNull(name, "Must provide a name");

		// Removes from one layer only: own storage first, and the long-living registry only if own
		// storage had no such name.
		return super.remove(name) || longLivingRegistry.remove(name);
	}

	@Override
	public void removeMatching(@Nullable MetricFilter filter) {
		checkNotNull(filter, "Must provide a filter");

		// Unlike remove, this applies the filter to both layers.
		super.removeMatching(filter);
		longLivingRegistry.removeMatching(filter);
	}

	private <T extends Metric> SortedMap<String, T> getMetrics(Class<T> klass, @Nullable MetricFilter filter) {
		// A null filter is rejected, so callers wanting everything must pass a match-all filter
		// such as MetricFilter.ALL.
		checkNotNull(filter, "Must provide a filter");

		// Filters by type before the caller's filter, then sorts by name. For example, with
		// Counter.class a timer named "t" is dropped before the filter sees it.
		return this.getMetrics().entrySet().stream()
				.filter(e -> klass.isInstance(e.getValue()))
				.filter(e -> filter.matches(e.getKey(), e.getValue()))
				.map(e -> (Map.Entry<String, T>) e)
				.collect(ImmutableSortedMap.toImmutableSortedMap(
						Comparator.naturalOrder(),
						e -> e.getKey(),
						e -> e.getValue()));
	}

	private <T extends Metric> T getMetric(@Nullable String name,
			Function<String, T> delegateGetter,
			Function<String, T> superGetter) {
		checkNotNull(name, "Must provide a name");

		// The long-living registry takes precedence, so a name held there never reaches
		// superGetter.
		if (longLivingRegistry.getNames().contains(name)) {
			return delegateGetter.apply(name);
		}

		return superGetter.apply(name);
	}
}
