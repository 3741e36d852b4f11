/*
 * Turns a connector Comment into a new Remedy task work-info payload. Besides content and privacy,
 * the task payload also gets a summary. The summary is the content cut to the maximum length
 * declared on the CONTENT field of the comment's schema, or the full content when no limit is set.
 */
package com.selvovo.connector.bmc.remedy.rest.comment;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.bmc.remedy.crud.RemedyCommentAndAttachmentHelper;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestNewTaskWorkInfo;
import com.selvovo.connector.bmc.remedy.rest.workinfo.RemedyAbstractRestNewTaskWorkInfoConverter;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestNewTaskWorkInfoConverter extends RemedyAbstractRestNewTaskWorkInfoConverter<Comment>
        implements ToModelValueConverter<Comment, RemedyRestNewTaskWorkInfo> {

    @Nullable
    @Override
    public RemedyRestNewTaskWorkInfo toModelValue(Entity entity, Field<Comment> field, Comment value) {
        return toModelValue(entity, value);
    }

    @Override
    protected void setEntityTypeSpecificValues(RemedyRestNewTaskWorkInfo workInfo,
                                               ToModelValueConversion conversion,
                                               Comment value) {
        // Content is converted once and used for both the summary and the full text.
        String content = conversion.convertValueOf(CommentFields.CONTENT).to(String.class);
        workInfo.setCommentSummary(getCommentSummary(value, content));
        workInfo.setCommentContent(content);

        workInfo.setCommentPrivate(
                RemedyCommentAndAttachmentHelper.getWorkInfoIsPrivateViewAccess(conversion, CommentFields.PRIVATE));
    }


    @Nullable
    private String getCommentSummary(Comment comment, @Nullable String fullContent) {
        Long maxLength = getMaxSummaryLength(comment);
        // Text is cut only when content and limit both exist and the text is longer; with a limit
        // of 100, a 250-character text gives its first 100 characters, and an 80-character text
        // comes back whole.
        if (fullContent != null && maxLength != null && fullContent.length() > maxLength) {
            return fullContent.substring(0, maxLength.intValue());
        }
        return fullContent;
    }

    @Nullable
    private Long getMaxSummaryLength(Entity comment) {
        // Limit is read from the properties of the schema's CONTENT field; null means no limit is
        // configured.
        return comment.getSchema()
                .getFieldChecked(CommentFields.CONTENT)
                .getProperty(RemedyFieldProperties.SUMMARY_FIELD_MAX_LENGTH);
    }
}
