/*
 * Builds a comment entity from a v3 comment by applying its fields to the injected comment builder
 * through the conversion service. The comment's own id and, for replies, its parent's id are both
 * rewritten into the v1 path form under the owning entity's formatted id. As a result, reply links
 * match the ids produced for the other comments of the same item.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Comment;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3CommentConverter implements ToEntityValueConverter<CodeBeamerV3Comment, Comment> {

	@Inject
	private Conversions conversions;

	@Inject
	private CommentBuilder commentBuilder;

	@Override
	@Nullable
	public Comment toEntityValue(Entity entity, Field<Comment> field, CodeBeamerV3Comment comment) {
		ToEntityValueConversion conversion = conversions.forEntity(commentBuilder);

		// Note: The comment id is kept in V1 format.
		conversion.convert(getV1CommentID(comment.getId(), entity)).applyTo(CommentFields.ID);
		conversion.convert(comment.getComment()).applyTo(CommentFields.CONTENT);
		conversion.convert(comment.getCreatedDate()).applyTo(CommentFields.CREATED);
		conversion.convert(comment.getCreator()).applyTo(CommentFields.CREATOR);

		// Top-level comments leave the in-reply-to field unset.
		if (comment.getParent() != null) {
			conversion.convert(getParentId(comment, entity)).applyTo(CommentFields.IN_REPLY_TO);
		}

		return commentBuilder.create();
	}

	private String getParentId(CodeBeamerV3Comment comment, Entity entity) {
		// checkNotNull satisfies null analysis for this second getParent() call; the caller has
		// already ruled out null.
		String parentCommentId = Preconditions.checkNotNull(comment.getParent()).getId();
		return getV1CommentID(parentCommentId, entity);
	}

	/**
	 * Create a {@link Comment#getId()} in the V1 format.
	 */
	private String getV1CommentID(String commentId, Entity entity) {
		String itemId = entity.getAttributeChecked(ArtifactFields.FORMATTED_ID);
		// For example, item 42 and comment 9 give "/item/42/comment/9".
		return UriUtil.replacePathSegments("/item/{itemId}/comment/{commentId}", new Object[] { itemId, commentId });
	}

}
