/*
 * Converts IssueType attributes into a read-only value-with-label field that maps to the issue
 * type template and depends on ToscaFields.TYPE.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

public class ToscaIssueTypeFieldConverter extends ToscaAbstractFieldConverter {

    @Override
    public boolean canConvert(ToscaTypeAttribute attribute) {
        return "IssueType".equals(attribute.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
        return Fields.newValueWithLabelField().mapsTo(ToscaFieldTemplates.ISSUE_TYPE).dependsOn(ToscaFields.TYPE).readOnly();
    }

    /**
     * Returns true without calling label or identity on the builder, so neither is set here.
     */
    @Override
    protected boolean setLabelAndIdentity(FieldBuilder<?, ?> fieldBuilder, ToscaTypeAttribute attribute) {
        return true;
    }

}
