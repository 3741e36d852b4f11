/*
 * Pushes each comment added in an artifact delta to a remote issue as an "editissue" command over
 * SOAP. postComments first checks that the repository names a comment field, then converts every
 * new comment to plain text and posts it in its own call. For example, a delta with three new
 * comments produces three requests. Nothing is sent when the repository attribute is unset or the
 * field lookup returns null.
 */
package com.selvovo.connector.ptc.integrity.comments;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.ptc.integrity.IntegrityRepositorySchema;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityPostCommentsOperation {
	private final SoapClient client;
	private final ArtifactRepository repository;
	private final Conversions conversions;

	public IntegrityPostCommentsOperation(SoapClient client, ArtifactRepository repository, Conversions conversions) {
		this.client = client;
		this.repository = repository;
		this.conversions = conversions;
	}

	public void postComments(ArtifactDelta delta, Long issueId) {
		Field<?> commentField = getCommentField(delta);
		if (commentField == null) {
			return;
		}
		// Comments are posted in list order; an exception from one call leaves the later comments
		// unsent, because it propagates out of forEach.
		getNewComments(delta).stream().forEach(comment -> convertAndPostComment(commentField, issueId, comment));
	}

	@Nullable
	private Field<?> getCommentField(ArtifactDelta delta) {
		// The attribute value is only checked for presence; the returned field is the artifact
		// schema's comments field, not a field looked up by this name.
		String fieldName = repository.getAttribute(IntegrityRepositorySchema.COMMENT_FIELD);
		if (fieldName == null) {
			return null;
		}
		return delta.toArtifact().getSchema().getField(ArtifactFields.COMMENTS);
	}

	private List<Comment> getNewComments(ArtifactDelta delta) {
		return delta.getCommentsDelta().getNewComments();
	}

	private void convertAndPostComment(Field<?> commentField, Long issueId, Comment comment) {
		String commentContent = convertContent(comment);
		postComment(commentField, issueId, commentContent);
	}

	private String convertContent(Comment comment) {
		ToModelValueConversion conversion = conversions.forEntity(comment);
		// A null conversion result becomes an empty string, so the comment is still posted with
		// empty content.
		return Strings.nullToEmpty(conversion.convertValueOf(IntegrityCommentSchema.CONTENT).to(String.class));
	}

	public void postComment(Field<?> commentField, Long issueId, String commentContent) {
		IntegrityCommandRequest request = buildRequest(commentField, issueId, commentContent);
		// The call's response is typed as IntegrityWorkItemsResponse but is not used.
		client.doCall("/2009/Generic/", IntegrityWorkItemsResponse.class, request);
	}

	private IntegrityCommandRequest buildRequest(Field<?> commentField, Long issueId, String content) {
		return IntegrityCommandBuilder.newIntegrityCommandBuilder(repository, "editissue")
				.withSelection(String.valueOf(issueId)).withField(commentField, content).create();
	}
}
