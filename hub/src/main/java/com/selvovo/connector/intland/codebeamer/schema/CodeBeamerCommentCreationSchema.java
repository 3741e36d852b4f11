/*
 * Declares the writable fields a new comment accepts: rich-text content and the comment it replies
 * to. Both are built from the same shared CodeBeamer builders as the read-only comment fields, but
 * without readOnly().
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.RichText;

import java.util.List;

public class CodeBeamerCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

    /**
     * Both fields are built once when the class loads and shared by every defineSchema call.
     */
    private static final Field<RichText> COMMENT_CONTENT_WRITABLE = CodeBeamerFieldBuilders.createCommentContentFieldBuilder().create();
    private static final Field<String> COMMENT_IN_REPLY_TO_WRITABLE = CodeBeamerFieldBuilders.createCommentInReplyToFieldBuilder().create();

    @Blocking
    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope context,
            Field<List<Comment>> field) {
        // The context and field arguments are ignored, so every comment field gets the same
        // two-entry immutable list.
        return ImmutableList.of(
                COMMENT_CONTENT_WRITABLE,
                COMMENT_IN_REPLY_TO_WRITABLE
        );
    }
}
