/*
 * Contract for turning the metric registry into a nested map or its JSON string.
 */
package com.selvovo.hub.metrics;

import java.util.Map;

public interface MetricRegistrySerializer {

    String serializeToString();

    Map<String, Object> serialize();

}
