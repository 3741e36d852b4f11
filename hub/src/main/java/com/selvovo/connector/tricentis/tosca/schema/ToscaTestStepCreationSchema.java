/*
 * Supplies the fields a user can fill in when creating a test step. It takes the workspace and
 * type from the schema scope and loads the step fields from the server. Read-only fields and
 * ValueWithLabel fields are then removed, and the result is returned as an unmodifiable list.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepCreationSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaTestStepFieldsConverter;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaTestStepLogsFieldsConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class ToscaTestStepCreationSchema extends DefineTestStepCreationSchemaOperation {
    @Inject
    private RestClient client;

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope context) {
        List<Field<?>> fields = new ArrayList<>();

        String workspace = context.getAttributeChecked(ToscaFieldTemplates.WORKSPACE).getId();
        ToscaTypeEnum type = ToscaTypeEnum.from(context);
        // Server field order is kept; the filtering below only removes entries.
        fields.addAll(retrieveFieldsFromServer(workspace, type));

        // cannot enter values for read-only or selection fields on creation
        fields.removeIf(field -> field.isReadOnly() || field.getType().equals(ValueWithLabel.class));

        // Wrapped so callers cannot add or remove schema fields.
        return Collections.unmodifiableList(fields);
    }

    private List<Field<?>> retrieveFieldsFromServer(String workspace, ToscaTypeEnum type) {
        // An execution test case log gets its steps from EXECUTION_TEST_STEP_LOG metainfo via the
        // step-log converter, and a test case gets them from MANUAL_TEST_STEP via the step
        // converter. The same mapping is in ToscaTestStepSchema.
        if (type == ToscaTypeEnum.EXECUTION_TEST_CASE_LOG) {
            return new ToscaSchemaRetriever(client, workspace, new ToscaTestStepLogsFieldsConverter())
                    .retrieveSchemaFields(ToscaTypeEnum.EXECUTION_TEST_STEP_LOG);
        } else if (type == ToscaTypeEnum.TEST_CASE) {
            return new ToscaSchemaRetriever(client, workspace, new ToscaTestStepFieldsConverter())
                    .retrieveSchemaFields(ToscaTypeEnum.MANUAL_TEST_STEP);
        }
        // Any other artifact type fails schema definition with a ConnectorException naming the
        // type id.
        throw new ConnectorException(String.format("Unsupported test step type %s", type.getTypeId()));
    }

}
