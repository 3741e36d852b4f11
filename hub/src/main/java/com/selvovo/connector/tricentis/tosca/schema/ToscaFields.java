/*
 * Declares the Tosca artifact fields as static constants, each built once by a fluent builder
 * chain that ends in create(). Some constants are built from others: TYPE is made from WORKSPACE,
 * and TESTCASELOG_STATUS depends on TYPE. Each of these must stay declared after the field it
 * uses, because Java rejects a forward reference by simple name in a static initializer. The
 * public constants form the artifact schema, and the package-private ones below the
 * internal-fields marker are visible only within this package.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import static com.selvovo.artifacts.spi.schema.Fields.newArtifactLinkField;
import static com.selvovo.artifacts.spi.schema.Fields.newAttachmentsField;
import static com.selvovo.artifacts.spi.schema.Fields.newLongField;
import static com.selvovo.artifacts.spi.schema.Fields.newMultiValueArtifactLinkField;
import static com.selvovo.artifacts.spi.schema.Fields.newRevisionField;
import static com.selvovo.artifacts.spi.schema.Fields.newStringField;
import static com.selvovo.artifacts.spi.schema.Fields.newTestStepsField;
import static com.selvovo.artifacts.spi.schema.Fields.newUriField;
import static com.selvovo.artifacts.spi.schema.Fields.newValueWithLabelField;
import static com.selvovo.connector.tricentis.tosca.convert.fields.ToscaFieldBuilders.createType;
import static com.selvovo.connector.tricentis.tosca.convert.fields.ToscaFieldBuilders.createWorkspace;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;

import java.net.URI;
import java.util.List;

public class ToscaFields {
    /**
     * Mapped onto the standard formatted-id field, with '.' and '/' handed to the builder as
     * illegal characters; required and read-only, so it is expected on every artifact but never
     * written back.
     */
    public static final Field<String> FORMATTED_ID = newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .illegalCharacters("./")
            .required().readOnly().create();

    /**
     * Identity and label are crossed with CONNECTOR_REVISION: this field is labelled "Revision"
     * but identified as "AttributeRevision", while the identity "Revision" belongs to
     * CONNECTOR_REVISION. Renaming either identity must keep them distinct.
     */
    public static final Field<Long> ATTRIBUTE_REVISION = newLongField().identity("AttributeRevision")
            .label("Revision").required().readOnly().create();

    public static final Field<Revision> CONNECTOR_REVISION = newRevisionField()
            .identity("Revision").label("Connector Revision").create();

    public static final Field<URI> LOCATION = newUriField().mapsTo(ArtifactFields.LOCATION).required().readOnly()
            .create();

    /**
     * Built by the shared createWorkspace helper and made read-only here; TYPE on the next field
     * is constructed from this instance.
     */
    public static final Field<ValueWithLabel> WORKSPACE = createWorkspace().readOnly().create();

    /**
     * Passes the WORKSPACE field itself into createType, so WORKSPACE must already be initialized
     * at this point.
     */
    public static final Field<ValueWithLabel> TYPE = createType(WORKSPACE).readOnly().create();

    // Internal fields
    static final Field<String> LOG_INFO = newStringField().identity("LogInfo")
            .label("LogInfo").create();

    static final Field<String> CHANGE_REQUEST_ID = newStringField().identity("ChangeRequestId")
            .label("ChangeRequestId").create();

    static final Field<String> CHANGE_REQUEST_STATE = newStringField()
            .identity("ChangeRequestState").label("ChangeRequestState")
            .create();

    static final Field<String> AGGREGATED_DESCRIPTION = newStringField()
            .identity("AggregatedDescription").label("AggregatedDescription")
            .create();

    /**
     * Writable link to the parent artifact, whereas SUB_REQUIREMENTS below carries child-artifact
     * semantics and is read-only; the parent side is the one that can be changed.
     */
    public static final Field<ArtifactLink> SUPER_REQUIREMENT = newArtifactLinkField()
            .identity("SuperRequirement").label("SuperRequirement")
            .mapsTo(ArtifactFields.PARENT_ARTIFACT).create();

    public static final Field<List<ArtifactLink>> SUB_REQUIREMENTS = newMultiValueArtifactLinkField()
            .identity("SubRequirements").label("SubRequirements")
            .semantics(StandardFieldSemantics.CHILD_ARTIFACTS).readOnly().create();

    /**
     * Unlike the LINKED_ fields that follow, this one sets no target type requirement, so any
     * artifact may be linked.
     */
    public static final Field<List<ArtifactLink>> LINKED_REQUIREMENTS = newMultiValueArtifactLinkField()
            .identity("LinkedRequirements").label("LinkedRequirements")
            .readOnly().create();

    /**
     * Each requiresTargetAttributeValue call names ToscaFieldTemplates.TYPE and one ToscaTypeEnum
     * type id. This links test case logs here, test cases, defects and execution entries in the
     * next three fields. Only LINKED_TEST_CASES and LINKED_DEFECTS are writable.
     */
    public static final Field<List<ArtifactLink>> LINKED_EXECUTION_TEST_CASE_LOGS = newMultiValueArtifactLinkField()
            .identity("LinkedExecutionTestCaseLogs")
            .label("LinkedExecutionTestCaseLogs")
            .requiresTargetAttributeValue(ToscaFieldTemplates.TYPE, ToscaTypeEnum.EXECUTION_TEST_CASE_LOG.getTypeId())
            .readOnly().create();

    public static final Field<List<ArtifactLink>> LINKED_TEST_CASES = newMultiValueArtifactLinkField()
            .identity("LinkedTestCases").label("LinkedTestCases")
            .requiresTargetAttributeValue(ToscaFieldTemplates.TYPE, ToscaTypeEnum.TEST_CASE.getTypeId())
            .create();

    public static final Field<List<ArtifactLink>> LINKED_DEFECTS = newMultiValueArtifactLinkField()
            .identity("LinkedDefects").label("LinkedDefects")
            .requiresTargetAttributeValue(ToscaFieldTemplates.TYPE, ToscaTypeEnum.DEFECT.getTypeId())
            .create();

    public static final Field<List<ArtifactLink>> LINKED_EXECUTION_ENTRIES = newMultiValueArtifactLinkField()
            .identity("LinkedExecutionEntries")
            .label("LinkedExecutionEntries")
            .readOnly()
            .requiresTargetAttributeValue(ToscaFieldTemplates.TYPE, ToscaTypeEnum.EXECUTION_ENTRY.getTypeId())
            .create();

    /**
     * Identified as "Result" but mapped onto the standard status field; declared dependent on TYPE
     * and required.
     */
    public static final Field<ValueWithLabel> TESTCASELOG_STATUS = newValueWithLabelField()
            .identity("Result").label("Result")
            .mapsTo(ArtifactFields.STATUS)
            .dependsOn(TYPE)
            .required()
            .create();

    public static final Field<List<Attachment>> ATTACHMENTS = newAttachmentsField().readOnly()
            .create();

    /**
     * Writable list of steps mapped to the standard test steps field.
     */
    public static final Field<List<TestStep>> TEST_STEPS = newTestStepsField()
            .mapsTo(TestManagementFields.TEST_STEPS).create();

    /**
     * Uses the same test steps field type as TEST_STEPS but maps to the test step results field
     * and is read-only, so logged step outcomes are exposed but not edited.
     */
    public static final Field<List<TestStep>> TEST_STEP_LOGS = newTestStepsField()
            .mapsTo(TestManagementFields.TEST_STEP_RESULTS).identity("TestStepLogs").label("Test Step Logs").readOnly()
            .create();

}
