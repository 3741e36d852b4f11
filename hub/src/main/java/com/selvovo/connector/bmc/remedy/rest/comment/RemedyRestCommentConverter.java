/*
 * Turns a Remedy REST work-info record into a connector Comment. The Conversions service wraps the
 * injected CommentBuilder, and five work-info values go through it into the matching comment
 * fields: work log id, created date, content, private flag and submitter. A shared helper then
 * sets the synthetic flag, and the builder creates the comment.
 */
package com.selvovo.connector.bmc.remedy.rest.comment;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.bmc.remedy.crud.RemedyCommentAndAttachmentHelper;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestWorkInfo;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestCommentConverter implements ToEntityValueConverter<RemedyRestWorkInfo, Comment> {

    @Inject
    private Conversions conversions;

    @Inject
    private CommentBuilder commentBuilder;

    @Override
    @Nullable
    public Comment toEntityValue(Entity entity, Field<Comment> field, RemedyRestWorkInfo value) {
        // The conversion is bound to the builder, so each applyTo writes its converted value
        // straight into that builder's field.
        ToEntityValueConversion conversion = conversions.forEntity(commentBuilder);
        conversion.convert(value.getWorkLogId()).applyTo(CommentFields.ID);
        conversion.convert(value.getCreatedDate()).applyTo(CommentFields.CREATED);
        conversion.convert(value.getCommentContent()).applyTo(CommentFields.CONTENT);
        conversion.convert(value.isPrivateComment()).applyTo(CommentFields.PRIVATE);
        conversion.convert(value.getSubmitter()).applyTo(CommentFields.CREATOR);

        // The helper gets the builder only after all five fields are applied, so anything it reads
        // from the builder already reflects this work info.
        commentBuilder.setAttribute(CommentFields.SYNTHETIC, RemedyCommentAndAttachmentHelper.isSynthetic(commentBuilder, value));
        return commentBuilder.create();
    }
}
