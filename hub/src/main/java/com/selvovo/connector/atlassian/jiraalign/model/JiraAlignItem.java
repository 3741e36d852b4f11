/*
 * Holds a Jira Align item as a free-form map of JSON attributes rather than typed fields, filled
 * by @DynamicAttributes or setAttribute. Lookups by key or by schema field match keys
 * case-insensitively and return null when the key is absent. The checked variants turn a missing
 * value into a NullPointerException that names the field. The class also supplies a label for
 * value-with-label references, preferring title, then name, then id.
 */
package com.selvovo.connector.atlassian.jiraalign.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.rest.json.DynamicAttributes;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignItem implements ValueWithLabels.ToValueWithLabel {

    /**
     * Stays null until deserialization or setAttribute fills it. Readers go through getAttributes,
     * which substitutes an empty map.
     */
    @DynamicAttributes
    @Nullable
    private Map<String, Object> attributes;

    public Set<String> getAttributeKeys() {
        if (attributes != null) {
            return attributes.keySet();
        }
        return Collections.emptySet();
    }

    public String getIdChecked() {
        return Preconditions.checkNotNull(getId(), "Field ''id'' was not expected to be null");
    }

    @Nullable
    public String getId() {
        // Because lookup ignores case, a key sent as "ID" or "Id" is found here too.
        return getAttributeAsString("id");
    }

    public String getAttributeAsStringChecked(String key) {
        return Preconditions.checkNotNull(getAttributeAsString(key),
                MessageFormat.format("Field ''{0}'' was not expected to be null", key));
    }

    @Nullable
    public String getAttributeAsString(String key) {
        // Any non-String value under the key makes this cast throw ClassCastException.
        return (String) getAttribute(key);
    }

    public List<String> getAttributeAsList(String key) {
        Object attribute = getAttribute(key);
        // The cast is unchecked and the elements are not verified to be Strings. An absent key
        // gives an empty immutable list.
        return attribute != null ? (List<String>) attribute : ImmutableList.of();
    }

    @Nullable
    public Object getAttribute(Field<?> field) {
        return getAttribute(JiraAlignFieldProperties.getApiName(field));
    }

    @Nullable
    private Object getAttribute(String caseInsensitiveKey) {
        // This is a linear scan of the keys. If two keys differ only in case, such as "Title" and
        // "title", whichever comes first in the map's iteration order wins.
        Optional<String> optionalKey = getAttributes().keySet().stream()
                .filter(k -> k.equalsIgnoreCase(caseInsensitiveKey)).findFirst();
        if (!optionalKey.isPresent()) {
            return null;
        }
        return getAttributes().get(optionalKey.get());
    }

    private Map<String, Object> getAttributes() {
        return MoreObjects.firstNonNull(attributes, ImmutableMap.of());
    }

    public void setAttribute(String key, @Nullable Object value) {
        // The map is created lazily. put keeps the key's exact case, so setting "ID" when "id"
        // exists adds a second entry rather than replacing the first.
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        // The map was just ensured non-null, so this check cannot fail here.
        Preconditions.checkNotNull(attributes).put(key, value);
    }

    @NonNull
    @Override
    public ValueWithLabel toValueWithLabel() {
        // For example, {"id":"7","title":"Epic A"} gives the label "Epic A", {"id":"7","name":"N"}
        // gives "N", and {"id":"7"} gives "7". A missing id always throws.
        String label = getAttributeAsString("title") != null ? getAttributeAsStringChecked("title")
                : getSecondaryLabel();
        return ValueWithLabel.builder().id(getIdChecked()).label(label).create();
    }

    private String getSecondaryLabel() {
        return getAttributeAsString("name") != null ? getAttributeAsString("name") : getIdChecked();
    }
}
