/*
 * Parses a PPM Pro numeric string into a Long, giving null for empty or non-numeric input.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import org.eclipse.jdt.annotation.Nullable;

public class PpmProLongConverter implements ToEntityValueConverter<String, Long> {

    @Nullable
    public Long toEntityValue(Entity entity, Field<Long> field, String value) {
        if (Strings.isNullOrEmpty(value)) {
            return null;
        }
        // Uses the default locale and reads the longest numeric prefix; longValue then truncates,
        // so "3.9" gives 3.
        Number result = new DecimalFormat().parse(value, new ParsePosition(0));
        if (result == null) {
            return null;
        }
        return result.longValue();
    }

}
