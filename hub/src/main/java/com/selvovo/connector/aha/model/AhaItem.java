package com.selvovo.connector.aha.model;

import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A feature, idea or product, held as its loose JSON attributes. Getters return null when the key
 * is absent; the typed getters assume the value has that JSON shape.
 */
public class AhaItem {

    @DynamicAttributes
    private Map<String, Object> attributes;

    public AhaItem() {
        this(new HashMap<>());
    }

    public AhaItem(Map<String, Object> attributes) {
        // The map is kept as given, not copied, so setAttribute writes through to the caller's
        // map.
        this.attributes = attributes;
    }

    /**
     * The id, which the API sends as a string.
     */
    public String getId() {
        Object id = getAttribute("id");
        // String.valueOf turns a numeric id into its text, but would turn null into "null", so an
        // absent id is returned as null instead.
        return id == null ? null : String.valueOf(id);
    }

    public Object getAttribute(String key) {
        return getAttributes().get(key);
    }

    @SuppressWarnings("unchecked")
    public List<Object> getListAttribute(String key) {
        return (List<Object>) getAttribute(key);
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getListOfMapAttributes(String key) {
        // Only the list itself is checked at runtime; an element that is not a map fails later,
        // where the caller reads it as one.
        return (List<Map<String, Object>>) getAttribute(key);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getMapAttribute(String key) {
        return (Map<String, Object>) getAttribute(key);
    }

    public void setAttribute(String key, Object value) {
        getAttributes().put(key, value);
    }

    private Map<String, Object> getAttributes() {
        // Gson may leave the map unset when the object has no attributes.
        if (this.attributes == null) {
            this.attributes = new HashMap<>();
        }
        return this.attributes;
    }
}
