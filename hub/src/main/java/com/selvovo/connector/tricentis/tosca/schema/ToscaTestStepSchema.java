/*
 * Defines the full test step schema. The base operation's fields come first, then the step fields
 * read from the Tosca server, then WORKSPACE and TYPE from ToscaFields. The result is returned as
 * an unmodifiable list in that order.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepSchemaOperation;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaTestStepFieldsConverter;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaTestStepLogsFieldsConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class ToscaTestStepSchema extends DefineTestStepSchemaOperation {

    /**
     * Read-only, multi-line string with volatile volatility; its identity begins with '$'. It is a
     * public constant, so other classes can refer to it.
     */
    public static final Field<String> TEST_STEP_JSON = Fields.newStringField()
            .label("Test Step JSON")
            .identity("$testStepJson")
            .withLineBreaks()
            .readOnly()
            .volatility(Volatility.VOLATILE)
            .create();

    @Inject
    private RestClient client;

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope context) {
        List<Field<?>> fields = new ArrayList<>();

        // Base fields are added first so they come before the server-derived fields in the list.
        fields.addAll(super.defineSchema(context));

        String workspace = context.getAttributeChecked(ToscaFieldTemplates.WORKSPACE).getId();
        ToscaTypeEnum type = ToscaTypeEnum.from(context);
        // Unlike the creation schema, nothing is filtered out here, so read-only and
        // ValueWithLabel fields remain.
        fields.addAll(retrieveFieldsFromServer(workspace, type));

        // Appended last so every step schema carries the workspace and type fields.
        fields.add(ToscaFields.WORKSPACE);
        fields.add(ToscaFields.TYPE);

        return Collections.unmodifiableList(fields);
    }

    private List<Field<?>> retrieveFieldsFromServer(String workspace, ToscaTypeEnum type) {
        // Same type mapping as in ToscaTestStepCreationSchema: logs read EXECUTION_TEST_STEP_LOG
        // with the log converter, test cases read MANUAL_TEST_STEP with the step converter.
        if (type == ToscaTypeEnum.EXECUTION_TEST_CASE_LOG) {
            return new ToscaSchemaRetriever(client, workspace, new ToscaTestStepLogsFieldsConverter())
                    .retrieveSchemaFields(ToscaTypeEnum.EXECUTION_TEST_STEP_LOG);
        } else if (type == ToscaTypeEnum.TEST_CASE) {
            return new ToscaSchemaRetriever(client, workspace, new ToscaTestStepFieldsConverter())
                    .retrieveSchemaFields(ToscaTypeEnum.MANUAL_TEST_STEP);
        }
        // Other types fail with a ConnectorException that names the type id.
        throw new ConnectorException(String.format("Unsupported test step type %s", type.getTypeId()));
    }

}
