/*
 * Converts PausableState attributes into a value-with-label field that depends on
 * ToscaFields.TYPE, with no template mapping and no required or read-only flag.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

public class ToscaPausableFieldConverter extends ToscaAbstractFieldConverter {
    @Override
    public boolean canConvert(ToscaTypeAttribute attribute) {
        return "PausableState".equals(attribute.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
        return Fields.newValueWithLabelField().dependsOn(ToscaFields.TYPE);
    }
}
