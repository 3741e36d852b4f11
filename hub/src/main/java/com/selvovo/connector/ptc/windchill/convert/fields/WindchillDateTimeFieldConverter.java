/*
 * Maps attributes with syntax "timestamp" to date-time fields. Their lower bound is parsed once
 * from a literal in the shared DATE_TIME_FORMAT pattern. The base class then adds the read-only,
 * required and mapping rules.
 */
package com.selvovo.connector.ptc.windchill.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFieldDescription;

import java.util.Date;

public class WindchillDateTimeFieldConverter extends WindchillFieldConverter {

    public static final String DATE_TIME_TYPE = "timestamp";
    /**
     * The literal follows DATE_TIME_FORMAT: dashes, a time and a zone name.
     */
    private static final Date MIN_DATE_TIME = Dates.newDatesBuilder().withFormatPattern(DATE_TIME_FORMAT).create()
            .parse("0001-01-01 00:00:00 UTC");

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(WindchillFieldDescription field, ValueWithLabel type) {
        // The raw cast widens the builder returned by minValue to the FieldBuilder<?, ?> return
        // type.
        return (FieldBuilder) Fields.newDateTimeField().minValue(MIN_DATE_TIME);
    }

    @Override
    protected boolean canConvert(WindchillFieldDescription field) {
        // Like the other converters, a null syntax does not match.
        return DATE_TIME_TYPE.equals(field.getSyntax());
    }
}
