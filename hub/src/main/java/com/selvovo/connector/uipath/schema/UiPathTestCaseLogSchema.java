/*
 * Defines the read schema for test case logs, tied through ConditionalOperation to
 * UiPathIsTestCaseLogType, by extending DefineArtifactSchemaOperation directly and building each
 * field from UiPathFieldBuilders or Fields. Nearly every field is read-only; DEFECT, LABELS,
 * LOCATION and REVISION carry no readOnly() call. The dependencies form a chain: TYPE depends on
 * PROJECT, BUSINESS_RESULT and RESULT depend on TYPE, and LABELS also depends on PROJECT. Because
 * dependsOn takes an already created Field and static initializers run in textual order, a
 * dependent field must stay below the field it names.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.connector.uipath.UiPathIsTestCaseLogType;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * Note that we alias some of the fields from {@link UiPathArtifactSchema}, so do not use inheritance for this.
 */
@ConditionalOperation(UiPathIsTestCaseLogType.class)
public class UiPathTestCaseLogSchema extends DefineArtifactSchemaOperation {
    /**
     * This is the root of the dependency chain. It must stay first so that TYPE and LABELS receive
     * a non-null field when their initializers run.
     */
    public static final Field<ValueWithLabel> PROJECT = UiPathFieldBuilders.project()//
            .readOnly()//
            .create();
    public static final Field<ValueWithLabel> TYPE = UiPathFieldBuilders.type()//
            .dependsOn(PROJECT)//
            .readOnly()//
            .create();
    /**
     * Its values depend on the chosen TYPE, as RESULT's do further down, so both must stay below
     * TYPE.
     */
    public static final Field<ValueWithLabel> BUSINESS_RESULT = UiPathFieldBuilders.businessResult()//
            .dependsOn(TYPE)//
            .readOnly()//
            .create();
    /**
     * This is left writable, unlike the test case and test execution links further down.
     */
    public static final Field<ArtifactLink> DEFECT = UiPathFieldBuilders.defect()//
            .create();
    public static final Field<String> EXECUTED_BY = UiPathFieldBuilders.executedBy()//
            .readOnly()//
            .create();
    /**
     * identity() is called after executionFinished(), so this schema names the field executionEnd.
     * UiPathTestExecutionSchema uses the same builder without this call.
     */
    public static final Field<Date> EXECUTION_END = UiPathFieldBuilders.executionFinished()//
            .identity("executionEnd")//
            .readOnly()//
            .create();
    public static final Field<Date> EXECUTION_START = UiPathFieldBuilders.executionStart()//
            .readOnly()//
            .create();
    /**
     * This is built from the key builder and is the only field in this schema marked required.
     */
    public static final Field<String> FORMATTED_ID = UiPathFieldBuilders.key()//
            .required()//
            .readOnly()//
            .create();
    public static final Field<Boolean> HAS_ERROR = UiPathFieldBuilders.hasError()//
            .readOnly()//
            .create();
    public static final Field<String> HOST_MACHINE_NAME = UiPathFieldBuilders.hostMachineName()//
            .readOnly()//
            .create();
    public static final Field<String> ID = UiPathFieldBuilders.id()//
            .readOnly()//
            .create();
    public static final Field<String> INFO = UiPathFieldBuilders.info()//
            .readOnly()//
            .create();
    public static final Field<String> INPUT_ARGUMENTS = UiPathFieldBuilders.inputArguments()//
            .readOnly()//
            .create();
    /**
     * This depends on PROJECT and, unlike most fields here, carries no readOnly() call.
     */
    public static final Field<List<ValueWithLabel>> LABELS = UiPathFieldBuilders.labels()//
            .dependsOn(PROJECT)//
            .create();
    public static final Field<URI> LOCATION = UiPathFieldBuilders.location().create();
    public static final Field<String> OUTPUT_ARGUMENTS = UiPathFieldBuilders.outputArguments()//
            .readOnly()//
            .create();
    public static final Field<ValueWithLabel> RESULT = UiPathFieldBuilders.result()//
            .dependsOn(TYPE)//
            .readOnly()//
            .create();
    /**
     * This comes from the generic Fields revision builder rather than from UiPathFieldBuilders,
     * and it is left writable.
     */
    public static final Field<Revision> REVISION = Fields.newRevisionField().create();
    public static final Field<String> ROBOT_NAME = UiPathFieldBuilders.robotName()//
            .readOnly()//
            .create();
    public static final Field<ArtifactLink> TEST_CASE = UiPathFieldBuilders.testCase()//
            .readOnly()//
            .create();
    public static final Field<ArtifactLink> TEST_EXECUTION = UiPathFieldBuilders.testExecution()//
            .readOnly()//
            .create();
    public static final Field<String> TEST_CASE_VERSION = UiPathFieldBuilders.testCaseVersion()//
            .readOnly()//
            .create();
    public static final Field<List<TestStep>> TEST_STEP_LOGS = UiPathFieldBuilders.testStepLogs()//
            .readOnly()//
            .create();

    /**
     * This is mapped to ArtifactFields.ATTACHMENTS and flagged with CONVERT_SEPARATELY set to
     * true, the same as in UiPathTestExecutionSchema.
     */
    public static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField()//
            .mapsTo(ArtifactFields.ATTACHMENTS)//
            .readOnly()//
            .property(UiPathFieldProperties.CONVERT_SEPARATELY, true)//
            .create();

}
