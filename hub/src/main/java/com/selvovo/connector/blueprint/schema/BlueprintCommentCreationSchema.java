/*
 * Declares the fields a client may set when creating a comment: its rich-text content and the ID
 * of the comment it replies to. Neither field is marked required.
 */
package com.selvovo.connector.blueprint.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.blueprint.BlueprintConstants;

public class BlueprintCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

    /**
     * The content uses the Blueprint multi-line HTML media type, the same one
     * BlueprintCommentSchema declares for reading, so comments are written and read in one format.
     */
    public static final Field<RichText> DESCRIPTION = Fields.newRichTextField().mapsTo(CommentFields.CONTENT).mediaType(BlueprintConstants.MEDIA_TYPE_BLUEPRINT_MULTI_LINE_HTML)
            .create();
    public static final Field<String> IN_REPLY_TO = Fields.newStringField().mapsTo(CommentFields.IN_REPLY_TO)
            .create();
}
