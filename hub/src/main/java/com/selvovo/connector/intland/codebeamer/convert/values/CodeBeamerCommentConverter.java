/*
 * Converts comments in both directions between codeBeamer and the artifact model. Toward the
 * entity, each codeBeamer value is written to the comment builder through apply, which skips nulls
 * so that absent values leave fields unset, and a comment with no text is marked synthetic. Toward
 * the model, only the parent comment URI and the text are copied into a new CodeBeamerComment.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerComment;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class CodeBeamerCommentConverter implements ToEntityValueConverter<CodeBeamerComment, Comment>,
		ToModelValueConverter<Comment, CodeBeamerComment> {

	@Inject
	private Conversions conversions;
	@Inject
	private CommentBuilder commentBuilder;

	@Override
	@Nullable
	public Comment toEntityValue(Entity entity, Field<Comment> field, CodeBeamerComment codeBeamerComment) {
		ToEntityValueConversion conversion = conversions.forEntity(commentBuilder);
		apply(conversion, CommentFields.ID, codeBeamerComment.getUri());
		apply(conversion, CommentFields.CONTENT, codeBeamerComment.getComment());
		apply(conversion, CommentFields.CREATED, codeBeamerComment.getCreatedDate());
		apply(conversion, CommentFields.CREATOR, codeBeamerComment.getCreator());
		apply(conversion, CommentFields.IN_REPLY_TO, codeBeamerComment.getParentCommentUri());
		// Computed from the text, so it is never skipped: empty text "" gives CONTENT "" and
		// SYNTHETIC true, while null text leaves CONTENT unset and still sets SYNTHETIC true.
		apply(conversion, CommentFields.SYNTHETIC, Strings.isNullOrEmpty(codeBeamerComment.getComment()));
		return commentBuilder.create();
	}

	private void apply(ToEntityValueConversion toEntity, FieldTemplate<?> toFieldTemplate,
			@Nullable Object value) {
		if ( value != null ) {
			toEntity.convert(value).applyTo(toFieldTemplate);
		}
	}

	@Override
	@Nullable
	public CodeBeamerComment toModelValue(Entity entity, Field<Comment> field, Comment value) {
		// ID, creation date and creator are not copied in this direction.
		CodeBeamerComment.CodeBeamerCommentBuilder builder = CodeBeamerComment.builder();
		ToModelValueConversion conversion = conversions.forEntity(value);
		builder.parentCommentUri(conversion.convertValueOf(CommentFields.IN_REPLY_TO).to(String.class));
		builder.comment(conversion.convertValueOf(CommentFields.CONTENT).to(String.class));
		return builder.build();
	}
}
