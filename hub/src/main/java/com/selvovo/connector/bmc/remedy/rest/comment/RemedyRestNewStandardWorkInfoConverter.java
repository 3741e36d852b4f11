/*
 * Turns a connector Comment into a new standard Remedy work-info payload. The field-level
 * toModelValue hands off to the inherited two-argument variant. This subclass overrides
 * setEntityTypeSpecificValues to add the comment's content and private flag to the payload.
 */
package com.selvovo.connector.bmc.remedy.rest.comment;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.bmc.remedy.crud.RemedyCommentAndAttachmentHelper;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestNewStandardWorkInfo;
import com.selvovo.connector.bmc.remedy.rest.workinfo.RemedyAbstractRestNewStandardWorkInfoConverter;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestNewStandardWorkInfoConverter extends RemedyAbstractRestNewStandardWorkInfoConverter<Comment>
        implements ToModelValueConverter<Comment, RemedyRestNewStandardWorkInfo> {

    @Nullable
    @Override
    public RemedyRestNewStandardWorkInfo toModelValue(Entity entity, Field<Comment> field, Comment value) {
        // The field argument is dropped, so the result depends only on the entity and the comment.
        return toModelValue(entity, value);
    }

    @Override
    protected void setEntityTypeSpecificValues(RemedyRestNewStandardWorkInfo workInfo,
                                               ToModelValueConversion conversion) {
        workInfo.setCommentContent(conversion.convertValueOf(CommentFields.CONTENT).to(String.class));

        // Privacy is not copied as a plain boolean; the shared helper reads the PRIVATE field from
        // the conversion and maps it to the work-info access value.
        workInfo.setCommentPrivate(
                RemedyCommentAndAttachmentHelper.getWorkInfoIsPrivateViewAccess(conversion, CommentFields.PRIVATE));
    }
}
