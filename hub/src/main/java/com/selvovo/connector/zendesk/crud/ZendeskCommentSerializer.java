package com.selvovo.connector.zendesk.crud;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.CommentsDelta;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.zendesk.schema.ZendeskCommentFields;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Utility class to convert the new comments of a CommentsDelta into maps of field to value, so that the Zendesk
 * API data types can be serialized and sent over in a JSON request.
 * 
 */
public class ZendeskCommentSerializer {

	private final List<Comment> comments;
	private final Conversions conversions;

	public ZendeskCommentSerializer(CommentsDelta delta, Conversions conversions) {
		this.conversions = conversions;
		this.comments = delta.getNewComments();
	}

	/**
	 * Build the fields and their values for each new comment that can be sent to a Zendesk ticket update operation.
	 * 
	 * @return list of maps with String keys and Object values, one per new comment
	 */
	public List<Map<String, Object>> build() {
		// A null entity yields an empty map rather than being skipped, so the result always holds
		// one map per new comment, in list order.
		return FluentIterable.from(comments).transform(new Function<Entity, Map<String, Object>>() {

			@Override
			@Nullable
			public Map<String, Object> apply(@Nullable Entity entity) {
				Map<String, Object> commentMapping = new HashMap<>();
				if (entity != null) {
					// The conversion is built per comment, because each comment is its own entity
					// with its own values.
					ToModelValueConversion conversion = conversions.forEntity(entity);
					for (Field<?> field : entity.getSchema().getFields()) {
						if (isPrivateField(field)) {
							// The value is read from the entity instead of converted; when the
							// attribute is absent the comment is sent as not public.
							Boolean isPrivate = entity.getAttribute(ZendeskCommentFields.PRIVATE_CREATION);
							// Zendesk expects the inverse flag: a private comment is not public.
							commentMapping.put("public", isPrivate != null ? !isPrivate : false);
						} else if (field.getType().equals(PersonHandle.class)) {
							// Relation field; handle using corresponding zendeskKey-based handle to PersonHandle
							commentMapping.put(field.getIdentity(),
									conversion.convertValueOf(field).to(Long.class));
						} else {
							// value field. Map directly to corresponding identity.
							commentMapping.put(field.getIdentity(), conversion.convertValueOf(field).to(String.class));
						}
					}
				}
				return commentMapping;
			}
		}).toList();
	}

	/**
	 * Matches by field equality, so only the exact PRIVATE_CREATION field gets the inverted
	 * "public" key.
	 */
	private static boolean isPrivateField(Field<?> field) {
		return field.equals(ZendeskCommentFields.PRIVATE_CREATION);
	}

}
