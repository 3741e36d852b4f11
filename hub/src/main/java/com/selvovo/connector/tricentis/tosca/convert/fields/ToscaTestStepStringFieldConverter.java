/*
 * Adjusts string conversion for test steps: Name maps to the step action instead of the summary,
 * and a few names get fixed volatility on top of the inherited builder.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;

public class ToscaTestStepStringFieldConverter extends ToscaStringFieldConverter {

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
        String attributeName = attribute.getName();
        if ("Name".equals(attributeName)) {
            return Fields.newStringField().mapsTo(TestStepFields.ACTION);
        } else {
            // ModifiedAt here is the inherited date-time field mapped to MODIFIED, now made
            // VOLATILE; names not listed keep the parent's settings unchanged.
            FieldBuilder<?, ?> builder = super.createFieldBuilder(attribute);
            if ("DisplayedName".equals(attributeName) || "ModifiedAt".equals(attributeName)
                    || "NodePath".equals(attributeName)) {
                builder.volatility(Volatility.VOLATILE);
            } else if ("DisabledDescription".equals(attributeName)) {
                builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
            }
            return builder;
        }
    }

}
