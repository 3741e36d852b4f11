/*
 * Describes one field from QAComplete metadata: its name, caption, required flag, type and, for
 * fixed-choice fields, the allowed values. Gson fills the fields from snake_case JSON members. The
 * name and type are mandatory and throw ConnectorException when absent, while the other values may
 * be null, or empty in the case of the value list.
 */
package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents QAComplete Metadata field information.
 */
public class QaCompleteField {
    @Nullable
    @SerializedName("name")
    private String name;

    @Nullable
    @SerializedName("caption")
    private String caption;

    @Nullable
    @SerializedName("is_required")
    private Boolean isRequired;

    @Nullable
    @SerializedName("field_type")
    private String fieldType;

    @Nullable
    @SerializedName("allowed_values")
    private List<QaCompleteAllowedValue> allowedValues;

    /**
     * This is a boxed Boolean, so null means the metadata did not say, which is distinct from
     * false.
     */
    @Nullable
    public Boolean getIsRequired() {
        return this.isRequired;
    }

    @NonNull
    public String getName() {
        if (null == this.name) {
            throw new ConnectorException("Could not retrieve field name because its value is null");
        }

        return Preconditions.checkNotNull(this.name);
    }

    @Nullable
    public String getCaption() {
        return this.caption;
    }

    @NonNull
    public String getFieldType() {
        if (null == this.fieldType) {
            throw new ConnectorException("Could not retrieve field type because its value is null");
        }

        return Preconditions.checkNotNull(this.fieldType);
    }

    @NonNull
    public List<QaCompleteAllowedValue> getAllowedValues() {
        // An absent allowed_values member reads as an immutable empty list, so a field without a
        // fixed set of choices looks the same as one with zero choices.
        return (null == this.allowedValues) ? Collections.emptyList() : Preconditions.checkNotNull(this.allowedValues);
    }
}
