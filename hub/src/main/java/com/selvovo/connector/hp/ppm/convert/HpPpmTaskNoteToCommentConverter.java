/*
 * Turns a task note into a comment whose content is the note's text wrapped as plain rich text.
 * Each call starts from an empty comment builder, so no attributes carry over from one note to the
 * next.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmTaskNote;

import javax.inject.Inject;

/**
 * Converter from the task notes to the comment.
 */
class HpPpmTaskNoteToCommentConverter implements ToEntityValueConverter<HpPpmTaskNote, Comment> {
    @Inject
    private CommentBuilder commentBuilder;

    @Override
    public Comment toEntityValue(Entity entity, Field<Comment> field, HpPpmTaskNote value) {
        // Only the content attribute is set, and the entity and field arguments are not consulted.
        return commentBuilder.newEmptyBuilder().setAttribute(CommentFields.CONTENT, RichText.createTextPlain(value.getNoteText())).create();
    }

}
