/*
 * Holds one tracker field definition as Gson reads it from a v3 tracker response, with each JSON
 * key mapped through @SerializedName. The list getters never hand out null: getMemberTypes and
 * getOptions return immutable copies, and getTableColumns returns an empty list when the JSON had
 * no "columns" key. Callers may change two values after parsing: tableId is filled in through
 * setTableId, and valueModel can be replaced through overrideValueModel.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3TrackerField extends CodeBeamerV3Object {

    @SerializedName("hidden")
    private boolean hidden;

    @SerializedName("valueModel")
    private String valueModel;

    @SerializedName("trackerItemField")
    private String trackerItemField;

    @SerializedName("multipleValues")
    private boolean multipleValues;

    @SerializedName("memberTypes")
    @Nullable
    private List<String> memberTypes;

    @SerializedName("referenceType")
    private String referenceType;

    @SerializedName("options")
    @Nullable
    private List<CodeBeamerV3Object> options;

    /**
     * Boxed Doubles stay null when the JSON has no "min" or "max" key, which lets getMin and
     * getMax report a missing bound.
     */
    @SerializedName("min")
    private Double min;

    @SerializedName("max")
    private Double max;

    /**
     * Table columns are nested field definitions of this same type, so a table field carries its
     * column schema recursively.
     */
    @SerializedName("columns")
    @Nullable
    private List<CodeBeamerV3TrackerField> tableColumns;

    @Nullable
    private String tableId;

    public boolean isHidden() {
        return hidden;
    }

    public String getValueModel() {
        return valueModel;
    }

    @Nullable
    public String getTrackerItemField() {
        return trackerItemField;
    }

    public boolean isMultiValued() {
        return multipleValues;
    }

    public List<String> getMemberTypes() {
        // Guava's copyOf gives callers a snapshot that cannot change the parsed list, but it
        // throws NullPointerException if the JSON array held a null element.
        return memberTypes != null ? ImmutableList.copyOf(memberTypes) : ImmutableList.of();
    }

    @Nullable
    public String getReferenceType() {
        return referenceType;
    }

    public List<CodeBeamerV3Object> getOptions() {
        return options != null ? ImmutableList.copyOf(options) : ImmutableList.of();
    }

    @Nullable
    public Double getMin() {
        return min;
    }

    @Nullable
    public Double getMax() {
        return max;
    }

    @Nullable
    public List<CodeBeamerV3TrackerField> getTableColumns() {
        // Despite the @Nullable annotation this never returns null, and unlike the other list
        // getters it returns the stored list itself rather than a copy.
        return Optional.ofNullable(tableColumns).orElse(Collections.emptyList());
    }

    @Nullable
    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    /**
     * Replaces the value read from JSON, so later getValueModel calls return the override.
     */
    public void overrideValueModel(String newValueModel) {
    	this.valueModel = newValueModel;
    }
}
