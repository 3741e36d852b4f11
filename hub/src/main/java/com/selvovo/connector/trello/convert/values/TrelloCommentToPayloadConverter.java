/*
 * Turns a comment into a payload map by running a TrelloToPayloadConverter over every field of the
 * comment's own schema, with a model conversion bound to the comment itself.
 */
package com.selvovo.connector.trello.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.trello.convert.TrelloToPayloadConverter;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloCommentToPayloadConverter implements ToModelValueConverter<Comment, Map> {

	@Inject
	private Conversions conversions;

	@Override
	@Nullable
	public Map toModelValue(Entity entity, Field<Comment> field, Comment value) {
		// The raw Map return type matches the raw type parameter on the class.
		return new TrelloToPayloadConverter(conversions.forEntity(value), value.getSchema().getFields())
				.createPayloadMap();
	}

}
