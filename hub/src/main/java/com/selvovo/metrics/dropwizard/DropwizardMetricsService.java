/*
 * Serves metrics from a Dropwizard MetricRegistry under a dot-joined name built from encoded
 * segments, wrapping each registry metric in an internal adapter. When any flag is TRANSIENT, the
 * call goes instead to a no-op service and nothing reaches the registry. Gauges are registered
 * rather than fetched, and are either read on every poll or cached for a time-to-live.
 */
package com.selvovo.metrics.dropwizard;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.selvovo.metrics.Counter;
import com.selvovo.metrics.Gauge;
import com.selvovo.metrics.Histogram;
import com.selvovo.metrics.Meter;
import com.selvovo.metrics.MetricsFlag;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;
import com.selvovo.metrics.noop.NoOpMetricsService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * A MetricsService implementation backed by a Dropwizard MetricRegistry.
 * 
 * 
 * 
 */
public class DropwizardMetricsService implements MetricsService {

    private final MetricRegistry metricRegistry;

    /**
     * Handles every TRANSIENT-flagged request, so trace metrics still return a usable object that
     * the registry never sees.
     */
    private final NoOpMetricsService noOpMetricsService = new NoOpMetricsService();

    private static final char ENCODED_NAME_REPLACEMENT_CHARACTER = '-';
    /**
     * The dash is included so an existing dash merges with neighbouring special characters into
     * one run; the dot is included so a segment cannot add a level to the joined name.
     */
    private static final CharMatcher NAME_SPECIAL_CHAR_MATCHER = CharMatcher.anyOf(":./\\?" + ENCODED_NAME_REPLACEMENT_CHARACTER);

    @Inject
    public DropwizardMetricsService(MetricRegistry metricRegistry) {
        this.metricRegistry = checkNotNull(metricRegistry, "Must provide a metricRegistry");
    }

    @Override
    public Timer timer(MetricsName name, MetricsFlag... flags) {
        // The name is encoded before the flag check, so a null name fails even for a transient
        // metric.
        String encodedName = encodeMetricsName(name);
        // If this is a trace metric ignore
        if (isTraceMetric(flags)) {
            return noOpMetricsService.timer(name, flags);
        }
        // MetricRegistry.timer returns the timer already held under this name or creates one, so
        // wrappers made with the same name share recorded data.
        return new DropwizardTimer(metricRegistry.timer(encodedName));
    }

    @Override
    public Counter counter(MetricsName name, MetricsFlag... flags) {
        String encodedName = encodeMetricsName(name);
        // If this is a trace metric ignore
        if (isTraceMetric(flags)) {
            return noOpMetricsService.counter(name, flags);
        }

        return new DropwizardCounter(metricRegistry.counter(encodedName));
    }

    @Override
    public Meter meter(MetricsName name, MetricsFlag... flags) {
        String encodedName = encodeMetricsName(name);
        // If this is a trace metric ignore
        if (isTraceMetric(flags)) {
            return noOpMetricsService.meter(name, flags);
        }

        return new DropwizardMeter(metricRegistry.meter(encodedName));
    }

    @Override
    public Histogram histogram(MetricsName name, MetricsFlag... flags) {
        String encodedName = encodeMetricsName(name);
        // If this is a trace metric ignore
        if (isTraceMetric(flags)) {
            return noOpMetricsService.histogram(name, flags);
        }
        return new DropwizardHistogram(metricRegistry.histogram(encodedName));
    }

    @Override
    public <T> void registerGauge(MetricsName name, Gauge<T> gauge, MetricsFlag... flags) {
        String encodedName = encodeMetricsName(name);
        checkNotNull(gauge, "Must provide a gauge");
        // If this is a trace metric ignore
        if (isTraceMetric(flags)) {
            noOpMetricsService.registerGauge(name, gauge, flags);
        } else {
            // Unlike the fetch methods, register throws IllegalArgumentException when a metric
            // already uses this name, so a gauge can be registered only once per name.
            metricRegistry.register(encodedName, new DropwizardGauge<T>(gauge));
        }

    }

    @Override
    public <T> void registerGauge(MetricsName name, Gauge<T> gauge, long ttl, TimeUnit timeUnit, MetricsFlag... flags) {
        String encodedName = encodeMetricsName(name);
        checkNotNull(gauge, "Must provide a gauge");
        // A zero or negative ttl is rejected before the flag check, so even a transient gauge
        // needs a valid ttl.
        checkArgument(ttl > 0, "Must provide a ttl greater than 0, was: %s", ttl);
        checkNotNull(timeUnit, "Must provide a timeUnit");

        // If this is a trace metric ignore
        if (isTraceMetric(flags)) {
            noOpMetricsService.registerGauge(name, gauge, ttl, timeUnit, flags);
        } else {
            metricRegistry.register(encodedName, new DropwizardCachedGauge<T>(gauge, ttl, timeUnit));
        }
    }

    private boolean isTraceMetric(MetricsFlag[] flags) {
        // An empty flag array yields false, so metrics passed without flags are recorded.
        for (MetricsFlag metricsFlag : flags) {
            if (metricsFlag == MetricsFlag.TRANSIENT) {
                return true;
            }
        }
        return false;
    }

    private String encodeMetricsName(MetricsName name) {
        checkNotNull(name, "Must provide a name");
        List<String> encodedSegments = new ArrayList<String>();
        for (String segment : name.getSegments()) {
            encodedSegments.add(encode(segment));
        }
        // Example: segments "http" and "api/v1" become "http.api-v1".
        return Joiner.on(".").join(encodedSegments);
    }

    String encode(String nameSegment) {
        checkNotNull(nameSegment, "Must provide a nameSegment");
        // collapseFrom turns each run of matched characters into a single dash, so "a::b" and
        // "a:-/b" both become "a-b" and segments differing only in these characters share one
        // registry name.
        return NAME_SPECIAL_CHAR_MATCHER.collapseFrom(nameSegment, ENCODED_NAME_REPLACEMENT_CHARACTER);
    }

}
