package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.AttachmentCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Revision;

import java.util.Date;
import java.util.List;

/**
 * Fields that are common, independent of Clarizen type.
 */
public class ClarizenFields {
    /** Attachments of an entity. */
    public static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField()
            // map to attachments field from artifact API
            .mapsTo(ArtifactFields.ATTACHMENTS)
            // This is a synthetic field, controlled by REST but not exposed in the metadata
            .property(ClarizenFieldProperties.IS_SYNTHETIC, true)
            // Can't create/update attachments via the REST API
            .readOnly().create();

    /** Comments of an entity. */
    public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField()
            // map to comments field from artifact API
            .mapsTo(ArtifactFields.COMMENTS)
            // This is a synthetic field, controlled by REST but not exposed in the metadata
            .property(ClarizenFieldProperties.IS_SYNTHETIC, true).create();

    /** ID of an entity in an external system (in Clarizen jargon K_ID). */
    public static final Field<String> EXTERNAL_ID = Fields.newStringField().mapsTo(ClarizenFieldTemplates.EXTERNAL_ID)
            .required().readOnly().create();

    /**
     * Last modified date, which is important to us. The field gets updated whenever the "Last Updated By" field is set
     * (a system field), not based on some user-created date/time field.
     */
    public static final Field<java.util.Date> LAST_MODIFIED = Fields.newDateTimeField()
            // map to last modified date from artifact API
            .mapsTo(ArtifactFields.MODIFIED)
            // identified by the field name used in rest API
            .identity("LastUpdatedBySystemOn")
            // label should be "System Last Updated On", and the Name in Clarizen
            // is unfortunately same as "Last Updated On"
            .label("System Last Updated On")
            // This is a required field, always filled based on logic in Clarizen
            // correct modification date should always be available
            .required()
            // This is computed on the server side, can't be modified
            .readOnly().create();

    /**
     * An opaque (non-readable) revision identifier for conflict detection.
     * 
     * What's important to know is that to support optimistic locking, we have to create a fake field with name
     * $revision, which contains a comma-separated list of [fieldname1, eTag1, fieldname2, eTag2, ...] of all the
     * fields, sort of a pseudo-ETag that will need to be included into the modify request to ensure it's accepted
     * (otherwise you'll get errors). This can be used for setting/retrieving fields.
     * 
     * There is a separate "Last Updated By" field, which we use for detecting/triggering change events, so the two will
     * have to be separated.
     */
    public static final Field<Revision> REVISION = Fields.newRevisionField()
            // used on the actual Clarizen wire
            .identity("$revision")
            // since it's really a synthetic field, control it based on that
            .property(ClarizenFieldProperties.IS_SYNTHETIC, true)
            // technically this could be updatable in future, but we can never retrieve previous values of revisions
            .readOnly().create();

}
