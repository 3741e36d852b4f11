/*
 * Describes one field from a schema response, either a plain property or a relationship, with
 * serialized names mapping the JSON keys onto these fields. Nested references such as source_id,
 * related_id and relationship_id arrive as string maps, and only their name entry is read. Flags
 * arrive as strings, so required and read-only are true only for the exact value "1". The Checked
 * getters turn a missing value into a NullPointerException or into a ConnectorException that names
 * the field.
 */
package com.selvovo.connector.aras.innovator.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorField {
    private static final String NAME = "name";

    @Nullable
    private String name;

    @SerializedName("is_required")
    @Nullable
    private String isRequired;

    @Nullable
    private String readonly;

    @SerializedName("data_type")
    @Nullable
    private String dataType;

    @Nullable
    private String id;

    @Nullable
    private String label;

    @Nullable
    private Integer prec;

    @Nullable
    private Integer scale;

    @SerializedName("stored_length")
    @Nullable
    private Integer storedLength;

    @SerializedName("source_id")
    @Nullable
    private Map<String, String> itemType;

    @Nullable
    private String pattern;

    @SerializedName("data_source@aras.keyed_name")
    @Nullable
    private String dataSource;

    @SerializedName("related_id")
    @Nullable
    private Map<String, String> relatedId;

    @SerializedName("relationship_id")
    @Nullable
    private Map<String, String> relationshipId;

    /**
     * A field counts as a relationship as soon as related_id is present. In that case a blank
     * label falls back to the relationship name; otherwise it falls back to the field name.
     */
    public String getLabelChecked() {
        return relatedId != null ? getRelationshipLabelChecked() : getPropertyLabelChecked();
    }

    private String getPropertyLabelChecked() {
        return !Strings.isNullOrEmpty(label) ? checkNotNull(label) : getNameChecked();
    }

    private String getRelationshipLabelChecked() {
        return !Strings.isNullOrEmpty(label) ? checkNotNull(label) : getRelationshipIdChecked();
    }

    public String getNameChecked() {
        return checkNotNull(getName());
    }

    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Any value other than "1", including null or "0", yields false, so the result is never null.
     */
    public Boolean isRequired() {
        return "1".equals(isRequired);
    }

    public Boolean isReadOnly() {
        return "1".equals(readonly);
    }

    @Nullable
    public String getDataType() {
        return dataType;
    }

    /**
     * The comparison starts from the argument, so a null dataType gives false instead of failing;
     * the type argument itself must be non-null.
     */
    public Boolean isDataType(final String type) {
        return type.equals(dataType);
    }

    public String getIdChecked() {
        return checkNotNull(id);
    }

    @Nullable
    public Integer getLength() {
        return storedLength;
    }

    @Nullable
    public String getItemType() {
        // Returns null when the map is absent or has no name key; the checkNotNull only satisfies
        // the package's null analysis.
        return itemType != null && itemType.containsKey(NAME) ? checkNotNull(itemType).get(NAME) : null;
    }

    /**
     * Both getItemType calls read the same map, so the second call returns what the first one
     * checked. A missing name becomes a ConnectorException whose message includes the field name,
     * which may print as null.
     */
    public String getItemTypeChecked() {
        if (getItemType() != null) {
            return checkNotNull(getItemType());
        } else {
            throw new ConnectorException(
                    MessageFormat.format("Source id for field {0} does not have a valid itemtype name", name));
        }
    }

    @Nullable
    public String getPattern() {
        return pattern;
    }

    @Nullable
    public String getDataSource() {
        return dataSource;
    }

    public String getDataSourceChecked() {
        return checkNotNull(dataSource);
    }

    public boolean isListType() {
        return ("list".equals(dataType) || "filter list".equals(dataType));
    }

    public boolean isMultiListType() {
        return "mv_list".equals(dataType);
    }

    /**
     * Only list and filter list fields that have a pattern count as dependent; mv_list is excluded
     * even when it has a pattern.
     */
    public boolean hasDependency() {
        return isListType() && getPattern() != null;
    }

    public boolean isFilterList() {
        return "filter list".equals(dataType);
    }

    @Nullable
    public Integer getPrecision() {
        return prec;
    }

    @Nullable
    public Integer getScale() {
        return scale;
    }

    @Nullable
    public String getTargetType() {
        return relatedId != null && relatedId.containsKey(NAME) ? checkNotNull(relatedId).get(NAME) : null;
    }

    public String getTargetTypeChecked() {
        if (getTargetType() != null) {
            return checkNotNull(getTargetType());
        } else {
            throw new ConnectorException(
                    MessageFormat.format("Related id for field {0} does not have a valid itemtype name", name));
        }
    }

    /**
     * Used by the relationship label fallback, so a relationship field with neither a label nor a
     * relationship name throws here.
     */
    public String getRelationshipIdChecked() {
        if (getRelationshipId() != null) {
            return checkNotNull(getRelationshipId());
        } else {
            throw new ConnectorException(
                    MessageFormat.format("Relationship for field {0} does not have a valid relationship name", name));
        }
    }

    @Nullable
    public String getRelationshipId() {
        return relationshipId != null && relationshipId.containsKey(NAME) ? checkNotNull(relationshipId).get(NAME)
                : null;
    }
}
