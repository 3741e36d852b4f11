/*
 * Copies values from a Salesforce record into a mutable entity, one schema field at a time.
 * convertEntity walks the entity's schema fields, asks getValue for each one, and hands every
 * non-null value to the value conversion, which applies it to that field. getValue serves id,
 * revision or SystemModstamp, type and synthetic location fields from dedicated record accessors.
 * Everything else comes from the attributes map, keyed by field identity. Subclasses override
 * getValue and convertEntity to add their own field rules while reusing this loop.
 */
package com.selvovo.connector.salesforce.convert;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.schema.SalesforceFieldProperties;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converter used to convert objects from {@link SalesforceObject} to entities such as a bug or an attachment.
 * 
 * @see #convert(ToEntityValueConversion, SalesforceObject, MutableEntity)
 * @see SalesforceToModelConverter
 */
public class SalesforceToEntityConverter<T extends MutableEntity> {
    private final ToEntityValueConversion conversion;
    /**
     * Protected so that subclasses can read the record directly and cast it to their own record
     * type.
     */
    protected final SalesforceObject modelObject;
    private final T mutableEntity;
    /**
     * These templates are all filled from the record's own id, whichever entity kind the schema
     * describes.
     */
    private static final Set<FieldTemplate<?>> ID_FIELD_TEMPLATES = ImmutableSet.of(
            SalesforceFieldTemplates.ID,
            PersonFields.ID,
            AttachmentFields.ID,
            CommentFields.ID,
            WebLinkFields.ID
    );

    /**
     * @param conversion
     *            value conversion to be used
     * @param modelObject
     *            object from which values are retrieved
     * @param mutableEntity
     *            mutable entity to which values will be set
     * @return the mutable entity
     */
    public static <T extends MutableEntity> T convert(ToEntityValueConversion conversion, SalesforceObject modelObject,
            T mutableEntity) {
        return new SalesforceToEntityConverter<T>(conversion, modelObject, mutableEntity).convertEntity();
    }

    protected SalesforceToEntityConverter(ToEntityValueConversion conversion, SalesforceObject object,
            T mutableEntity) {
        this.conversion = conversion;
        modelObject = object;
        this.mutableEntity = mutableEntity;
    }

    protected T convertEntity() {
        // Fields are visited in the order the schema returns them, and each value is applied as
        // soon as it is found.
        for (Field<?> field : mutableEntity.getSchema().getFields()) {
            applyFieldConversion(field, getValue(field));
        }
        return mutableEntity;
    }

    protected @Nullable Object getValue(Field<?> field) {
        // The checks run in order, so an id template wins even when the field's identity is
        // SystemModstamp.
        if (ID_FIELD_TEMPLATES.contains(field.getFieldTemplate())) {
            return modelObject.getId();
        } else if (isFieldUsingSystemModstamp(field)) {
            return modelObject.getSystemModstamp();
        } else if (ArtifactFields.TYPE.equals(field.getFieldTemplate())) {
            return modelObject.getType();
        } else if (ArtifactFields.LOCATION.equals(field.getFieldTemplate()) && field
                .hasProperty(SalesforceFieldProperties.IS_SYNTHETIC)) {
            // The whole record, not one attribute, is handed to the conversion for a synthetic
            // location field. A location field without IS_SYNTHETIC falls through to the attribute
            // lookup.
            return modelObject;
        }
        return modelObject.getAttributes().get(field.getIdentity());
    }

    private boolean isFieldUsingSystemModstamp(Field<?> field) {
        // A field qualifies either through the revision template or, under any template, through
        // the identity SystemModstamp.
        return ArtifactFields.REVISION.equals(field.getFieldTemplate()) || "SystemModstamp"
                .equals(field.getIdentity());
    }

    private void applyFieldConversion(Field<?> field, @Nullable Object value) {
        // A null value, such as an attribute the record does not contain, skips conversion, so
        // that field is not set here.
        if (value != null) {
            conversion.convert(value).applyTo(field);
        }
    }
}
