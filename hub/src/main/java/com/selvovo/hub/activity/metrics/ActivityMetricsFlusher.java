/*
 * Declares a single flush operation with no arguments or result.
 */
package com.selvovo.hub.activity.metrics;

public interface ActivityMetricsFlusher {

	void flush();
}
