/*
 * Creation schema for test case logs, tied through ConditionalOperation to
 * UiPathIsTestCaseLogType. A new log must link to both a test case and a test execution, and it
 * may carry the test case version as text.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.uipath.UiPathIsTestCaseLogType;

@ConditionalOperation(UiPathIsTestCaseLogType.class)
@SuppressWarnings("nls")
public class UiPathTestCaseLogCreationSchema extends UiPathArtifactCreationSchema {

    public static final Field<ArtifactLink> TEST_CASE = UiPathFieldBuilders.testCase().required().create();
    public static final Field<ArtifactLink> TEST_EXECUTION = UiPathFieldBuilders.testExecution().required().create();
    /**
     * This is the only optional field here; UiPathTestCaseLogSchema builds the same field as
     * read-only.
     */
    public static final Field<String> TEST_CASE_VERSION = UiPathFieldBuilders.testCaseVersion().create();

}
