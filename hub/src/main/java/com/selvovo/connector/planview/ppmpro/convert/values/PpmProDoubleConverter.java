/*
 * Parses a PPM Pro numeric string into a Double, giving null for empty or non-numeric input.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import org.eclipse.jdt.annotation.Nullable;

public class PpmProDoubleConverter implements ToEntityValueConverter<String, Double> {

    @Nullable
    public Double toEntityValue(Entity entity, Field<Double> field, String value) {
        if (Strings.isNullOrEmpty(value)) {
            return null;
        }
        // Uses the default locale and reads the longest numeric prefix: "12.5abc" gives 12.5,
        // "abc" gives null.
        Number result = new DecimalFormat().parse(value, new ParsePosition(0));
        if (result == null) {
            return null;
        }
        return result.doubleValue();
    }

}
