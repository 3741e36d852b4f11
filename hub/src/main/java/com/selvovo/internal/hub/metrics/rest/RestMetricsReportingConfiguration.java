/*
 * A mutable holder for the metrics reporting settings exchanged over REST: three reporting
 * intervals, a Graphite server host and port, and a JMX flag. The no-argument constructor and the
 * setters let a request body be bound property by property. The converter builds instances with
 * the all-arguments constructor. A property missing from a bound body keeps its Java default: 0,
 * false or null.
 */
package com.selvovo.internal.hub.metrics.rest;

import org.eclipse.jdt.annotation.Nullable;

public class RestMetricsReportingConfiguration {

    private long logReportingInterval;
    private long fileReportingInterval;
    private long graphiteReportingInterval;
    @Nullable
    private String graphiteServerHostname;
    private int graphiteServerPort;
    private boolean jmxReportingEnabled;

    public RestMetricsReportingConfiguration() {
    }

    /**
     * The converter relies on this parameter order, and the three leading longs are easy to swap
     * unnoticed.
     */
    public RestMetricsReportingConfiguration(long logReportingInterval, long fileReportingInterval,
            long graphiteReportingInterval, @Nullable String graphiteServerHostname, int graphiteServerPort,
            boolean jmxReportingEnabled) {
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

    public void setLogReportingInterval(long logReportingInterval) {
        this.logReportingInterval = logReportingInterval;
    }

    public long getFileReportingInterval() {
        return fileReportingInterval;
    }

    public void setFileReportingInterval(long fileReportingInterval) {
        this.fileReportingInterval = fileReportingInterval;
    }

    public long getGraphiteReportingInterval() {
        return graphiteReportingInterval;
    }

    public void setGraphiteReportingInterval(long graphiteReportingInterval) {
        this.graphiteReportingInterval = graphiteReportingInterval;
    }

    @Nullable
    public String getGraphiteServerHostname() {
        return graphiteServerHostname;
    }

    public void setGraphiteServerHostname(String graphiteServerHostname) {
        this.graphiteServerHostname = graphiteServerHostname;
    }

    public int getGraphiteServerPort() {
        return graphiteServerPort;
    }

    public void setGraphiteServerPort(int graphiteServerPort) {
        this.graphiteServerPort = graphiteServerPort;
    }

    public boolean isJmxReportingEnabled() {
        return jmxReportingEnabled;
    }

    public void setJmxReportingEnabled(boolean jmxReportingEnabled) {
        this.jmxReportingEnabled = jmxReportingEnabled;
    }

}
