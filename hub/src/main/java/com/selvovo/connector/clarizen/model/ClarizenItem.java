/*
 * Wraps one item as a free-form attribute map filled through the dynamic-attributes binding. Typed
 * getters read the name, the external id and nested reference maps from it, returning null or
 * throwing where a value is missing.
 */
package com.selvovo.connector.clarizen.model;

import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.json.DynamicAttributes;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenItem {

    /**
     * Receives every JSON attribute of the item; setAttribute adds to or overwrites the same map.
     */
    @DynamicAttributes
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public Map<String, Object> getAttributes() {
        // A read-only view, so callers see later setAttribute calls but cannot change the map
        // through it.
        return Collections.unmodifiableMap(attributes);
    }

    @Nullable
    public String getAttributeAsString(String key) {
        Object value = attributes.get(key);
        // Any value type is turned into text with String.valueOf, so a number 12 becomes "12";
        // only a missing key or a stored null gives null.
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Returns the attribute as a map, or null if the attribute is not a map.
     * 
     * @param key
     * @return null if the attribute is not a map and the map otherwise
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public Map<String, String> getAttributeAsMap(String key) {
        Object value = attributes.get(key);
        // The cast is unchecked, so a nested map holding non-string values would only fail when an
        // entry is read as a String.
        return value instanceof Map<?, ?> ? (Map<String, String>) attributes.get(key) : null;
    }

    public boolean hasSummary() {
        Object value = attributes.get("Name");
        // An empty name counts as missing, the same rule getSummaryChecked uses before it throws.
        return value != null && !value.toString().isEmpty();
    }

    public String getSummaryChecked() {
        Object value = attributes.get("Name");
        if (value == null || value.toString().isEmpty()) {
            throw new ConnectorException(MessageFormat.format("Name attribute missing on item with id {0}", getExternalId()));
        }
        return String.valueOf(value);
    }

    @Nullable
    public String getExternalId() {
        // A missing id becomes the empty string before it is handed to the utility, which
        // therefore never receives null.
        String typeAndId = Strings.nullToEmpty(getAttributeAsString("id"));
        return ClarizenTypeIdUtility.getExternalId(typeAndId);
    }

    @Nullable
    public String getIdFromMapAttribute(String key) {
        // A value that is not a map, such as a plain string reference, yields null instead of a
        // ClassCastException.
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) (attributes.get(key) instanceof Map<?, ?> ? attributes.get(key)
                : null);
        return map != null ? map.get("id") : null;
    }

    public boolean isEmpty() {
        return attributes.isEmpty();
    }

}
