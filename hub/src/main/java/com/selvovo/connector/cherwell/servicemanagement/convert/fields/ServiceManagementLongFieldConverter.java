/*
 * Turns "number" definitions without decimal places into long fields bounded by the definition's
 * whole-digit count. Names in POSITIVE_FIELDS get a lower bound of zero instead of the negative
 * maximum. Stat_NumberOfTouches is marked VOLATILE, and every other long field is marked
 * VOLATILE_WHEN_EMPTY.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldDefinition;

import java.util.List;

public class ServiceManagementLongFieldConverter implements ServiceManagementFieldConverter<Long> {

    // @formatter:off
    private static final List<String> POSITIVE_FIELDS = ImmutableList.of(
            "ActivityOrder", 
            "ParentActivityOrder",
            "STCTimeInMinutes", 
            "TotalSTCTimeInMinutes");
    // @formatter:on

    @Override
    public boolean canConvert(BusinessObjectFieldDefinition definition) {
        // Accepts exactly those "number" definitions the double converter rejects for having
        // decimal digits.
        return "number".equalsIgnoreCase(definition.getType()) && definition.getDecimalDigits() == 0;
    }

    @Override
    public FieldBuilder<Long, ?> createFieldBuilder(BusinessObjectFieldDefinition definition,
            ManagedFields managedFields) {
        LongFieldBuilder builder = managedFields.newLongField();
        applyConstraints(builder, definition);

        // An exact, case-sensitive comparison; any other letter case falls through to
        // VOLATILE_WHEN_EMPTY.
        if ("Stat_NumberOfTouches".equals(definition.getName())) {
            builder.volatility(Volatility.VOLATILE);
        } else {
            builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
        }

        return builder;
    }

    private void applyConstraints(LongFieldBuilder builder, BusinessObjectFieldDefinition definition) {
        // For example, wholeDigits 3 gives a maximum of 999, so the range is -999..999, or 0..999
        // for names in POSITIVE_FIELDS.
        Long maxValue = calculateMaxConstraint(definition);
        builder.maxValue(maxValue);

        if (POSITIVE_FIELDS.contains(definition.getName())) {
            builder.minValue(0L);
        } else {
            builder.minValue(-maxValue);
        }
    }

    private Long calculateMaxConstraint(BusinessObjectFieldDefinition definition) {
        // Math.pow works in double and the cast truncates toward zero. With wholeDigits 0 the
        // result is 0, so the range collapses to 0..0.
        long max = (long) (Math.pow(10, definition.getWholeDigits()) - 1);
        return max;
    }
}
