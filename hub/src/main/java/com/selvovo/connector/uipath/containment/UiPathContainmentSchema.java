/*
 * Defines the containment fields for test-case artifacts only: a project choice and a list of
 * test-set links. The test-set field is declared to depend on the project field.
 */
package com.selvovo.connector.uipath.containment;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.UiPathIsTestCaseType;
import com.selvovo.connector.uipath.schema.UiPathFieldBuilders;

import java.util.List;

@ConditionalOperation(UiPathIsTestCaseType.class)
public class UiPathContainmentSchema extends DefineContainmentSchemaOperation {

    public static final Field<ValueWithLabel> PROJECT = UiPathFieldBuilders.project().create();

    public static final Field<List<ContainerLink>> TEST_SET = UiPathFieldBuilders.testSets()
        .dependsOn(PROJECT)
        .create();
}
