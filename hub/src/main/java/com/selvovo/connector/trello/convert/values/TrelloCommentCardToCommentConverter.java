/*
 * Builds a comment from a Trello comment card: the injected comment builder has its empty,
 * non-custom fields filled from the card through a conversion bound to that builder, and create
 * then yields the comment.
 */
package com.selvovo.connector.trello.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.trello.convert.TrelloToEntityValueConverter;
import com.selvovo.connector.trello.model.TrelloCommentCard;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloCommentCardToCommentConverter implements ToEntityValueConverter<TrelloCommentCard, Comment> {

	@Inject
	private CommentBuilder commentBuilder;

	@Inject
	private Conversions conversions;
	
	@Override
	@Nullable
	public Comment toEntityValue(Entity entity, Field<Comment> field, TrelloCommentCard value) {
		// Fields the builder already holds are left as they are, since only empty fields are
		// filled.
		return new TrelloToEntityValueConverter(conversions.forEntity(commentBuilder), value,
				commentBuilder).convertOntoEntity(CommentBuilder.class).create();

	}

}
