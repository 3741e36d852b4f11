/*
 * Updates a bug from an artifact delta. The changed fields, with worked time adjusted, are sent in
 * one PUT. When the delta holds more than one new comment, each comment after the first is then
 * posted on its own in list order.
 */
package com.selvovo.connector.mozilla.bugzilla.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaToPayloadConverter;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.inject.Inject;

public class BugzillaUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient client;

	@Override
	protected void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException {
		Map<String, Object> editBugPayload = convertToRestPayload(delta);

		// The edit is sent before any extra comments, so the comments are posted only after the
		// PUT has returned.
		client.createPut("/bug/{#id}").execute(Void.class, editBugPayload);

		List<Comment> newComments = delta.getCommentsDelta().getNewComments();
		// With zero or one new comment no extra request is made; the first comment is never posted
		// here.
		if (newComments.size() > 1) {
			createRemainingComments(newComments);
		}
	}

	private Map<String, Object> convertToRestPayload(ArtifactDelta delta) {
		return BugzillaToPayloadConverter
				.convert(conversions.forEntity(delta), delta.getChangedFields())
				.convertWorkedTime(delta)
				.getPayload();
	}

	private void createRemainingComments(List<Comment> comments) {
		// Example: three new comments lead to two POSTs, for the second and third, in that order.
		Stream<Comment> createdComments = comments.stream()
				.skip(1);

		createdComments
				.map(this::convertCommentToRestPayload)
				.forEachOrdered(this::postComment);
	}

	private Map<String, Object> convertCommentToRestPayload(Comment comment) {
		return BugzillaToPayloadConverter
				.convert(conversions.forEntity(comment), comment.getSchema().getFields()).getPayload();
	}

	private void postComment(Map<String, Object> commentPayload) {
		client.createPost("/bug/{#id}/comment").execute(Void.class, commentPayload);
	}

}
