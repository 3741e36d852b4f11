/*
 * Posts an artifact's newly added comments to the server. The new comments from the delta are
 * converted through the COMMENTS field conversion into request objects. Each request is then sent
 * as its own POST to the endpoint it carries, and no response body is read.
 */
package com.selvovo.connector.sparxsystems.procloudserver.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerCommentRequest;

import java.util.List;

public class ProCloudServerCommentWriter {

	private final RestClient client;
	private final Conversions conversions;

	public ProCloudServerCommentWriter(RestClient client, Conversions conversions) {
		this.client = client;
		this.conversions = conversions;
	}

	void postComments(ArtifactDelta delta) {
		List<Comment> newComments = delta.getCommentsDelta().getNewComments();
	
		List<ProCloudServerCommentRequest> newRootRequests = conversions.forEntity(delta)
				.convert(ArtifactFields.COMMENTS, newComments).toListOf(ProCloudServerCommentRequest.class);
	
		// One POST per request, sent in list order; an empty list of new comments sends nothing.
		newRootRequests.stream().forEach(comment -> postComment(comment));
	}

	private void postComment(ProCloudServerCommentRequest request) {
		// The request object supplies both the target endpoint and the body.
		client.createPost(request.getEndpoint()).execute(Void.class, request);
	}
}
