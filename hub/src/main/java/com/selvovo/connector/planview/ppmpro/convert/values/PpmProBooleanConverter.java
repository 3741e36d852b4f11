/*
 * Turns a PPM Pro boolean string into a Boolean, reading it differently for non-standard fields.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.planview.ppmpro.convert.fields.PpmProFieldConverter;

import org.eclipse.jdt.annotation.Nullable;

public class PpmProBooleanConverter implements ToEntityValueConverter<String, Boolean> {

    private static final String TRUE = "Yes";

    @Nullable
    public Boolean toEntityValue(Entity entity, Field<Boolean> field, String value) {
        // Only an exact "Yes" is true here ("yes" gives false); Boolean.valueOf accepts "true" in
        // any case.
        if (PpmProFieldConverter.isNonStandardField(field)) {
            return TRUE.equals(value);
        } else {
            return Boolean.valueOf(value);
        }
    }
}
