package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents an artifact of some form that was retrieved from the server. Fields that are not declared here are kept
 * as dynamic attributes; attributes missing there are looked up among the custom fields.
 */
public class QaCompleteRetrieveArtifact extends QaCompleteArtifact {
    private static final String FIELD_NAME_DATE_UPDATED = "DateUpdated";

    @Nullable
    @SerializedName("id")
    private Long id;

    @SerializedName("custom_fields")
    private List<QaCompleteCustomField> customFields;

    @DynamicAttributes
    private final Map<String, Object> dynamicAttributesRetrieved = new HashMap<>();

    /**
     * Dynamic attributes are looked up by canonical key, but custom fields are matched on the raw
     * key against their id. Returns null when neither source holds the key.
     */
    public Object getAttribute(String key) {
        Object obj = this.dynamicAttributesRetrieved.get(canonicalKey(key));

        if (null == obj && null != this.customFields) {
            // The custom field list is null if the response had no custom_fields member, so it is
            // only searched when present.
            QaCompleteCustomField custom = this.customFields.stream().filter((f) -> key.equals(f.getId())).findFirst()
                    .orElse(null);

            return (null != custom) ? custom.getValue() : null;
        }

        return obj;
    }

    @NonNull
    public Long getId() {
        if (null == this.id) {
            throw new ConnectorException("Could not retrieve id as its value is null");
        }

        return Preconditions.checkNotNull(this.id);
    }

    @NonNull
    public String getFormattedId() {
        return getId().toString();
    }

    public String getDateUpdated() {
        // Throws ClassCastException if the stored value is not a String.
        return (String) getAttribute(FIELD_NAME_DATE_UPDATED);
    }
}
