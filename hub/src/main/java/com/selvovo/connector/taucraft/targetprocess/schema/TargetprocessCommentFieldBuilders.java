/*
 * Presets the builders for Targetprocess comment fields, mapping the generic comment creator,
 * content and in-reply-to fields onto Targetprocess names. Each method returns a fresh builder, so
 * callers can add readOnly or other settings and create independent fields from the same preset,
 * as the read and creation comment schemas do.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessMarkupLanguageProvider;

public class TargetprocessCommentFieldBuilders {

    /**
     * Wraps the standard in-reply-to field under the Targetprocess name ParentId; built once and
     * reused by every builder that newInReplyTo returns.
     */
    private static final FieldTemplate<Long> COMMENT_IN_REPLY_TO = FieldTemplate.newFieldTemplate(
                    StandardFields.COMMENT_IN_REPLY_TO, "ParentId", "ParentId");

    /**
     * Creates a field builder preset for the user who created a comment.
     */
    static DefaultFieldBuilder<PersonHandle> newOwner() {
        return Fields.newPersonHandleField()
                        .mapsTo(CommentFields.CREATOR)
                        .identity("Owner");
    }

    /**
     * Creates a builder for the comment text, stored as Targetprocess comment HTML and always
     * marked required.
     */
    static RichTextFieldBuilder newDescription() {
        return Fields.newRichTextField()
                        .mapsTo(CommentFields.CONTENT)
                        .identity("Description")
                        .label("Description")
                        .mediaType(TargetprocessMarkupLanguageProvider.TARGETPROCESS_COMMENT_HTML)
                        .required();
    }

    /**
     * Creates a field builder preset for the parent comment.
     */
    static LongFieldBuilder newInReplyTo() {
        return Fields.newLongField().mapsTo(COMMENT_IN_REPLY_TO);
    }

    private TargetprocessCommentFieldBuilders() {
        // type with static methods
    }
}
