/*
 * Builds a snapshot of every metric in the injected registry as a sorted map, and can render that
 * map as JSON with the injected Gson. An info entry holds the duration unit, the two times
 * recorded by MetricsInitialization and the report time. Counters and gauges become plain values,
 * while meters, timers and histograms become ordered maps of their statistics. Snapshot durations
 * are divided down to seconds, and rates are copied straight from the metrics.
 */
package com.selvovo.internal.hub.metrics;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Counting;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metered;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Snapshot;
import com.codahale.metrics.Timer;
import com.google.gson.Gson;
import com.selvovo.hub.metrics.MetricRegistrySerializer;
import com.selvovo.hub.metrics.MetricsInitialization;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

@Component
public class DefaultMetricRegistrySerializer implements MetricRegistrySerializer {
    /**
     * The unit of time to which durations are converted.
     */
    private static final TimeUnit DURATION_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Source of all counters, gauges, meters, timers and histograms, read afresh on each serialize
     * call; nothing is cached between calls.
     */
    private final MetricRegistry metricRegistry;
    private final Gson gson;
    private final MetricsInitialization metricsInitialization;

    @Override
    public String serializeToString() {
        // Builds a fresh map on every call, so the JSON reflects the registry at that moment.
        return gson.toJson(serialize());
    }

    @Override
    public Map<String, Object> serialize() {
        // TreeMap sorts keys alphabetically, so "000info" comes first
        Map<String, Object> metrics = new TreeMap<>();
        addMetricsInfo(metrics);
        // Registry names are unique across metric types, so the five loops never overwrite one
        // another's entries.
        addCounters(metrics);
        addTimers(metrics);
        addMeters(metrics);
        addGauges(metrics);
        addHistograms(metrics);
        return metrics;
    }

    private void addMetricsInfo(Map<String, Object> metrics) {
        // LinkedHashMap keeps these info fields in the order they are put.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("durationDescription",
                MessageFormat.format("Duration time units are in {0}", DURATION_TIME_UNIT));
        info.put("duration", DURATION_TIME_UNIT.name());
        // An absent time is stored as a null value rather than left out of the map.
        info.put("metricsRegistryInitializationTime",
                metricsInitialization.getMetricsRegistryInitialization().map(Instant::toString).orElse(null));
        info.put("tasktopMetricsInitializationTime",
                metricsInitialization.getTasktopMetricsInitialization().map(Instant::toString).orElse(null));
        // Goes through now() so that a subclass in this package can supply a fixed report time.
        info.put("reportGenerationTime", now().toString());
        metrics.put("000info", info);
    }

    /**
     * @return the current time
     */
    Instant now() {
        return Instant.now();
    }

    private void addHistograms(Map<String, Object> metrics) {
        for (Map.Entry<String, Histogram> entry : metricRegistry.getHistograms().entrySet()) {
            Histogram histogram = entry.getValue();
            // A Histogram counts but is not Metered, so putSnapshot adds no rate fields for it.
            putSnapshot(metrics, entry.getKey(), histogram, histogram.getSnapshot());
        }
    }

    private void addGauges(Map<String, Object> metrics) {
        for (Map.Entry<String, Gauge> entry : metricRegistry.getGauges().entrySet()) {
            // The gauge is read during serialize, and its value, of whatever type, goes into the
            // map unchanged.
            metrics.put(entry.getKey(), entry.getValue().getValue());
        }
    }

    private void addMeters(Map<String, Object> metrics) {
        for (Map.Entry<String, Meter> entry : metricRegistry.getMeters().entrySet()) {
            putMeter(metrics, entry.getKey(), entry.getValue());
        }
    }

    private void putMeter(Map<String, Object> metrics, String key, Meter meter) {
        Map<String, Object> values = new LinkedHashMap<>();
        // Meters have no snapshot, so only the count and the four rates are written.
        values.put("count", meter.getCount());
        addRates(meter, values);
        metrics.put(key, values);
    }

    private void addTimers(Map<String, Object> metrics) {
        for (Map.Entry<String, Timer> entry : metricRegistry.getTimers().entrySet()) {
            Timer timer = entry.getValue();
            // Timer is both Counting and Metered, so its entry gets the count, the snapshot
            // statistics and the rates.
            putSnapshot(metrics, entry.getKey(), timer, timer.getSnapshot());
        }
    }

    /**
     * Writes the count, then min, max, mean, median, standard deviation and five percentiles, each
     * passed through convertDuration, then the rates when the metric is Metered. LinkedHashMap
     * keeps this order in the output.
     */
    private void putSnapshot(Map<String, Object> metrics, String key, Counting counting, Snapshot snapshot) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("count", counting.getCount());
        values.put("min", convertDuration(snapshot.getMin()));
        values.put("max", convertDuration(snapshot.getMax()));
        values.put("mean", convertDuration(snapshot.getMean()));
        values.put("median", convertDuration(snapshot.getMedian()));
        values.put("stdDev", convertDuration(snapshot.getStdDev()));
        values.put("m75", convertDuration(snapshot.get75thPercentile()));
        values.put("m95", convertDuration(snapshot.get95thPercentile()));
        values.put("m98", convertDuration(snapshot.get98thPercentile()));
        values.put("m99", convertDuration(snapshot.get99thPercentile()));
        values.put("m999", convertDuration(snapshot.get999thPercentile()));
        if (counting instanceof Metered) {
            addRates((Metered) counting, values);
        }
        metrics.put(key, values);
    }

    private double convertDuration(double nanos) {
        // Divides by the nanoseconds in one unit, which is 1,000,000,000 for SECONDS. A
        // 2,500,000,000 ns max becomes 2.5, and the floating-point division keeps fractions, so
        // 250,000,000 ns gives 0.25.
        return (nanos / DURATION_TIME_UNIT.toNanos(1));
    }

    private void addCounters(Map<String, Object> metrics) {
        for (Map.Entry<String, Counter> entry : metricRegistry.getCounters().entrySet()) {
            // Counters are written as their bare long count, with no nested map.
            metrics.put(entry.getKey(), entry.getValue().getCount());
        }
    }

    /**
     * Shared by meters and timers, so both report the same four rate keys.
     */
    private void addRates(Metered meter, Map<String, Object> values) {
        // All rates are in seconds.
        values.put("meanRate", meter.getMeanRate());
        values.put("oneMinuteRate", meter.getOneMinuteRate());
        values.put("fiveMinuteRate", meter.getFiveMinuteRate());
        values.put("fifteenMinuteRate", meter.getFifteenMinuteRate());
    }

    /**
     * Package-private and the only constructor, so Spring injects the three collaborators through
     * it.
     */
    DefaultMetricRegistrySerializer(MetricRegistry metricRegistry,
            Gson gson,
            MetricsInitialization metricsInitialization) {
        super();
        this.metricRegistry = metricRegistry;
        this.gson = gson;
        this.metricsInitialization = metricsInitialization;
    }

}
