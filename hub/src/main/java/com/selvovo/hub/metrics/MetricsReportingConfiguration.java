package com.selvovo.hub.metrics;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Metrics reporting configuration.
 * <p>
 * All time intervals are in seconds.
 * <p>
 * When a time interval is &le; 0 then it is considered disabled.
 *
 */
public class MetricsReportingConfiguration {

    private final long logReportingInterval;
    private final long fileReportingInterval;
    /**
     * Fixed for every instance: file reports always go to the process working directory.
     */
    private static final String FILE_REPORTING_DIRECTORY = ".";

    private final long graphiteReportingInterval;
    @Nullable
    private final String graphiteServerHostname;
    private final int graphiteServerPort;

    /**
     * Independent of the interval fields. JMX is just on or off.
     */
    private final boolean jmxReportingEnabled;

    /**
     * 
     * @param logReportingInterval must be non-negative
     * @param fileReportingInterval must be non-negative
     * @param graphiteReportingInterval must be non-negative
     * @param graphiteServerHostname may be <code>null</code>
     */
    public MetricsReportingConfiguration(long logReportingInterval, long fileReportingInterval,
            long graphiteReportingInterval, @Nullable String graphiteServerHostname, int graphiteServerPort,
            boolean jmxReportingEnabled) {
        // Nothing is range-checked here. The only check is the log interval check in the
        // configuration service's update.
        this.logReportingInterval = logReportingInterval;
        this.fileReportingInterval = fileReportingInterval;
        this.graphiteReportingInterval = graphiteReportingInterval;
        this.graphiteServerHostname = graphiteServerHostname;
        this.graphiteServerPort = graphiteServerPort;
        this.jmxReportingEnabled = jmxReportingEnabled;
    }

    public long getLogReportingInterval() {
        return logReportingInterval;
    }

    public long getFileReportingInterval() {
        return fileReportingInterval;
    }

    /**
     * Always returns ".", which is resolved against the working directory when a File is built
     * from it.
     */
    @Nullable
    public String getCurrentDirectory() {
        return FILE_REPORTING_DIRECTORY;
    }

    public long getGraphiteReportingInterval() {
        return graphiteReportingInterval;
    }

    public int getGraphiteServerPort() {
        return graphiteServerPort;
    }

    @Nullable
    public String getGraphiteServerHostname() {
        return graphiteServerHostname;
    }

    public boolean isJmxReportingEnabled() {
        return jmxReportingEnabled;
    }

}
