/*
 * Turns "number" definitions that have decimal places into double fields. The field's digits
 * before and after the decimal point are limited to the counts in the definition, and the field is
 * marked VOLATILE_WHEN_EMPTY.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldDefinition;

public class ServiceManagementDoubleFieldConverter implements ServiceManagementFieldConverter<Double> {

    @Override
    public boolean canConvert(BusinessObjectFieldDefinition definition) {
        // This is the complement of the long converter's test, decimalDigits == 0. A negative
        // decimal-digit count would match neither converter.
        return "number".equalsIgnoreCase(definition.getType()) && definition.getDecimalDigits() > 0;
    }

    @Override
    public FieldBuilder<Double, ?> createFieldBuilder(BusinessObjectFieldDefinition definition,
            ManagedFields managedFields) {
        DoubleFieldBuilder builder = managedFields.newDoubleField();
        applyConstraints(builder, definition);

        builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);

        return builder;
    }

    /**
     * For example, wholeDigits 5 and decimalDigits 2 allow at most five digits before the point
     * and two after it, up to 99999.99.
     */
    private void applyConstraints(DoubleFieldBuilder builder, BusinessObjectFieldDefinition definition) {
        builder.maxIntegralDigits(definition.getWholeDigits());
        builder.maxFractionalDigits(definition.getDecimalDigits());
    }
}
