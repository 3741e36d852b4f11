/*
 * Creation schema for test executions, tied through ConditionalOperation to
 * UiPathIsTestExecutionType. It adds one required field, the test set link that a new execution
 * must name, to the fields inherited from UiPathArtifactCreationSchema.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.uipath.UiPathIsTestExecutionType;

@ConditionalOperation(UiPathIsTestExecutionType.class)
@SuppressWarnings("nls")
public class UiPathTestExecutionCreationSchema extends UiPathArtifactCreationSchema {

    public static final Field<ArtifactLink> TEST_SET = UiPathFieldBuilders.testSet().required().create();

}
