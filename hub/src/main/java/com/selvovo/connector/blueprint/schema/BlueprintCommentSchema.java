/*
 * Declares the read-only fields of an existing comment: author, rich-text content, last
 * modification time, ID and reply target. The content and reply fields mirror those in
 * BlueprintCommentCreationSchema but are read-only here.
 */
package com.selvovo.connector.blueprint.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.blueprint.BlueprintConstants;

import java.util.Date;

public class BlueprintCommentSchema extends DefineArtifactCommentSchemaOperation {

    public static final Field<PersonHandle> AUTHOR = Fields.newPersonHandleField().mapsTo(CommentFields.CREATOR).readOnly()
            .create();
    public static final Field<RichText> DESCRIPTION = Fields.newRichTextField().mapsTo(CommentFields.CONTENT).mediaType(BlueprintConstants.MEDIA_TYPE_BLUEPRINT_MULTI_LINE_HTML).readOnly()
            .create();
    /**
     * Unlike the other fields, this one maps to no standard comment field. It is built with its
     * own identity and label, which makes it a connector-specific field.
     */
    public static final Field<Date> LAST_MODIFIED = Fields.newDateTimeField().identity("LastModified").label("Last Modified").readOnly().create();
    public static final Field<String> ID = Fields.newStringField().mapsTo(CommentFields.ID)
            .readOnly().create();
    public static final Field<String> IN_REPLY_TO = Fields.newStringField().mapsTo(CommentFields.IN_REPLY_TO)
            .readOnly().create();
}
