/*
 * Sends a Long field value to CodeBeamer V3 as a single-object field value through the shared
 * factory; no conversion back to the entity is provided.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3LongValueConverter implements ToModelValueConverter<Long, CodeBeamerV3FieldValue> {

    @Override
    @Nullable
    public CodeBeamerV3FieldValue toModelValue(Entity entity, Field<Long> field, Long value) {
        // The boxed Long is passed as it is, not turned into a string.
        return CodeBeamerV3FieldValueFactory.getFieldValue(field, value);
    }
}
