/*
 * Declares how a stored comment is read: author, content, title, reply target, id and creation
 * time, each read-only. Content, title and reply target reuse the builders from
 * PpmProFieldBuilders.
 */
package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;

/**
 * Defines the comment schema in use for the system.
 */
public class PpmProCommentSchema extends DefineArtifactCommentSchemaOperation {

    /**
     * The author is mapped onto the standard creator field of a comment.
     */
    public static final Field<PersonHandle> AUTHOR = Fields.newPersonHandleField().mapsTo(CommentFields.CREATOR)
            .readOnly().create();

    public static final Field<RichText> CONTENT = PpmProFieldBuilders.commentContent().readOnly().create();

    /**
     * The title has no mapsTo, so it is bound only by its "comment-title" identity, and it is
     * limited to 200 characters.
     */
    public static final Field<String> TITLE = PpmProFieldBuilders.commentTitle().readOnly().create();

    public static final Field<String> IN_REPLY_TO = PpmProFieldBuilders.commentInReplyTo().readOnly().create();

    public static final Field<String> ID = Fields.newStringField().mapsTo(CommentFields.ID).readOnly().create();

    public static final Field<Date> CREATED = Fields.newDateField().mapsTo(CommentFields.CREATED).readOnly().create();

}
