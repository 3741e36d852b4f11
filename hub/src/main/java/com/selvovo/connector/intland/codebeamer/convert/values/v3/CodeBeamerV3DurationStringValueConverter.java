/*
 * Converts duration values for CodeBeamer V3 fields. Outgoing, a Duration becomes a single-object
 * field value that holds its millisecond count as a decimal string. Incoming, the string is handed
 * to the shared duration string converter.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.connector.intland.codebeamer.convert.values.CodeBeamerDurationStringConverter;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3DurationStringValueConverter implements
        ToModelValueConverter<Duration, CodeBeamerV3FieldValue>, ToEntityValueConverter<String, Duration> {

    @Override
    @Nullable
    public CodeBeamerV3FieldValue toModelValue(Entity entity, Field<Duration> field, Duration value) {
        // A duration of 1.5 seconds, for example, is sent as the string "1500", not as a number.
        return CodeBeamerV3FieldValueFactory.getFieldValue(field, String.valueOf(value.getAsMilliseconds()));
    }

    @Override
    @Nullable
    public Duration toEntityValue(Entity entity, Field<Duration> field, String value) {
        // A new shared converter is created on each call, and this class keeps no state; parsing
        // and null handling are that converter's.
        return new CodeBeamerDurationStringConverter().toEntityValue(entity, field, value);
    }

}
