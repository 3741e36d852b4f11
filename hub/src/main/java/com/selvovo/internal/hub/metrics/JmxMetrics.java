/*
 * On initialize, registers a gauge in the injected registry. The gauge reads the
 * TotalPhysicalMemorySize attribute of the platform operating-system MBean each time it is read.
 */
package com.selvovo.internal.hub.metrics;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.jvm.JmxAttributeGauge;
import com.google.common.base.Preconditions;
import com.selvovo.hub.lifecycle.MetricsLifecycle;

import javax.inject.Inject;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.springframework.stereotype.Component;

/**
 * Registers gauges for selected JMX attributes.
 *
 */
@Component
public class JmxMetrics implements MetricsLifecycle {

    private final MetricRegistry metricRegistry;

    @Inject
    JmxMetrics(MetricRegistry metricRegistry) {
        this.metricRegistry = Preconditions.checkNotNull(metricRegistry);
    }

    @Override
    public void initialize() {
        try {
            // Registering a name that already exists makes register throw
            // IllegalArgumentException, so a second initialize on the same registry fails.
            metricRegistry.register(
                    "java.lang.OperatingSystem.TotalPhysicalMemorySize",
                    new JmxAttributeGauge(ObjectName.getInstance("java.lang:type=OperatingSystem"), "TotalPhysicalMemorySize"));
        } catch (MalformedObjectNameException | IllegalArgumentException e) {
            // Wraps both failure kinds in an unchecked exception, so lifecycle callers need no
            // checked handling.
            throw new IllegalStateException("Failed to initialize " + JmxMetrics.class.getSimpleName(), e);
        }
    }
}
