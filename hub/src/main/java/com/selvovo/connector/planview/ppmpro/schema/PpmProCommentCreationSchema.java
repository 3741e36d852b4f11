/*
 * Declares the writable fields for a new comment: required HTML rich-text content, capped at 30720
 * bytes in UTF-8, and an optional id of the comment being replied to.
 */
package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.types.RichText;

/**
 * Defines the schema for creating a comment in PPM Pro.
 */
public class PpmProCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

    public static final Field<RichText> CONTENT = PpmProFieldBuilders.commentContent().create();

    public static final Field<String> IN_REPLY_TO = PpmProFieldBuilders.commentInReplyTo().create();

}
