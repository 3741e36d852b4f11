/*
 * Passes the Double held by an Integrity value straight through to a Double entity field. Null
 * stays null, and the string form is never parsed.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueDoubleConverter implements ToEntityValueConverter<IntegrityTypeValue, Double> {

    @Override
    public @Nullable Double toEntityValue(Entity entity, Field<Double> field, IntegrityTypeValue value) {
        return value.getDoubleValue();
    }
}
