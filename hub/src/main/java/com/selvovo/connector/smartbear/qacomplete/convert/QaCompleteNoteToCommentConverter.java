/*
 * Maps QA Complete notes to connector comments when reading, and comments to new-note requests
 * when writing. Reading first puts the owning entity's project on the shared comment builder. It
 * then copies description, id and creation time into standard fields, and update time and user
 * name into the QA Complete comment schema. Writing sends only the comment text; id, dates and
 * author are not carried into the new note.
 */
package com.selvovo.connector.smartbear.qacomplete.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteNewNote;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteNote;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteCommentSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaCompleteNoteToCommentConverter
		implements ToEntityValueConverter<QaCompleteNote, Comment>,
		ToModelValueConverter<Comment, QaCompleteNewNote> {
	@Inject
	private CommentBuilder commentBuilder;
	@Inject
	private Conversions conversions;

	@Override
	public @Nullable
	Comment toEntityValue(Entity entity, Field<Comment> field, QaCompleteNote note) {
		// The conversion is tied to commentBuilder, so each applyTo below writes into it.
		ToEntityValueConversion conversion = conversions.forEntity(commentBuilder);
		commentBuilder.setAttribute(ArtifactFields.PROJECT,
				entity.getAttributeChecked(ArtifactFields.PROJECT));

		conversion.convert(note.getDescription()).applyTo(CommentFields.CONTENT);
		conversion.convert(note.getId()).applyTo(CommentFields.ID);
		conversion.convert(note.getDateCreated()).applyTo(CommentFields.CREATED);

		// Update time and user have no standard comment field, so they use the QA Complete comment
		// schema.
		conversion.convert(note.getDateUpdated()).applyTo(QaCompleteCommentSchema.UPDATED);
		conversion.convert(note.getUserName()).applyTo(QaCompleteCommentSchema.USER);

		return commentBuilder.create();
	}

	@Override
	public QaCompleteNewNote toModelValue(Entity entity, Field<Comment> field, Comment value) {
		// In this direction the conversion reads values out of the comment instead of writing them
		// into a builder.
		ToModelValueConversion conversion = conversions.forEntity(value);
		QaCompleteNewNote note = new QaCompleteNewNote();
		// CONTENT is the only value copied into the new note.
		note.setDescription(conversion.convertValueOf(CommentFields.CONTENT).to(String.class));
		return note;
	}
}
