/*
 * Converts SynchronizationPolicy attributes into a required value-with-label field that maps to
 * the synchronization policy template and depends on ToscaFields.TYPE.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

public class ToscaSynchronizationPolicyFieldConverter extends ToscaAbstractFieldConverter {
    /**
     * Matches on the type alone, and unlike the issue type and result aggregation converters, the
     * field it builds is not read-only.
     */
    @Override
    public boolean canConvert(ToscaTypeAttribute attribute) {
        return "SynchronizationPolicy".equals(attribute.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
        return Fields.newValueWithLabelField().dependsOn(ToscaFields.TYPE).mapsTo(ToscaFieldTemplates.SYNCHRONIZATION_POLICY).required();
    }
}
