package com.selvovo.connector.jama.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes one field of a Jama item. multivalue decides whether JamaItem stores the whole list or
 * only the first value.
 */
public class JamaField {
    private String type;
    private List<String> values;
    private String label;
    private boolean multivalue;
    private String name;
    private String itemType;
    private boolean readOnly;
    private String originalName;

    @Nullable
    public String getType() {
        return type;
    }

    /**
     * Returns a copy of the values of this field. The list is empty when no values are set.
     *
     * @return The values for this field, which is never null.
     */
    @NonNull
    public List<String> getValues() {
        // The copy keeps callers from changing the internal list. ImmutableList.copyOf throws if
        // the list contains a null element.
        return values == null ? ImmutableList.<String> of() : ImmutableList.copyOf(values);
    }

    /**
     * Convenience method for getting the first value in the list of values. Will often be used for convenience for
     * non-multi-value fields.
     *
     * @return The first value of the set of values, or null if none are found.
     */
    @Nullable
    public String getValuesString() {
        // Null covers both an unset list and an empty one. Any values past the first are ignored.
        if (values != null && !values.isEmpty()) {
            return values.get(0);
        }
        return null;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getOriginalName() {
        return originalName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMultiValue() {
        return multivalue;
    }

    /**
     * There is no way to clear this flag. Once set, the field stays multi-valued.
     */
    public void setMultiValue() {
        multivalue = true;
    }

    @Nullable
    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setType(String fieldType) {
        type = fieldType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * The parameter name does not match. The value is stored as originalName.
     */
    public void setOriginalName(String normalizeName) {
        this.originalName = normalizeName;
    }
}
