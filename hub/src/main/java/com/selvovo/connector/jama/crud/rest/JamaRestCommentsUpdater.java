/*
 * Converts a delta's new comments into Jama comment requests through the supplied conversion, then
 * posts each one to the comments endpoint as its own request. The constructor only stores its
 * collaborators, and update does all the work.
 */
package com.selvovo.connector.jama.crud.rest;

import com.google.common.base.Strings;
import com.selvovo.artifacts.CommentsDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.jama.model.rest.JamaRestCommentRequest;
import com.selvovo.connector.jama.model.rest.JamaRestMetaResponse;
import com.selvovo.connector.jama.schema.JamaFields;

import java.util.List;

public class JamaRestCommentsUpdater {

	private final RestClient client;
	private final ToModelValueConversion conversion;
	private final CommentsDelta commentsDelta;

	public JamaRestCommentsUpdater(
			RestClient client, ToModelValueConversion conversion, CommentsDelta commentsDelta) {
		this.client = client;
		this.conversion = conversion;
		this.commentsDelta = commentsDelta;
	}

	public void update() {
		List<JamaRestCommentRequest> jamaComments = conversion.convert(JamaFields.COMMENTS, commentsDelta.getNewComments())
				.toListOf(JamaRestCommentRequest.class);
		for (JamaRestCommentRequest jamaComment: jamaComments) {
			// Comments whose converted text is null or empty are skipped, so a delta holding only
			// blank comments sends no request at all.
			if (!Strings.isNullOrEmpty(jamaComment.getCommentText())) {
				client.doPost("{#base}/comments", JamaRestMetaResponse.class, jamaComment);
			}
		}
	}

}
