/*
 * Declares the field set for defect artifacts, active under UiPathIsDefectType. It extends
 * DefineArtifactSchemaOperation directly rather than UiPathArtifactSchema, so no custom field
 * definitions are fetched and no RestClient is involved. Every field is a static constant built
 * from UiPathFieldBuilders or the Fields factory. Fourteen fields are read-only; priority, status,
 * link label, link, revision and requirements are left editable. TYPE depends on PROJECT.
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
import com.selvovo.connector.uipath.UiPathIsDefectType;

import java.util.Date;
import java.util.List;

@ConditionalOperation(UiPathIsDefectType.class)
public class UiPathDefectSchema extends DefineArtifactSchemaOperation {

    public static final Field<ValueWithLabel> PROJECT = UiPathFieldBuilders.project().readOnly().create();
    public static final Field<ValueWithLabel> TYPE = UiPathFieldBuilders.type().dependsOn(PROJECT).readOnly().create();
    public static final Field<String> FORMATTED_ID = UiPathFieldBuilders.key().required().readOnly().create();
    public static final Field<String> ID = UiPathFieldBuilders.id().readOnly().create();

    /**
     * Read-only here; UiPathDefectCreationSchema is where this link is required and supplied.
     */
    public static final Field<ArtifactLink> TEST_CASE_LOG = UiPathFieldBuilders.testCaseLog().readOnly().create();
    /**
     * Name and description cannot be edited on a defect, whereas the generic artifact schema makes
     * NAME required and DESCRIPTION editable.
     */
    public static final Field<RichText> DESCRIPTION = UiPathFieldBuilders.description().readOnly().create();
    public static final Field<String> NAME = UiPathFieldBuilders.name().readOnly().create();
    /**
     * Priority and status are plain strings on a defect and stay editable.
     */
    public static final Field<String> PRIORITY = UiPathFieldBuilders.priority().create();
    public static final Field<String> STATUS = UiPathFieldBuilders.stringStatus().create();
    public static final Field<String> LINK_LABEL = UiPathFieldBuilders.linkLabel().create();
    public static final Field<String> LINK = UiPathFieldBuilders.link().create();

    public static final Field<Date> CREATED = UiPathFieldBuilders.created().readOnly().create();
    public static final Field<PersonHandle> CREATED_BY = UiPathFieldBuilders.createdBy().readOnly().create();
    public static final Field<Date> UPDATED = UiPathFieldBuilders.updated().readOnly().create();
    public static final Field<PersonHandle> UPDATED_BY = UiPathFieldBuilders.updatedBy().readOnly().create();

    public static final Field<Revision> REVISION = Fields.newRevisionField().create();

    /**
     * Requirements is a read-only link field on a defect.
     */
    public static final Field<List<ArtifactLink>> REQUIREMENTS = UiPathFieldBuilders.requirements().create();
    /**
     * Test execution, test case and attachments all carry CONVERT_SEPARATELY, the same flag
     * UiPathArtifactSchema puts on its attachments.
     */
    public static final Field<ArtifactLink> TEST_EXECUTION = UiPathFieldBuilders.testExecution().readOnly()
            .property(UiPathFieldProperties.CONVERT_SEPARATELY, true).create();
    public static final Field<ArtifactLink> TEST_CASE = UiPathFieldBuilders.testCase().readOnly()
            .property(UiPathFieldProperties.CONVERT_SEPARATELY, true).create();

    public static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField()
            .mapsTo(ArtifactFields.ATTACHMENTS).readOnly()
            .property(UiPathFieldProperties.CONVERT_SEPARATELY, true).create();
}
