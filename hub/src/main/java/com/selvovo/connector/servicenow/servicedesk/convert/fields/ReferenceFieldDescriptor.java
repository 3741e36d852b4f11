package com.selvovo.connector.servicenow.servicedesk.convert.fields;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskFieldMetadata;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Holds information about a reference field and provides access to this information.<br/>
 * <br/>
 * The typical usage of this class is like this:
 * 
 * <pre>
 * ReferenceFieldDescriptor fieldDescriptor = new ReferenceFieldDescriptor(field);
 * if (fieldDescriptor.isReferenceField()) {
 *    String refTable = fieldDescriptor.getReferenceTable();
 *    // ...
 * }
 * </pre>
 * 
 * An instance of this class is immutable.
 */
public class ReferenceFieldDescriptor {

    /** Character separating the reference field name and the display field name. Must not be part of a field name. */
    private static final char SEPARATOR = ' ';

    /**
     * Presence of this property is what marks a field as a reference field.
     */
    private static final FieldPropertyKey<String> FIELD_PROPERTY_TABLE = FieldPropertyKey
            .stringProperty("field-table-list");

    /**
     * Holds "<field name>" or "<field name> <display field name>", joined by SEPARATOR.
     */
    private static final FieldPropertyKey<String> FIELD_PROPERTY_FIELD_NAME = FieldPropertyKey
            .stringProperty("reference-single-select");

    private final Field<?> field;

    public ReferenceFieldDescriptor(Field<?> field) {
        this.field = field;
    }

    public boolean isReferenceField() {
        return field.hasProperty(FIELD_PROPERTY_TABLE);
    }

    public String getReferenceTable() {
        return field.getPropertyChecked(FIELD_PROPERTY_TABLE);
    }

    public String getReferenceFieldName() {
        String value = field.getPropertyChecked(FIELD_PROPERTY_FIELD_NAME);
        // Returns the part before the first space, or the whole value when there is none.
        return Splitter.on(SEPARATOR).split(value).iterator().next();
    }

    /**
     * Gets the name of the field used for display: the table specific display field if one is configured, otherwise
     * "name".
     */
    public String getDisplayFieldName() {
        return MoreObjects.firstNonNull(getTableSpecificDisplayField(), "name");
    }

    /**
     * Gets a table specific display field name, if specified. <br/>
     * The property value has the form
     * 
     * <pre>
     * &lt;field name&gt; &lt;display field name&gt;
     * </pre>
     * 
     * where the &lt;display field name&gt; part is optional.
     * 
     * @return display field name or <code>null</code> if none is configured
     */
    private @Nullable String getTableSpecificDisplayField() {
        String value = field.getPropertyChecked(FIELD_PROPERTY_FIELD_NAME);
        int separatorIndex = value.indexOf(SEPARATOR);
        // An index of 0 would mean an empty field name, so a leading space yields no display
        // field; "caller_id user_name" gives "user_name".
        return separatorIndex > 0 ? value.substring(separatorIndex + 1) : null;
    }

    /**
     * Both overloads require the metadata's reference table and name to be non-null, else a
     * NullPointerException is thrown.
     */
    public static void setReferenceProperties(FieldBuilder<?, ?> builder, ServiceDeskFieldMetadata metadata) {
        setReferenceProperties(builder, Preconditions.checkNotNull(metadata.getReference()),
                Preconditions.checkNotNull(metadata.getName()), null);
    }

    public static void setReferenceProperties(FieldBuilder<?, ?> builder, ServiceDeskFieldMetadata metadata,
            String alternateDisplayNameField) {
        setReferenceProperties(builder, Preconditions.checkNotNull(metadata.getReference()),
                Preconditions.checkNotNull(metadata.getName()), alternateDisplayNameField);
    }

    private static void setReferenceProperties(FieldBuilder<?, ?> builder, String tableName, String fieldName,
            @Nullable String alternateDisplayNameField) {
        builder.property(FIELD_PROPERTY_TABLE, tableName);
        builder.property(FIELD_PROPERTY_FIELD_NAME, createTableValue(fieldName, alternateDisplayNameField));
    }

    private static String createTableValue(String fieldName, @Nullable String alternateDisplayNameField) {
        // skipNulls drops the absent display field, so "caller_id" is stored without a trailing
        // space.
        return Joiner.on(SEPARATOR).skipNulls().join(fieldName, alternateDisplayNameField);
    }
}
