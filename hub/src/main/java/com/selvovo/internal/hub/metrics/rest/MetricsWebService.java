/*
 * Serves metrics under /api/metrics. GET /current returns whatever map MetricRegistrySerializer
 * produces. POST /reset first prunes the shared MetricRegistry and then calls
 * MetricsInitialization.tasktopMetricsReset, so any metrics that call registers are not removed by
 * the pruning.
 */
package com.selvovo.internal.hub.metrics.rest;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;
import com.selvovo.hub.metrics.MetricRegistrySerializer;
import com.selvovo.hub.metrics.MetricsInitialization;

import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/** Web Service to query and reset metrics */
@RestController
@RequestMapping(MetricsWebService.BASE_PATH)
public class MetricsWebService {
    static final String BASE_PATH = "/api/metrics";

    private final MetricRegistry metricRegistry;
    private final MetricRegistrySerializer metricSerializer;
    private final MetricsInitialization metricsInitialization;

    /**
     * Despite its name, this returns the serialized metrics, not any reporting configuration.
     */
    @GetMapping("/current")
    public Map<String, Object> retrieveCurrentConfiguration() {
        return metricSerializer.serialize();
    }

    @PostMapping("/reset")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void reset() {
        // Removes every metric whose name starts with "com.selvovo", unless it is a Gauge. For
        // example, a timer named "com.selvovo.x" is dropped, while a gauge with that prefix, or a
        // timer named "org.y", stays.
        metricRegistry.removeMatching((name, metric) -> name.startsWith("com.selvovo")
                && !(metric instanceof Gauge<?>));

        metricsInitialization.tasktopMetricsReset();
    }

    MetricsWebService(MetricRegistry metricRegistry, MetricRegistrySerializer metricSerializer,
            MetricsInitialization metricsInitialization) {
        this.metricRegistry = metricRegistry;
        this.metricsInitialization = metricsInitialization;
        this.metricSerializer = metricSerializer;
    }

}
