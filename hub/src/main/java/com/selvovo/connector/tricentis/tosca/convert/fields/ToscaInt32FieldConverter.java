/*
 * Turns Int32 attributes into long fields, narrowing the allowed range by attribute name and
 * setting volatility from the attribute's read-only flag.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;

import java.util.Objects;

public class ToscaInt32FieldConverter extends ToscaAbstractFieldConverter {

    @Override
    public boolean canConvert(ToscaTypeAttribute attribute) {
        return "Int32".equals(attribute.getType());
    }

    /**
     * Steps run in order: name constraints, then VOLATILE_WHEN_EMPTY for editable attributes, then
     * read-only for Repetitions. A null name skips the constraints.
     */
    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
        LongFieldBuilder builder = Fields.newLongField();
        String attributeName = attribute.getName();
        if (attributeName != null) {
            setConstraints(attributeName, builder);
        }
        if (!attribute.isReadOnly()) {
            builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
        }
        // Repetitions is always read-only
        if (Objects.equals(attribute.getName(), "Repetitions")) {
            builder.readOnly();
        }

        return builder;
    }

    /**
     * Revision is checked outside the range chain, so it only gains read-only and required. Weight
     * gets the range 0 to 1 and becomes read-only, even though an editable Weight attribute
     * already received VOLATILE_WHEN_EMPTY.
     */
    private void setConstraints(String attributeName, LongFieldBuilder builder) {
        if (attributeName.equals("Revision")) {
            builder.readOnly().required();
        }
        if (attributeName.equals("Severity") || attributeName.equals("Priority")) {
            // Limits Severity and Priority to the signed 32-bit range, -2147483648 to 2147483647,
            // inside the long field.
            builder.maxValue(Integer.MAX_VALUE).minValue(Integer.MIN_VALUE);
        }
        else if (attributeName.equals("DamageClass") || attributeName.equals("FrequencyClass")) {
            builder.minValue(-1).maxValue(10);
        } else if (attributeName.equals("RequiredTestCases")) {
            builder.minValue(0).maxValue(9);
        } else if (attributeName.equals("Weight")) {
            builder.minValue(0).maxValue(1).readOnly();
        } else if (attributeName.equals("DamageBaseValue") || attributeName.equals("FrequencyBaseValue")) {
            builder.minValue(2).maxValue(10);
        }
    }

}
