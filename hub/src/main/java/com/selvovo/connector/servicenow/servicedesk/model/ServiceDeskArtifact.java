/*
 * Record for a generic Service Desk row whose columns are not fixed in advance; they are collected
 * into an ordered attributes map. getAttributes returns a live view in which string values pass
 * through ServiceDeskValueRetriever with a null default and other values come back unchanged.
 * getFieldValue maps a schema field to its value: the SYS_ID template is answered from the
 * record's sys_id, and any other field is looked up by its identity in that view.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Maps;
import com.selvovo.artifacts.rest.json.DynamicAttributes;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskArtifact extends Record {
    /**
     * Only strings go through the retriever; any non-string value, including null, is returned as
     * is.
     */
    private static final Function<Object, Object> DENULLIFY_FUNCTION = new Function<Object, Object>() {

        @Override
        public @Nullable Object apply(@Nullable Object in) {
            if (in instanceof String) {
            	return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(in, null);
            } else {
                return in;
            }
        }
    };

    @DynamicAttributes
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public ServiceDeskArtifact() {
    }

    @VisibleForTesting
    public ServiceDeskArtifact(@NonNull String sysId, @NonNull Map<String, Object> attributes) {
        this.sysId = sysId;
        this.attributes.putAll(attributes);
    }

    public @NonNull Map<String, Object> getAttributes() {
        // A view rather than a copy, so later changes to attributes show through and each read
        // applies the function again.
        return Maps.transformValues(attributes, DENULLIFY_FUNCTION);
    }

    public @Nullable Object getFieldValue(@Nullable Field<?> field) {
        if (field == null) {
            return null;
        }

        FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
        if (fieldTemplate != null && fieldTemplate.equals(ServiceDeskFieldTemplates.SYS_ID)) {
            return getSysId();
        } else {
            return getAttributes().get(field.getIdentity());
        }
    }

    /*
     * Returns the sys_class_name attribute of this artifact, or the given fallback table name when that attribute
     * is absent.
     */
    public @NonNull String getTableClassName(@Nullable String fallbackTableName) {
        Object tableName = attributes.get("sys_class_name");
        // Reads the raw map, so a sys_class_name string is not passed through the retriever as
        // getAttributes values are. A non-string value is turned into text by String.valueOf.
        // firstNonNull throws NullPointerException when both the attribute and the fallback are
        // null.
        return String.valueOf(MoreObjects.firstNonNull(tableName, fallbackTableName));
    }
}
