/*
 * Describes how a stored comment reads back: each field is a constant mapped to a standard comment
 * field and marked read-only. Only ID and CREATED_DATE are also required. The class is guarded by
 * ConditionalOperation with CodeBeamerDoesNotSupportV3.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;

import java.util.Date;

@SuppressWarnings("unused")
@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerCommentSchema extends DefineArtifactCommentSchemaOperation {

    public static final Field<String> ID =
            Fields.newStringField()
                    .mapsTo(CommentFields.ID)
                    .required()
                    .readOnly().create();

    /**
     * Starts from the same builder as the writable content field in the creation schema and then
     * adds readOnly(). The content definition therefore lives in one place, and only writability
     * differs between the two schemas.
     */
    public static final Field<RichText> CONTENT_READ_ONLY =
            CodeBeamerFieldBuilders.createCommentContentFieldBuilder()
                    .readOnly().create();

    /**
     * Follows the same pattern as content, sharing the reply-to builder with the creation schema.
     */
    public static final Field<String> IN_REPLY_TO_READ_ONLY =
            CodeBeamerFieldBuilders.createCommentInReplyToFieldBuilder()
                    .readOnly().create();

    public static final Field<Date> CREATED_DATE =
            Fields.newDateField()
                    .mapsTo(CommentFields.CREATED)
                    .required()
                    .readOnly().create();

    /**
     * Unlike ID and CREATED_DATE, the creator is not marked required, so a comment may come back
     * without one.
     */
    public static final Field<PersonHandle> CREATOR_READ_ONLY =
            Fields.newPersonHandleField()
                    .mapsTo(CommentFields.CREATOR)
                    .readOnly().create();

    /**
     * Also optional and read-only, with no builder shared with the creation schema.
     */
    public static final Field<Boolean> SYNTHETIC =
            Fields.newBooleanField()
                    .mapsTo(CommentFields.SYNTHETIC)
                    .readOnly().create();

}
