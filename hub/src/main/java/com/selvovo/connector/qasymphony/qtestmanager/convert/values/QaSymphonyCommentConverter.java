/*
 * Builds a comment entity value from a connector comment by copying its id, creation time, user id
 * and content into the injected comment builder.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyComment;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyCommentConverter implements ToEntityValueConverter<QaSymphonyComment, Comment> {

    @Inject
    private Conversions conversions;

    @Inject
    private CommentBuilder commentBuilder;

    @Override
    @Nullable
    public Comment toEntityValue(Entity entity, Field<Comment> field, QaSymphonyComment value) {
        // The project comes from the owning entity and is set first; the builder is shared across
        // calls, so each call sets it again.
        commentBuilder.setAttribute(ArtifactFields.PROJECT,
                entity.getAttributeChecked(ArtifactFields.PROJECT));

        ToEntityValueConversion conversion = conversions.forEntity(commentBuilder);
        // Each value goes through the conversion bound to commentBuilder and is applied to the
        // named comment field. So the user id, for instance, reaches CREATOR by way of the
        // conversion chain rather than being set directly.
        conversion.convert(value.getId()).applyTo(CommentFields.ID);
        conversion.convert(value.getCreated()).applyTo(CommentFields.CREATED);
        conversion.convert(value.getUserId()).applyTo(CommentFields.CREATOR);
        conversion.convert(value.getContent()).applyTo(CommentFields.CONTENT);

        return commentBuilder.create();
    }

}
