/*
 * Posts each new comment of an artifact's change set to Blueprint, one request per comment, in the
 * order getNewComments returns them. The artifact handle is taken once in the constructor and is
 * used to build every request URL.
 */
package com.selvovo.connector.blueprint.crud;

import com.google.common.base.Splitter;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.CommentsDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.blueprint.BlueprintArtifactUrlBuilder;
import com.selvovo.connector.blueprint.BlueprintUtils;
import com.selvovo.connector.blueprint.model.BlueprintComment;

/**
 * Add comments to a blueprint artifact.
 */
public class BlueprintCommentUpdater {

	private final RestClient client;
	private final ArtifactDelta artifactDelta;
	private final ArtifactHandle handle;

	public BlueprintCommentUpdater(RestClient client, ArtifactDelta artifactDelta) {
		this.client = client;
		this.artifactDelta = artifactDelta;
		this.handle = artifactDelta.toArtifact().toHandle();
	}

	public void update() {
		CommentsDelta commentsDelta = artifactDelta.getCommentsDelta();
		for (Comment comment : commentsDelta.getNewComments()) {
			addComment(comment);
		}
	}

	private void addComment(Comment comment) {
		RichText richText = comment.getAttribute(CommentFields.CONTENT);
		// A comment with no content is posted as an empty string; any other content is first
		// wrapped in HTML tags.
		String content = richText == null ? "" : BlueprintUtils.wrapRichTextWithHtmlTags(richText.getContent());

		BlueprintComment blueprintComment = new BlueprintComment(content);
		client.doPost(getUrl(comment), BlueprintComment.class, blueprintComment);
	}

	private String getUrl(Comment comment) {
		BlueprintArtifactUrlBuilder builder = new BlueprintArtifactUrlBuilder().forArtifact(handle);
		String replyToId = comment.getAttribute(CommentFields.IN_REPLY_TO);
		// Comments without a reply target go to the artifact's add-comment URL; replies go to the
		// reply URL of the target comment.
		if (replyToId == null) {
			return builder.toAddCommentUrl();
		} else {
			// Only the text before the first '.' is kept, and leading dots are skipped, so "17.3"
			// becomes "17". A value made only of dots leaves no element, and next() throws.
			replyToId = Splitter.on('.').omitEmptyStrings().split(replyToId).iterator().next();
			return builder.forComment(replyToId).toReplyToCommentUrl();
		}
	}

}
