/*
 * Turns a comment model into a Comment value. A fresh builder gets the owning entity's shared
 * space and project as scope, and the shared conversion then copies the model's attributes onto it
 * before creating the comment.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.hp.nga.convert.HpNgaToEntityConverter;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.schema.HpNgaCommentSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds comments in the owner's shared space and workspace, with the project attribute used as
 * the workspace.
 */
public class HpNgaCommentConverter implements ToEntityValueConverter<HpNgaEntity, Comment> {

    /**
     * Template builder; each call starts from newEmptyBuilder(), so attributes from one comment do
     * not carry into the next.
     */
    @Inject
    private CommentBuilder builder;

    @Inject
    private Conversions conversions;

    @Override
    @Nullable
    public Comment toEntityValue(Entity entity, Field<Comment> field, HpNgaEntity value) {
        // Unlike the attachment converter, there is no null-id check, so every model produces a
        // comment.
        CommentBuilder commentBuilder = builder.newEmptyBuilder()
                .setAttribute(HpNgaCommentSchema.SHARED_SPACE,
                        entity.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE))
                .setAttribute(HpNgaCommentSchema.WORKSPACE,
                        entity.getAttributeChecked(ArtifactFields.PROJECT));
        // The other comment attributes are copied from the model by the shared conversion after
        // the scope is set.
        ToEntityValueConversion conversion = conversions.forEntity(commentBuilder);
        HpNgaToEntityConverter<CommentBuilder> converter = new HpNgaToEntityConverter<CommentBuilder>(conversion, value,
                commentBuilder);
        // convert() returns the builder with the model's attributes applied, and create() builds
        // the comment from it.
        return converter.convert().create();
    }

}
