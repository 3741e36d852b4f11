/*
 * Turns fields whose value type is the XML Schema dateTime type into date-time field builders for
 * the base converter's lookup.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerFieldAttributes;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceElement;

import java.util.concurrent.TimeUnit;

public class ProCloudServerDateTimeFieldConverter extends ProCloudServerFieldConverter {
    private static final String DATE_TYPE = "http://www.w3.org/2001/XMLSchema#dateTime";

    @Override
    protected boolean canConvert(ProCloudServerFieldAttributes field) {
        ProCloudServerResourceElement valueType = field.getValueType();
        // A field with no value type is never accepted.
        if (valueType == null) {
            return false;
        }
        return DATE_TYPE.equals(valueType.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(ProCloudServerFieldAttributes field) {
        // Values are limited to whole seconds. The created-on flag is checked first and maps to
        // the created field; otherwise a last-modified field maps to the modified field, and any
        // other field gets no mapping.
        DateTimeFieldBuilder builder = Fields.newDateTimeField().constrainPrecision(TimeUnit.SECONDS);
        if (field.isCreatedOnField()) {
            builder.mapsTo(ArtifactFields.CREATED);
        } else if (field.isLastModifiedOnField()) {
            builder.mapsTo(ArtifactFields.MODIFIED);
        }
        // The lowest accepted value is the first day of year one.
        builder.minValue(DateFieldBuilder.newIso8601Date("0001-01-01"));
        return builder;
    }

}
