/*
 * When an item is updated, converts the delta's new comments into codeBeamer comment payloads and
 * POSTs each one to the item's comment endpoint. After every post it waits through the sleeper,
 * whose pause length comes from a system property.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.CommentsDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerComment;

import java.util.List;

/**
 * Creates new comments on an item when it is updated.
 */
public class CodeBeamerCommentCreator {

	private final CodeBeamerCommentOperationSleeper commentOperationSleeper = new CodeBeamerCommentOperationSleeper();

	void createNewCommentsOnItemUpdate(RestClient restClient, Conversions conversions, ArtifactDelta artifactDelta) {
		CommentsDelta commentsDelta = artifactDelta.getCommentsDelta();
		List<Comment> newComments = commentsDelta.getNewComments();
		// With no new comments, both the conversion and all requests are skipped.
		if (!newComments.isEmpty()) {
			List<CodeBeamerComment> codeBeamerComments = conversions.forEntity(artifactDelta)
					.convert(ArtifactFields.COMMENTS, newComments).toListOf(CodeBeamerComment.class);

			// Comments are posted one at a time in list order. If a post throws, the later
			// comments are not sent.
			codeBeamerComments.forEach(x -> createCommentOnUpdate(restClient, x));
		}
	}

	private void createCommentOnUpdate(RestClient restClient, CodeBeamerComment comment) {
		restClient.createPost("/item/{#$formattedid}/comment").execute(Void.class, comment);
		// The pause follows every post, including the last one.
		commentOperationSleeper.waitAfterOperation();
	}
}
