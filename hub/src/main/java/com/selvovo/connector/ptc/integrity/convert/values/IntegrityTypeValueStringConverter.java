/*
 * Passes the string of an Integrity value to a string entity field. The formatted-id field is the
 * exception: it is filled from the value's integer.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueStringConverter implements ToEntityValueConverter<IntegrityTypeValue, String> {

    @Override
    public @Nullable String toEntityValue(Entity entity, Field<String> field, IntegrityTypeValue value) {
        // For example, an integer 42 becomes "42". The value's string form is ignored for this
        // field.
        if (ArtifactFields.FORMATTED_ID.equals(field.getFieldTemplate())) {
            return String.valueOf(value.getIntValue());
        }
        return value.getStringValue();
    }
}
