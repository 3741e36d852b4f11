/*
 * Builds a new Salesforce record from entity fields, the reverse of the entity converters. The
 * delta overload passes only the changed fields. Each field that is not synthetic, not read-only
 * and not the comments field is converted to a String and stored in the attributes map under its
 * identity. This class sets nothing on the record other than those attributes.
 */
package com.selvovo.connector.salesforce.convert;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.schema.SalesforceFieldProperties;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * @see ArtifactDelta
 * @see SalesforceToEntityConverter
 * @see #convert(ToModelValueConversion, ArtifactDelta)
 */
public class SalesforceToModelConverter {

    private final Collection<Field<?>> fields;
    private final ToModelValueConversion conversion;
    private final SalesforceObject modelObject;

    /**
     * @param conversion
     *            ToModelValueConversion used to convert field values
     * @param delta
     *            ArtifactDelta
     * @return SalesforceObject
     */
    public static SalesforceObject convert(ToModelValueConversion conversion, ArtifactDelta delta) {
        return convert(conversion, delta.getChangedFields());
    }

    public static SalesforceObject convert(ToModelValueConversion conversion, Collection<Field<?>> fields) {
        return new SalesforceToModelConverter(conversion, fields).convertObject();
    }

    private SalesforceToModelConverter(ToModelValueConversion conversion, Collection<Field<?>> fields) {
        this.conversion = conversion;
        this.fields = fields;
        // Each converter creates a fresh record, so every convert call returns a separate object.
        modelObject = new SalesforceObject();
    }

    private SalesforceObject convertObject() {
        // A HashMap does not keep the order produced by forEachOrdered, and a duplicate identity
        // keeps the last field's value.
        Map<String, Object> attributes = new HashMap<>();
        fields.stream().filter(field -> !isSyntheticField(field))
            .filter(field -> !field.isReadOnly())
            .filter(field -> !isCommentsField(field))
            .forEachOrdered(field -> attributes.put(field.getIdentity(),
                conversion.convertValueOf(field).to(String.class)));
        modelObject.setAttributes(attributes);
        return modelObject;
    }

    private static boolean isSyntheticField(Field<?> field) {
        Boolean isSynthetic = field.getProperty(SalesforceFieldProperties.IS_SYNTHETIC);
        // A missing property counts as not synthetic; only an explicit true excludes the field.
        return isSynthetic == null ? false : isSynthetic;
    }

    private static boolean isCommentsField(Field<?> field) {
        return Objects.equals(ArtifactFields.COMMENTS, field.getFieldTemplate());
    }
}
