/*
 * Defines the read schema for test executions, tied through ConditionalOperation to
 * UiPathIsTestExecutionType, by extending DefineArtifactSchemaOperation directly and declaring the
 * common artifact fields such as ID, NAME, CREATED and UPDATED itself. Every field except REVISION
 * and LOCATION is built read-only, and FORMATTED_ID and NAME are also required. STATUS depends on
 * TYPE, which depends on PROJECT. Because static fields initialize in textual order, these three
 * must keep their relative order.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.UiPathIsTestExecutionType;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * Note that we alias some of the fields from {@link UiPathArtifactSchema}, so do not use inheritance for this.
 */
@ConditionalOperation(UiPathIsTestExecutionType.class)
public class UiPathTestExecutionSchema extends DefineArtifactSchemaOperation {
    public static final Field<ValueWithLabel> PROJECT = UiPathFieldBuilders.project()//
            .readOnly()//
            .create();
    public static final Field<ValueWithLabel> TYPE = UiPathFieldBuilders.type()//
            .dependsOn(PROJECT)//
            .readOnly()//
            .create();
    /**
     * Unlike UiPathTestCaseLogSchema.EXECUTION_END, this field keeps whatever identity
     * executionFinished() gives, because no identity() call follows it.
     */
    public static final Field<Date> EXECUTION_FINISH = UiPathFieldBuilders.executionFinished()//
            .readOnly()//
            .create();
    public static final Field<Date> EXECUTION_START = UiPathFieldBuilders.executionStart()//
            .readOnly()//
            .create();
    public static final Field<Boolean> HAS_TESTS_FROM_MULTIPLE_AUTOMATION_PROJECTS = UiPathFieldBuilders
            .hasTestsFromMultipleAutomationProjects()//
            .readOnly()//
            .create();
    public static final Field<Date> REPORTING_DATE = UiPathFieldBuilders.reportingDate()//
            .readOnly()//
            .create();
    public static final Field<String> SOURCE = UiPathFieldBuilders.source()//
            .readOnly()//
            .readOnly()//
            .create();
    public static final Field<String> SOURCE_DETAILS = UiPathFieldBuilders.sourceDetails()//
            .readOnly()//
            .create();
    /**
     * Its values depend on TYPE, in the same way RESULT and BUSINESS_RESULT do in the test case
     * log schema.
     */
    public static final Field<ValueWithLabel> STATUS = UiPathFieldBuilders.status()//
            .dependsOn(TYPE)//
            .readOnly()//
            .create();
    /**
     * This is read-only here, while UiPathRequirementSchema.TEST_CASES, built from the same
     * builder, carries no readOnly() call.
     */
    public static final Field<List<ArtifactLink>> TEST_CASES = UiPathFieldBuilders.testCases()//
            .readOnly()//
            .create();
    /**
     * This field is required in UiPathTestExecutionCreationSchema but is only read-only here.
     */
    public static final Field<ArtifactLink> TEST_SET = UiPathFieldBuilders.testSet()//
            .readOnly()//
            .create();

    /**
     * This is flagged CONVERT_SEPARATELY like the test case log attachments and is mapped onto
     * ArtifactFields.ATTACHMENTS.
     */
    public static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField()//
            .mapsTo(ArtifactFields.ATTACHMENTS)//
            .readOnly()//
            .property(UiPathFieldProperties.CONVERT_SEPARATELY, true)//
            .create();
    /**
     * The common artifact fields start here, each one read-only, so DESCRIPTION differs from the
     * writable DESCRIPTION in the creation schemas.
     */
    public static final Field<Date> CREATED = UiPathFieldBuilders.created().readOnly().create();
    public static final Field<PersonHandle> CREATED_BY = UiPathFieldBuilders.createdBy().readOnly().create();
    public static final Field<RichText> DESCRIPTION = UiPathFieldBuilders.description().readOnly().create();
    public static final Field<String> ID = UiPathFieldBuilders.id().readOnly().create();
    /**
     * FORMATTED_ID and NAME are the only required fields in this schema.
     */
    public static final Field<String> FORMATTED_ID = UiPathFieldBuilders.key().required().readOnly().create();
    public static final Field<String> NAME = UiPathFieldBuilders.name().required().readOnly().create();
    /**
     * REVISION uses the generic Fields builder and, with LOCATION below, is one of the two fields
     * left without readOnly().
     */
    public static final Field<Revision> REVISION = Fields.newRevisionField().create();
    public static final Field<Date> UPDATED = UiPathFieldBuilders.updated().readOnly().create();
    public static final Field<PersonHandle> UPDATED_BY = UiPathFieldBuilders.updatedBy().readOnly().create();
    public static final Field<URI> LOCATION = UiPathFieldBuilders.location().create();
}
