/*
 * Declares the fields describing an attachment on an Integrity work item. Each field pairs an
 * Integrity attribute identity with a generic attachment field. All six are read-only, and only
 * the file name and the attachment ID are required.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

public class IntegrityAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

    // Common fields
    public static final Field<String> FILENAME = Fields.newStringField().label("File Name").identity("FileName")
            .mapsTo(AttachmentFields.FILENAME).readOnly().required().create();
    public static final Field<Long> SIZE = Fields.newLongField().label("File Size").identity("FileSize")
            .mapsTo(AttachmentFields.SIZE).readOnly().create();
    /**
     * The Integrity names differ from the generic ones here: content type maps to media type and
     * summary maps to description.
     */
    public static final Field<String> CONTENT_TYPE = Fields.newStringField().label("Content Type")
            .identity("ContentType").mapsTo(AttachmentFields.MEDIA_TYPE).readOnly().create();
    public static final Field<String> SUMMARY = Fields.newStringField().label("Summary")
            .identity("Summary").mapsTo(AttachmentFields.DESCRIPTION).readOnly().create();
    /**
     * The attachment ID is a string, unlike the numeric item ID that work items use.
     */
    public static final Field<String> ID = Fields.newStringField().label("Attachment ID").identity("AttachmentID")
            .mapsTo(AttachmentFields.ID).readOnly().required().create();
    public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().label("Created By")
            .identity("CreatedBy").mapsTo(AttachmentFields.CREATOR).readOnly().create();

}
