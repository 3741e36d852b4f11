/*
 * Declares that any Tosca attribute of type TestCaseWorkState becomes a read-only labelled value
 * field mapped to the generic status.
 */
package com.selvovo.connector.tricentis.tosca.convert.values;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaAbstractFieldConverter;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

public class ToscaTestCaseWorkStateConverter extends ToscaAbstractFieldConverter {

    @Override
    public boolean canConvert(ToscaTypeAttribute attribute) {
        // Matches on the attribute's type, not its name, so it applies to every attribute of that
        // type.
        return "TestCaseWorkState".equals(attribute.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
        // The status field is declared as depending on the Tosca type field.
        return Fields.newValueWithLabelField().mapsTo(ArtifactFields.STATUS).dependsOn(ToscaFields.TYPE).readOnly();
    }
}
