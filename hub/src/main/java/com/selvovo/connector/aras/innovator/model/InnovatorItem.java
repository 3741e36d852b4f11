/*
 * Wraps an item whose JSON properties are collected into one dynamic attribute map, with typed
 * readers that cast values on lookup. Reads see an empty immutable map until setAttribute first
 * creates a mutable one.
 */
package com.selvovo.connector.aras.innovator.model;

import static com.google.common.base.MoreObjects.firstNonNull;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorItem {

    @DynamicAttributes
    @Nullable
    private Map<String, Object> attributes;

    public Map<String, Object> getAttributes() {
        return firstNonNull(attributes, ImmutableMap.of());
    }

    /**
     * The message is built with MessageFormat, so the doubled quotes print as single quotes around
     * the key.
     */
    public String getAttributeAsStringChecked(String key) {
        String errorMessage = MessageFormat.format("Field ''{0}'' was not expected to be null", key);
        return checkNotNull(getAttributeAsString(key), errorMessage);
    }

    @Nullable
    public String getAttributeAsString(String key) {
        if (getAttributes().containsKey(key)) {
            // The cast throws ClassCastException when the stored value is not a string, for
            // example a nested map.
            return (String) getAttributes().get(key);
        }
        return null;
    }

    public Map<String, String> getAttributeAsMapChecked(String key) {
        return checkNotNull((Map<String, String>) getAttributes().get(key));
    }

    @Nullable
    public Map<String, String> getAttributeAsMap(String key) {
        return (Map<String, String>) getAttributes().get(key);
    }

    public String getIdChecked() {
        return checkNotNull(getAttributeAsString("id"), "Field ''id'' was not expected to be null");
    }

    /**
     * Expects config_id to hold a nested map, and returns null if that map has no id entry.
     */
    public String getConfigIdChecked() {
        return getAttributeAsMapChecked("config_id").get("id");
    }

    public void setAttribute(String key, @Nullable Object value) {
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        checkNotNull(attributes).put(key, value);
    }
}
