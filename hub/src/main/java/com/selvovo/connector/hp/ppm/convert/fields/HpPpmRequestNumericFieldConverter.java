/*
 * Builds numeric schema fields for request fields whose component type code is the text code and
 * whose data type is one of the numeric types. The DECIMAL_PLACES attribute picks the kind of
 * field. A value above zero gives a double field limited to that many fractional digits, and any
 * other value gives a long field. Both kinds read their maximum and minimum from the field's
 * attributes with a scientific-notation DecimalFormat, and a parse failure is wrapped in a
 * ConnectorException.
 */
package com.selvovo.connector.hp.ppm.convert.fields;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.connector.hp.ppm.model.rest.RequestField;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Set;

public class HpPpmRequestNumericFieldConverter extends HpPpmFieldConverter {

    private static final String TEXT_FIELD_CODE = "1";

    private static final String MAX_VALUE = "MAX_VALUE";

    private static final String MIN_VALUE = "MIN_VALUE";

    private static final String DECIMAL_PLACES = "DECIMAL_PLACES";

    public static final Set<String> NUMERIC_TYPES = ImmutableSet.of("Numeric", "Percentage", "Currency");

    @Override
    protected boolean canConvert(RequestField field, RepositoryState repositoryState) {
        // The data type must match one of the set's entries exactly, because Set.contains compares
        // with equals.
        return field.getComponentTypeCode().equals(TEXT_FIELD_CODE) && NUMERIC_TYPES.contains(field.getDataType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(RequestField field, RepositoryState repositoryState) {
        // A missing or non-integer attribute makes parseInt throw NumberFormatException. A value
        // of 0 or less takes the long path.
        int decimalPlaces = Integer.parseInt(field.getAttributeValue(DECIMAL_PLACES));
        if (decimalPlaces > 0) {
            return createDoubleField(field, decimalPlaces);
        } else {
            return createLongField(field);
        }
    }

    private FieldBuilder<?, ?> createDoubleField(RequestField field, int decimalPlaces) {
        DoubleFieldBuilder builder = Fields.newDoubleField().maxFractionalDigits(decimalPlaces);
        DecimalFormat format = new DecimalFormat("0.###E0");

        try {
            // For example, "1.5E3" parses to 1500. The maximum is parsed first, so a bad maximum
            // fails before the minimum is read.
            builder.maxValue(format.parse(field.getAttributeValue(MAX_VALUE)).doubleValue());
            builder.minValue(format.parse(field.getAttributeValue(MIN_VALUE)).doubleValue());
        } catch (ParseException exc) {
            throw new ConnectorException("Error parsing double", exc);
        }

        return builder;
    }

    private FieldBuilder<?, ?> createLongField(RequestField field) {
        LongFieldBuilder builder = Fields.newLongField();
        DecimalFormat format = new DecimalFormat("0.###E0");

        try {
            // longValue drops any fraction, so "2.7E0" becomes a limit of 2.
            builder.maxValue(format.parse(field.getAttributeValue(MAX_VALUE)).longValue());
            builder.minValue(format.parse(field.getAttributeValue(MIN_VALUE)).longValue());
        } catch (ParseException exc) {
            throw new ConnectorException("Error parsing long", exc);
        }

        return builder;
    }
}
