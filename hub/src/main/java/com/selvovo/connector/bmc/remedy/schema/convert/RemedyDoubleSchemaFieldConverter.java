/*
 * Builds double schema fields for REST fields of type DOUBLE and fills in range and precision
 * constraints from the REST field description. The SOAP canConvert always answers false.
 * setConstraints applies the minimum, then the maximum, then the fractional-digit limit to the
 * same builder.
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.wsdl.RemedyWsdlElement;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField.RemedyRestFieldDataType;

public class RemedyDoubleSchemaFieldConverter extends RemedySchemaFieldConverter<Double> {

    @Override
    public boolean canConvert(RemedyWsdlElement element) {
        return false;
    }

    @Override
    public boolean canConvert(RemedyRestField restField) {
        return restField.getDataType().equals(RemedyRestFieldDataType.DOUBLE);
    }

    @Override
    protected FieldBuilder<Double, ?> createField(ValueWithLabel artifactType, RemedyWsdlElement element) {
        // double is currently not used in SOAP
        return Fields.newDoubleField();
    }

    @Override
    protected FieldBuilder<Double, ?> createField(ValueWithLabel artifactType, RemedyRestField restField) {
        DoubleFieldBuilder builder = Fields.newDoubleField();
        setConstraints(builder, restField);
        return builder;
    }

    private void setConstraints(DoubleFieldBuilder builder, RemedyRestField restField) {
        setMinValueConstraint(builder, restField);
        setMaxValueConstraint(builder, restField);
        setDecimalPrecision(builder, restField);
    }

    private void setMinValueConstraint(DoubleFieldBuilder builder, RemedyRestField restField) {
        Double min = restField.getMinimum();
        // When the minimum is null, NaN, or negative infinity (the only value below
        // -Double.MAX_VALUE), the fallback is 0 rather than an open range. For example, a field
        // with no minimum rejects -1.5.
        if (min != null && min >= -Double.MAX_VALUE) {
            builder.minValue(min);
        } else {
            builder.minValue(0D);
        }
    }

    private void setMaxValueConstraint(DoubleFieldBuilder builder, RemedyRestField restField) {
        Double max = restField.getMaximum();
        // When the maximum is null, NaN, or positive infinity, it is replaced by Double.MAX_VALUE,
        // so the range always stays finite.
        if (max != null && max <= Double.MAX_VALUE) {
            builder.maxValue(max);
        } else {
            builder.maxValue(Double.MAX_VALUE);
        }
    }

    private void setDecimalPrecision(DoubleFieldBuilder builder, RemedyRestField restField) {
        Integer decimals = restField.getPrecision();
        // If the precision is null, no fractional-digit limit is set at all.
        if (decimals != null) {
            builder.maxFractionalDigits(decimals);

        }
    }
}
