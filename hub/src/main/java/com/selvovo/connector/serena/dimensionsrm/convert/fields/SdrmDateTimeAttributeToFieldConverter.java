/*
 * Builds date-time fields for DATE attributes whose template is accepted as a date-time template.
 * Each field is limited to second precision, editable attributes get bounds, the source format is
 * kept as a property, and the shared special-case mappings apply.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.serena.dimensionsrm.SdrmConstants;
import com.selvovo.connector.serena.dimensionsrm.convert.values.SdrmStringDateConverter;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmDateTimeAttributeToFieldConverter extends
        SdrmAbstractDateTimeAttributeToFieldConverter<DateTimeFieldBuilder> {
    public SdrmDateTimeAttributeToFieldConverter(TimeZone timeZone) {
        super(timeZone);
    }

    @Override
    public DateTimeFieldBuilder createBaseFieldBuilder(AttributeDef attr) {
        DateTimeFieldBuilder fieldBuilder = Fields.newDateTimeField();

        // Second precision applies to every date-time field, editable or not.
        fieldBuilder.constrainPrecision(TimeUnit.SECONDS);

        if (attr.isEditable()) {
            // min max values are not needed for read-only dates

            fieldBuilder.minValue(getMinValue(attr));
            fieldBuilder.maxValue(getMaxValue(attr));
        }

        fieldBuilder.property(SdrmConstants.PROPERTY_SERENA_DATE_FORMAT, attr.getFormat().getTemplate());

        mapSpecialCases(attr, fieldBuilder);

        return fieldBuilder;
    }

    @Override
    protected boolean canConvertDateTemplate(@Nullable String dateFormatTemplate) {
        // This converter uses the date-time check, while the date converter uses the date check on
        // the same template, so which one accepts a given template decides the field type.
        return new SdrmStringDateConverter().canConvertDateTimeTemplate(dateFormatTemplate);
    }
}
