/*
 * Builds the field definitions that the Tosca connector's schema shares: a workspace selector, a
 * type that depends on it, a name mapped to the summary, container links and artifact links. Each
 * static method returns a new builder set up through the fluent Fields API, so callers can chain
 * further settings onto it. Dependencies run from the workspace to the type, and then to container
 * fields that depend on ToscaFields.TYPE. Boolean flags choose between an editable builder and the
 * same builder marked read-only.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

public class ToscaFieldBuilders {

    /**
     * Marked required. createType and createVirtualFolder take the built workspace field as their
     * dependency.
     */
    public static ValueWithLabelFieldBuilder createWorkspace() {
        return Fields.newValueWithLabelField().mapsTo(ToscaFieldTemplates.WORKSPACE).required();
    }

    /**
     * Maps to the common summary field as VOLATILE; readOnly true returns the same builder marked
     * read-only.
     */
    public static StringFieldBuilder createNameField(boolean readOnly) {
        StringFieldBuilder field = Fields.newStringField().identity("Name").label("Name")
                .mapsTo(ArtifactFields.SUMMARY).volatility(Volatility.VOLATILE);
        return readOnly ? field.readOnly() : field;
    }

    /**
     * Takes the workspace field as its dependency and is required.
     */
    public static ValueWithLabelFieldBuilder createType(Field<ValueWithLabel> workspace) {
        return Fields.newValueWithLabelField().mapsTo(ToscaFieldTemplates.TYPE).dependsOn(workspace).required();
    }

    /**
     * Unlike the test and execution list folders, this adds no restriction on the target's type.
     */
    public static ContainerLinkFieldBuilder createIssueFolder(boolean readOnly) {
        return createContainerField("Issue Folder", readOnly);
    }

    public static ContainerLinkFieldBuilder createTestFolder(boolean readOnly) {
        return createContainerField("Test Folder", readOnly).requiresTargetAttributeValue(ArtifactFields.TYPE,
                ToscaTypeEnum.TEST_CASE_FOLDER.getTypeId());
    }

    public static ContainerLinkFieldBuilder createExecutionListFolder(boolean readOnly) {
        return createContainerField("Execution List Folder", readOnly).requiresTargetAttributeValue(
                ArtifactFields.TYPE, ToscaTypeEnum.EXECUTION_LIST_FOLDER.getTypeId());
    }

    /**
     * Shared by the three folder builders: maps to the CONTAINER template, is required and depends
     * on ToscaFields.TYPE. Only the label differs, and callers add any restriction on the target
     * type afterwards.
     */
    private static ContainerLinkFieldBuilder createContainerField(String label, boolean readOnly) {
        var builder = Fields.newContainerLinkField().mapsTo(ToscaFieldTemplates.CONTAINER).label(label).required()
                .dependsOn(ToscaFields.TYPE);
        return readOnly ? builder.readOnly() : builder;
    }

    /**
     * The flag is inverted relative to the readOnly helpers, and unlike createContainerField the
     * field is not required. For example, createParentFolderField(false,
     * ToscaTypeEnum.TEST_CASE_FOLDER) yields a read-only Parent Folder link limited to test case
     * folders.
     */
    public static ContainerLinkFieldBuilder createParentFolderField(boolean isCreation, ToscaTypeEnum targetType) {
        var builder = Fields.newContainerLinkField().mapsTo(ToscaFieldTemplates.CONTAINER).label("Parent Folder")
                .dependsOn(ToscaFields.TYPE).requiresTargetAttributeValue(ArtifactFields.TYPE, targetType.getTypeId());
        return isCreation ? builder : builder.readOnly();
    }

    /**
     * Has an identity and a label but no mapsTo template, unlike the workspace and type fields.
     */
    public static ValueWithLabelFieldBuilder createVirtualFolder(Field<ValueWithLabel> workspace) {
        return Fields.newValueWithLabelField().identity("VirtualFolder").label("Virtual Folder")
                .dependsOn(workspace).required();
    }

    /**
     * This target check uses the ToscaFieldTemplates.TYPE attribute, whereas the container
     * builders check ArtifactFields.TYPE; the field is editable only when isCreation is true.
     */
    public static ArtifactLinkFieldBuilder createTestCaseLink(boolean isCreation) {
        var testCaseLink = Fields.newArtifactLinkField().identity("TestCase").label("TestCase")
          .mapsTo(TestManagementFields.TEST_CASE).requiresTargetAttributeValue(ToscaFieldTemplates.TYPE,
          ToscaTypeEnum.TEST_CASE.getTypeId()).required();
        return isCreation ? testCaseLink : testCaseLink.readOnly();
    }

    public static ArtifactLinkFieldBuilder createExecutionEntryLink(boolean creation) {
        var builder = Fields.newArtifactLinkField().identity("ExecutionEntry").label("ExecutionEntry")
          .mapsTo(TestManagementFields.TEST_EXECUTION).requiresTargetAttributeValue(ToscaFieldTemplates.TYPE,
          ToscaTypeEnum.EXECUTION_ENTRY.getTypeId()).required();
        return creation ? builder : builder.readOnly();
    }

    /**
     * Takes no flag, so the field is always read-only and never required; it links only to
     * execution test case log targets.
     */
    public static ArtifactLinkFieldBuilder createPreviousTestCaseLogLink() {
        return Fields.newArtifactLinkField().identity("PreviousExecutionTestCaseLog")
          .label("Previous Execution TestCase Log").mapsTo(TestManagementFields.PREVIOUS_TEST_RESULT)
          .requiresTargetAttributeValue(ToscaFieldTemplates.TYPE, ToscaTypeEnum.EXECUTION_TEST_CASE_LOG.getTypeId())
          .readOnly();
    }

    public static ContainerLinkFieldBuilder createExecutionListContainerLink(boolean isCreation) {
        var executionListLink = Fields.newContainerLinkField().identity("ExecutionList")
          .label("Execution List").dependsOn(ToscaFields.TYPE).mapsTo(ToscaFieldTemplates.CONTAINER).required()
          .requiresTargetAttributeValue(ArtifactFields.TYPE, ToscaTypeEnum.EXECUTION_LIST.getTypeId());
        return isCreation ? executionListLink : executionListLink.readOnly();
    }

    /**
     * Same shape as the execution list link, but without an identity and limited to requirement
     * set targets.
     */
    public static ContainerLinkFieldBuilder createRequirementSetContainerLink(boolean isCreation) {
      var requirementSetLink = Fields.newContainerLinkField().label("Requirement Set").dependsOn(ToscaFields.TYPE)
        .mapsTo(ToscaFieldTemplates.CONTAINER).required()
        .requiresTargetAttributeValue(ArtifactFields.TYPE, ToscaTypeEnum.REQUIREMENT_SET.getTypeId());
      return isCreation ? requirementSetLink : requirementSetLink.readOnly();
    }

    /**
     * The private constructor leaves the class as a holder of static factories only.
     */
    private ToscaFieldBuilders() {
    }
}
