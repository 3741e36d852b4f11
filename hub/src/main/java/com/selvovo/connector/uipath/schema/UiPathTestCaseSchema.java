/*
 * Extends the shared artifact schema for test cases, tied through ConditionalOperation to
 * UiPathIsTestCaseType. The automation names and input parameters are read-only, while the
 * requirement links, log links, test sets, test steps and version carry no readOnly() call.
 * TEST_SETS depends on the inherited UiPathArtifactSchema.PROJECT, whose class is initialized
 * before this subclass's static fields, so that field already exists when TEST_SETS is built.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.connector.uipath.UiPathIsTestCaseType;

import java.util.List;

@ConditionalOperation(UiPathIsTestCaseType.class)
public class UiPathTestCaseSchema extends UiPathArtifactSchema {
    public static final Field<String> AUTOMATION_TEST_CASE_NAME = UiPathFieldBuilders.automationTestCaseName()//
            .readOnly()//
            .create();
    public static final Field<String> AUTOMATION_PROJECT_NAME = UiPathFieldBuilders.automationProjectName()//
            .readOnly()//
            .create();
    /**
     * This field is writable in UiPathTestCaseCreationSchema but read-only here.
     */
    public static final Field<String> INPUT_PARAMS = UiPathFieldBuilders.inputParams()//
            .readOnly()//
            .create();
    public static final Field<List<ArtifactLink>> REQUIREMENTS = UiPathFieldBuilders.requirements()//
            .create();
    public static final Field<List<ArtifactLink>> TEST_CASE_LOGS = UiPathFieldBuilders.testCaseLogs()//
            .create();
    /**
     * This refers to the superclass field explicitly, because this class declares no PROJECT of
     * its own.
     */
    public static final Field<List<ContainerLink>> TEST_SETS = UiPathFieldBuilders.testSets()//
            .dependsOn(UiPathArtifactSchema.PROJECT)//
            .create();
    public static final Field<List<TestStep>> TEST_STEPS = UiPathFieldBuilders.testSteps()//
            .create();
    /**
     * This uses requiredIfNonEmpty() rather than required(), whereas UiPathTestCaseCreationSchema
     * leaves VERSION plainly optional.
     */
    public static final Field<String> VERSION = UiPathFieldBuilders.version()//
            .requiredIfNonEmpty()//
            .create();
}
