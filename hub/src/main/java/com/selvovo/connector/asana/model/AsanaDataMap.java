package com.selvovo.connector.asana.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request or response body of the form {"data": {...}} whose inner object is a plain map.
 */
@SuppressWarnings("nullness")
public class AsanaDataMap {

    private Map<String, Object> data;

    public AsanaDataMap() {
        // LinkedHashMap keeps insertion order, so a body built with of and then and serializes its
        // keys in that order.
        this(new LinkedHashMap<>());
    }

    public AsanaDataMap(Map<String, Object> data) {
        this.data = data;
    }

    public static AsanaDataMap of(String key, Object value) {
        return new AsanaDataMap().and(key, value);
    }

    /**
     * Returns this for chaining; a repeated key replaces the earlier value.
     */
    public AsanaDataMap and(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
