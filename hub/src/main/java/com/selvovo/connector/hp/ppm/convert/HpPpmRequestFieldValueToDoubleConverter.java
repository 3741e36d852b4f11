/*
 * Turns a request field's text into a Double. It strips the characters that the formatter treats
 * as non-numeric and parses what remains. Null text, nothing left after stripping, or an
 * unparseable remainder all give null.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.primitives.Doubles;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.hp.ppm.model.rest.RequestFieldValue;

import org.eclipse.jdt.annotation.Nullable;

class HpPpmRequestFieldValueToDoubleConverter implements ToEntityValueConverter<RequestFieldValue, Double> {

    @Override
    @Nullable
    public Double toEntityValue(Entity entity, Field<Double> field, RequestFieldValue value) {
        // Only the text may be null here. The field value itself is dereferenced directly, so it
        // must be non-null.
        return requestFieldValueStringToDouble(value.getStringValue());
    }

    @VisibleForTesting
    @Nullable
    static Double requestFieldValueStringToDouble(@Nullable String value) {
        if (value == null) {
            return null;
        }

        String valueOnlyNumerics = HpPpmRequestFieldFormatter.removeNonNumericChars(value);
        // If stripping leaves nothing, as with text that has no digits, the result is null before
        // any parse is tried.
        if (Strings.isNullOrEmpty(valueOnlyNumerics)) {
            return null;
        }

        // If the remaining text is not a valid double, tryParse yields null instead of throwing.
        return Doubles.tryParse(valueOnlyNumerics);
    }

}
