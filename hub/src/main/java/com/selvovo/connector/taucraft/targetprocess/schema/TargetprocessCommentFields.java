package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;

/**
 * Static comment fields used by both the comment schema and the comment creation schema.
 */
public class TargetprocessCommentFields {
    /**
     * Maps the standard comment id to the server's "Id" attribute.
     */
    private static final FieldTemplate<Long> TARGETPROCESS_COMMENT_ID = FieldTemplate.newFieldTemplate(
            StandardFields.COMMENT_ID, "Id", "Id");

    /**
     * the comment's id, which is read-only and never negative.
     */
    public static final Field<Long> ID = Fields.newLongField()
            .mapsTo(TARGETPROCESS_COMMENT_ID).required()
            .readOnly()
            .minValue(0L).create();
    /**
     * Read-only and required, so every comment read from the server carries its creation time.
     */
    public static final Field<Date> CREATED_DATE = Fields.newDateTimeField()
                    .mapsTo(CommentFields.CREATED)
                    .identity("CreatedDate").label("CreatedDate").readOnly().required().create();

    /**
     * A field that references the comment owner.
     */
    public static final Field<PersonHandle> OWNER = TargetprocessCommentFieldBuilders.newOwner().create();

    /**
     * Required field that holds the text of the comment as Targetprocess comment HTML.
     */
    public static final Field<RichText> DESCRIPTION = TargetprocessCommentFieldBuilders.newDescription().create();

    /**
     * A field referencing the parent comment.
     */
    public static final Field<Long> IN_REPLY_TO = TargetprocessCommentFieldBuilders.newInReplyTo().create();

    private TargetprocessCommentFields() {
    }
}
