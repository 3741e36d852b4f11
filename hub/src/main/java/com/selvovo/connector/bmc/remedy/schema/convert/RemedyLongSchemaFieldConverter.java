/*
 * Builds long schema fields for SOAP elements of type xsd:int and REST fields of type INTEGER.
 * SOAP fields always get the range 0 to Integer.MAX_VALUE. REST fields take their own bounds when
 * those fit the int range, and otherwise fall back to that same default.
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.wsdl.RemedyWsdlElement;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField.RemedyRestFieldDataType;

public class RemedyLongSchemaFieldConverter extends RemedySchemaFieldConverter<Long> {

    @Override
    public boolean canConvert(RemedyWsdlElement element) {
        return element.getType().equals("xsd:int");
    }

    @Override
    public boolean canConvert(RemedyRestField restField) {
        return restField.getDataType().equals(RemedyRestFieldDataType.INTEGER);
    }

    @Override
    protected FieldBuilder<Long, ?> createField(ValueWithLabel artifactType, RemedyWsdlElement element) {
        LongFieldBuilder builder = Fields.newLongField();
        builder.minValue(0L);
        builder.maxValue((long) Integer.MAX_VALUE);
        return builder;
    }

    @Override
    protected FieldBuilder<Long, ?> createField(ValueWithLabel artifactType, RemedyRestField restField) {
        LongFieldBuilder builder = Fields.newLongField();
        setMinMaxValues(builder, restField);
        return builder;
    }

    private void setMinMaxValues(LongFieldBuilder builder, RemedyRestField restField) {
        Double min = restField.getMinimum();
        // Bounds arrive as Double values and are truncated toward zero by longValue: -5.7 becomes
        // -5. A null minimum, or one below Integer.MIN_VALUE, falls back to 0.
        if (min != null && min >= Integer.MIN_VALUE) {
            builder.minValue(min.longValue());
        } else {
            builder.minValue(0L);
        }

        Double max = restField.getMaximum();
        // For example, a maximum of 3.0E9 exceeds the int range, so it is replaced by 2147483647.
        if (max != null && max <= Integer.MAX_VALUE) {
            builder.maxValue(max.longValue());
        } else {
            builder.maxValue((long) Integer.MAX_VALUE);
        }
    }

}
