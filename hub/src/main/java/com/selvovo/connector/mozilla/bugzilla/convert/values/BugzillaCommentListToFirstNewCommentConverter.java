/*
 * Turns an entity's comment list into the payload of its first comment not yet created in the
 * backend. Comments are scanned in list order, and the first whose isCreated is false is converted
 * field by field with BugzillaToPayloadConverter. That conversion uses the conversion obtained for
 * that comment. Any later new comments in the list are not included.
 */
package com.selvovo.connector.mozilla.bugzilla.convert.values;

import com.google.common.base.Predicates;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaToPayloadConverter;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Finds the first Comment in a list that has yet to be created in the backend.
 */
public class BugzillaCommentListToFirstNewCommentConverter implements ToModelValueConverter<List<Comment>, Object> {
	@Inject
	private Conversions conversions;

	@Override
	@Nullable
	public Object toModelValue(final Entity entity, final Field<List<Comment>> field,
			final List<Comment> comments) {
		// An empty list, or one in which every comment is already created, throws
		// IllegalStateException.
		final Comment firstNewComment = comments.stream()
				.filter(Predicates.not(comment -> comment.isCreated()))
				.findFirst()
				.orElseThrow(() -> new IllegalStateException("Converter should only be called if new comments exist"));

		return convertToModelValue(firstNewComment);
	}

	private Map<String, Object> convertToModelValue(final Comment comment) {
		// Returns the converter's payload map itself.
		return BugzillaToPayloadConverter
				.convert(conversions.forEntity(comment), comment.getSchema().getFields()).getPayload();
	}
}
