/*
 * Builds a Comment entity value from a Targetprocess comment model. Each model property goes
 * through a conversion bound to the injected CommentBuilder into its comment field, and the
 * builder then creates the result.
 */
package com.selvovo.connector.taucraft.targetprocess.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessComment;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessCommentFields;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessCommentModelConverter
		implements
		ToEntityValueConverter<TargetprocessComment, com.selvovo.artifacts.types.Comment> {

	@Inject
	private CommentBuilder commentBuilder;

	@Inject
	private Conversions conversions;

	@Nullable
	@Override
	public com.selvovo.artifacts.types.Comment toEntityValue(
			Entity originalEntity,
			Field<com.selvovo.artifacts.types.Comment> field,
			TargetprocessComment value) {
		// The conversion writes into the injected builder. Every call to this method reuses that
		// one builder instance, so the values set here are what create() uses below.
		ToEntityValueConversion conversion = conversions
				.forEntity(commentBuilder);
		conversion.convert(value.getId()).applyTo(
				TargetprocessCommentFields.ID);
		conversion.convert(value.getCreateDate()).applyTo(
				TargetprocessCommentFields.CREATED_DATE);
		// The owner is converted as a String-to-Object map, not as a plain value.
		conversion.convert(value.getOwner()).asMapOf(String.class, Object.class)
				.applyTo(TargetprocessCommentFields.OWNER);
		conversion.convert(value.getDescription()).applyTo(
				TargetprocessCommentFields.DESCRIPTION);
		// The parent id is converted to Long and stored as the comment it replies to.
		conversion.convert(value.getParentId()).as(Long.class)
				.applyTo(TargetprocessCommentFields.IN_REPLY_TO);
		return commentBuilder.create();
	}

}
