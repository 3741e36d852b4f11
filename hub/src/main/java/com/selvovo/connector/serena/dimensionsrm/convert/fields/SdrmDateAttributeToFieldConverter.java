/*
 * Builds date-only fields for DATE attributes whose format template the value converter accepts as
 * a date template. Editable attributes get bounds, and the source format is kept as a field
 * property.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.serena.dimensionsrm.SdrmConstants;
import com.selvovo.connector.serena.dimensionsrm.convert.values.SdrmStringDateConverter;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;

import java.util.TimeZone;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmDateAttributeToFieldConverter extends
        SdrmAbstractDateTimeAttributeToFieldConverter<DateFieldBuilder> {
    public SdrmDateAttributeToFieldConverter(TimeZone timeZone) {
        super(timeZone);
    }

    @Override
    protected boolean canConvertDateTemplate(@Nullable String dateFormatTemplate) {
        // A new SdrmStringDateConverter is created for each check, and the decision rests only on
        // the template string, null included.
        return new SdrmStringDateConverter().canConvertDateTemplate(dateFormatTemplate);
    }

    @Override
    public DateFieldBuilder createBaseFieldBuilder(AttributeDef attr) {
        DateFieldBuilder fieldBuilder = Fields.newDateField();
        // Bounds are set only for editable attributes, so a read-only date gets neither the parsed
        // bounds nor the default bounds.
        if (attr.isEditable()) {
            fieldBuilder.minValue(getMinValue(attr));
            fieldBuilder.maxValue(getMaxValue(attr));
        }

        fieldBuilder.property(SdrmConstants.PROPERTY_SERENA_DATE_FORMAT, attr.getFormat().getTemplate());
        mapSpecialCases(attr, fieldBuilder);
        return fieldBuilder;
    }
}
