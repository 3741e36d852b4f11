/*
 * Widens the Integer held by an Integrity value to a Long for the entity field. When there is no
 * integer it returns null instead of unboxing.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueLongConverter implements ToEntityValueConverter<IntegrityTypeValue, Long> {

    @Override
    public @Nullable Long toEntityValue(Entity entity, Field<Long> field, IntegrityTypeValue value) {
        Integer integerValue = value.getIntValue();
        if (integerValue == null) {
            return null;
        }

        return integerValue.longValue();
    }
}
