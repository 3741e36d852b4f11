/*
 * Keeps nested items in a map of dynamic attributes keyed by type id, so one payload can hold an
 * item under any type key.
 */
package com.selvovo.connector.aha.model;

import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.HashMap;
import java.util.Map;

public class AhaItemPayload {
    @DynamicAttributes
    private final Map<String, Object> attributes;

    public AhaItemPayload() {
        this.attributes = new HashMap<>();
    }

    public void setNestedItem(String typeId, AhaItem item) {
        this.attributes.put(typeId, item);
    }

    public AhaItem getAhaItem(String typeId) {
        Object item = this.attributes.get(typeId);
        // Reads expect a raw map under the key and wrap it in a new AhaItem on each call; a
        // missing key yields null.
        return item == null ? null : new AhaItem((Map<String, Object>) item);
    }
}
