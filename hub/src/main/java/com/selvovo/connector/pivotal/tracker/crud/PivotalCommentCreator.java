/*
 * Turns generic comments into Tracker comment models and posts them. buildPivotalComments maps
 * each comment through its own conversion and keeps list order. postNewComments sends the built
 * models with one POST per comment, also in list order. Artifact creation skips posting and embeds
 * the built list in its create payload instead.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.pivotal.tracker.model.PivotalArtifactModificationResponse;
import com.selvovo.connector.pivotal.tracker.model.PivotalComment;
import com.selvovo.connector.pivotal.tracker.schema.PivotalCommentSchema;

import java.util.List;
import java.util.stream.Collectors;

public class PivotalCommentCreator {

	private final Conversions conversions;
	private final RestClient restClient;

	public PivotalCommentCreator(Conversions conversions, RestClient restClient) {
		this.conversions = conversions;
		this.restClient = restClient;
	}

	public List<PivotalComment> buildPivotalComments(List<Comment> comments) {
		return comments.stream().map(comment -> buildPivotalComment(comment)).collect(Collectors.toList());
	}

	private PivotalComment buildPivotalComment(Comment comment) {
		PivotalComment pivotalComment = new PivotalComment();
		// Each comment gets a conversion built from that comment, so field values are read from
		// the comment and not from the parent artifact.
		ToModelValueConversion conversion = conversions.forEntity(comment);
		pivotalComment.setPersonId(conversion.convertValueOf(PivotalCommentSchema.CREATOR).to(Long.class));
		pivotalComment.setText(conversion.convertValueOf(PivotalCommentSchema.TEXT).to(String.class));

		// Commit identifier and commit type are copied only when the comment's schema declares the
		// commit identifier field; otherwise both stay unset on the model.
		if (comment.getSchema().hasField(PivotalCommentSchema.COMMIT_IDENTIFIER)) {
			pivotalComment.setCommitIdentifier(conversion.convertValueOf(PivotalCommentSchema.COMMIT_IDENTIFIER).to(String.class));
			pivotalComment.setCommitType(conversion.convertValueOf(PivotalCommentSchema.COMMIT_TYPE).to(String.class));
		}

		return pivotalComment;
	}

	public void postNewComments(List<PivotalComment> pivotalComments) {
		pivotalComments.stream().forEach(pivotalComment -> postNewComment(pivotalComment));
	}

	private void postNewComment(PivotalComment pivotalComment) {
		// The response is parsed as a modification response but neither returned nor checked here.
		restClient.doPost("/projects/{#$project}/{#type}/{#$handleId}/comments?fields={#commentFields}", PivotalArtifactModificationResponse.class, pivotalComment);
	}
}
