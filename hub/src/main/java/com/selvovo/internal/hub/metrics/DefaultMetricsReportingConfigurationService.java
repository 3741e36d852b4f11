/*
 * Holds the active reporting configuration in an AtomicReference, seeded from JVM system
 * properties named with the "Metrics." prefix. Built-in constants are used when a property is
 * missing. retrieve returns the held value, while retrieveDefault re-reads the system properties
 * on every call, so the two can differ. update validates, stores and then notifies the injected
 * listener, in that order.
 */
package com.selvovo.internal.hub.metrics;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.metrics.MetricsReportingConfiguration;
import com.selvovo.hub.metrics.MetricsReportingConfigurationService;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link MetricsReportingConfigurationService}
 * <p>
 * This implementation takes SYSTEM PROPERTIES as "defaults" and keeps changes to the configuration in memory only
 * (losing them between restarts).
 * <p>
 * Only the log reporting interval is validated.
 *
 */
@Component
public class DefaultMetricsReportingConfigurationService implements MetricsReportingConfigurationService {

    private static final String SYSTEM_PROPERTY_PREFIX = "Metrics.";

    /**
     * System property names read by the default methods below; for example,
     * -DMetrics.logReportingInterval=300 sets the log interval to 300 seconds.
     */
    static final String SYSTEM_PROPERTY_LOG_REPORTING_INTERVAL = SYSTEM_PROPERTY_PREFIX + "logReportingInterval";
    static final String SYSTEM_PROPERTY_FILE_REPORTING_INTERVAL = SYSTEM_PROPERTY_PREFIX + "fileReportingInterval";
    static final String SYSTEM_PROPERTY_GRAPHITE_REPORTING_INTERVAL = SYSTEM_PROPERTY_PREFIX
            + "graphiteReportingInterval";
    static final String SYSTEM_PROPERTY_GRAPHITE_SERVER_HOSTNAME = SYSTEM_PROPERTY_PREFIX + "graphiteServerHostname";
    static final String SYSTEM_PROPERTY_GRAPHITE_SERVER_PORT = SYSTEM_PROPERTY_PREFIX + "graphiteServerPort";
    static final String SYSTEM_PROPERTY_JMX_REPORTING_ENABLED = SYSTEM_PROPERTY_PREFIX + "jmxReportingEnabled";

    /**
     * Zero counts as disabled, so file and Graphite reporting stay off unless their property is
     * set.
     */
    static final long DEFAULT_FILE_REPORTING_INTERVAL = 0;

    static final long DEFAULT_GRAPHITE_REPORTING_INTERVAL = 0;

    /**
     * 3600 seconds, so log reporting is on by default, once an hour.
     */
    static final long DEFAULT_LOG_REPORTING_INTERVAL = TimeUnit.HOURS.toSeconds(1);

    static final String DEFAULT_GRAPHITE_SERVER_HOSTNAME = "localhost";

    static final int DEFAULT_GRAPHITE_SERVER_PORT = 2003;

    static long defaultLogReportingInterval() {
        // Long.getLong also falls back to the default when the property does not parse as a long,
        // such as "1h".
        return Long.getLong(SYSTEM_PROPERTY_LOG_REPORTING_INTERVAL, DEFAULT_LOG_REPORTING_INTERVAL);
    }

    static int defaultGraphiteServerPort() {
        // Like Long.getLong, falls back to the default port when the value is missing or not an
        // integer.
        return Integer.getInteger(SYSTEM_PROPERTY_GRAPHITE_SERVER_PORT, DEFAULT_GRAPHITE_SERVER_PORT);
    }

    static String defaultGraphiteServerHostname() {
        String hostname = System.getProperty(SYSTEM_PROPERTY_GRAPHITE_SERVER_HOSTNAME, DEFAULT_GRAPHITE_SERVER_HOSTNAME);
        // getProperty returns the default only when the property is absent, so this check also
        // maps an empty value to localhost.
        return Strings.isNullOrEmpty(hostname) ? DEFAULT_GRAPHITE_SERVER_HOSTNAME : hostname;
    }

    static long defaultGraphiteReportingInterval() {
        return Long.getLong(SYSTEM_PROPERTY_GRAPHITE_REPORTING_INTERVAL, DEFAULT_GRAPHITE_REPORTING_INTERVAL);
    }

    static long defaultFileReportingInterval() {
        return Long.getLong(SYSTEM_PROPERTY_FILE_REPORTING_INTERVAL, DEFAULT_FILE_REPORTING_INTERVAL);
    }

    static boolean defaultIsJmxReportingEnabled() {
        // True only when the property equals "true", ignoring case; a missing or any other value
        // gives false.
        return Boolean.getBoolean(SYSTEM_PROPERTY_JMX_REPORTING_ENABLED);
    }

    /**
     * Field initializers run before the constructor body, so the system properties are read once
     * when the bean is built. Later property changes reach only retrieveDefault.
     */
    private final AtomicReference<MetricsReportingConfiguration> configuration = new AtomicReference<MetricsReportingConfiguration>(
            createDefault());
    private final MetricsReportingConfigurationChangeListener changeListener;

    @Inject
    DefaultMetricsReportingConfigurationService(MetricsReportingConfigurationChangeListener changeListener) {
        // Fails at construction if no listener is given, since every successful update calls it.
        this.changeListener = Preconditions.checkNotNull(changeListener);
    }

    @Override
    public MetricsReportingConfiguration retrieve() {
        return configuration.get();
    }

    @Override
    public MetricsReportingConfiguration retrieveDefault() {
        return createDefault();
    }

    private MetricsReportingConfiguration createDefault() {
        return new MetricsReportingConfiguration(defaultLogReportingInterval(), defaultFileReportingInterval(),
                defaultGraphiteReportingInterval(), defaultGraphiteServerHostname(), defaultGraphiteServerPort(),
                defaultIsJmxReportingEnabled());
    }

    @Override
    public void update(MetricsReportingConfiguration configuration) throws ValidationException {
        Preconditions.checkNotNull(configuration, "Must provide a configuration");
        validate(configuration);
        // Stored before the listener runs, so a listener that calls retrieve sees the new
        // configuration. A failed validation leaves the old value in place and the listener
        // uncalled.
        this.configuration.set(configuration);
        changeListener.metricsReportingConfigurationChanged(configuration);
    }

    private void validate(MetricsReportingConfiguration configuration) {
        ValidationStatus validationStatus = new ValidationStatus();
        // Only 1 to 9 is rejected: 0 or a negative value means disabled and passes, 5 fails and 10
        // passes. No other field is checked.
        if (configuration.getLogReportingInterval() > 0 && configuration.getLogReportingInterval() < 10) {
            validationStatus.addError("logReportingInterval must be at least 10 seconds when specified.");
        }
        if (validationStatus.isError()) {
            // validate declares no throws clause, so ValidationException must be unchecked; update
            // names it in its signature for callers.
            throw new ValidationException(validationStatus);
        }
    }
}
