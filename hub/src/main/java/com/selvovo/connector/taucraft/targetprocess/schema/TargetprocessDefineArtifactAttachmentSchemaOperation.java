/*
 * Declares the fields that describe an existing Targetprocess attachment; every field is
 * read-only, so none can be set through this schema. Most map onto the generic attachment fields
 * (id, size, location, description, creation date, creator), while the thumbnail URI and MIME type
 * exist only under their own identities.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.net.URI;
import java.util.Date;

public class TargetprocessDefineArtifactAttachmentSchemaOperation extends DefineArtifactAttachmentSchemaOperation {

    /**
     * The attachment id is a string, unlike the numeric artifact and comment ids.
     */
    public static final Field<String> ATTACHMENT_ID = Fields.newStringField()
                    .mapsTo(AttachmentFields.ID)
                    .readOnly()
                    .required().create();
    /**
     * Same preset as the creation schema's name, with readOnly added.
     */
    public static final Field<String> ATTACHMENT_NAME = TargetprocessFieldBuilders.newAttachmentName()
                    .readOnly().create();

    /**
     * Size is optional, unlike the id, location, date and owner, which are required.
     */
    public static final Field<Long> ATTACHMENT_SIZE = Fields.newLongField()
                    .mapsTo(AttachmentFields.SIZE)
                    .readOnly()
                    .create();

    public static final Field<URI> ATTACHMENT_URI = Fields.newUriField()
                    .mapsTo(AttachmentFields.LOCATION)
                    .label("Uri")
                    .readOnly()
                    .required().create();

    /**
     * Identified only by its own name, with no generic attachment mapping, and optional.
     */
    public static final Field<URI> ATTACHMENT_THUMBNAIL_URI = Fields.newUriField().identity("thumbnail-uri")
                    .label("Thumbnail Uri").readOnly()
                    .create();

    public static final Field<String> ATTACHMENT_DESCRIPTION = Fields.newStringField()
                    .mapsTo(AttachmentFields.DESCRIPTION)
                    .readOnly()
                    .create();

    public static final Field<Date> ATTACHMENT_DATE = Fields.newDateTimeField()
                    .mapsTo(AttachmentFields.CREATED)
                    .label("Date").readOnly().required()
                    .create();
    public static final Field<PersonHandle> ATTACHMENT_OWNER = Fields.newPersonHandleField()
                    .mapsTo(AttachmentFields.CREATOR)
                    .label("Owner")
                    .readOnly()
                    .required()
                    .create();
    /**
     * Like the thumbnail, an optional field with its own identity and no generic mapping.
     */
    public static final Field<String> ATTACHMENT_MIME_TYPE = Fields.newStringField()
                    .identity("mime-type")
                    .label("MIME Type")
                    .readOnly()
                    .create();
}
