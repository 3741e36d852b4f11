/*
 * Sends comments to an item's comments endpoint as multipart payloads that carry the text and the
 * fixed format "Wiki". New comments from an update delta are posted one at a time, and any comment
 * with empty content is skipped. A comment with an in-reply-to value is posted under its parent's
 * path instead. Transition comments get their text and target item directly, and their path is
 * built from the item's formatted id.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.RichText;

import java.util.List;

public class CodeBeamerV3CommentCreator {

	/**
	 * Comments with no content are skipped, so an empty list, or a list of empty comments, sends
	 * no request.
	 */
	static void createNewCommentsOnItemUpdate(RestClient restClient, ArtifactDelta artifactDelta) {
		List<Comment> comments = artifactDelta.getCommentsDelta().getNewComments();
		for (Comment comment : comments) {
			if (!comment.isAttributeEmpty(CommentFields.CONTENT)) {
				StreamingMultipartPayload payload = getPayload(comment);
				createComment(restClient, comment, payload);
			}
		}

	}

	public static void createTransitionCommentOnItem(RestClient restClient, RichText content, ArtifactHandle item) {
		StreamingMultipartPayload payload = getPayload(content);
		String path = UriUtil.replacePathSegments("/items/{id}/comments",
				item.getAttributeChecked(ArtifactFields.FORMATTED_ID));
		restClient.createPost(path).execute(Void.class, payload);
	}
	
	private static StreamingMultipartPayload getPayload(Comment comment) {
		return getPayload(comment.getAttributeChecked(CommentFields.CONTENT));
	}

	private static StreamingMultipartPayload getPayload(RichText commentContent) {
		StreamingMultipartPayload payload = StreamingMultipartPayload.create();
		payload.addPart("comment", commentContent.getContent());
		payload.addPart("commentFormat", "Wiki");
		return payload;
	}

	private static void createComment(RestClient restClient, Comment comment, StreamingMultipartPayload payload) {
		if (comment.isAttributeEmpty(CommentFields.IN_REPLY_TO)) {
			// A top-level comment keeps the {#$formattedid} placeholder in its path rather than an
			// explicit id, unlike the transition path, which fills the id in itself.
			restClient.createPost("/items/{#$formattedid}/comments").execute(Void.class, payload);
		} else {
			createReplyComment(restClient, comment, payload);
		}
	}

	private static void createReplyComment(RestClient restClient, Comment comment, StreamingMultipartPayload payload) {
		String parentId = comment.getAttributeChecked(CommentFields.IN_REPLY_TO);
		String v3ParentId = parseCommentIdFromUri(parentId);
		restClient.createPost("/items/{#$formattedid}/comments/{parentID}", v3ParentId).execute(Void.class, payload);
	}

	/**
	 * Keeps only the text after the last slash, so "items/5/comments/42" gives "42"; a value with
	 * no slash comes back whole.
	 */
	private static String parseCommentIdFromUri(String v2CommentId) {
		String[] split = v2CommentId.split("/");
		return split[split.length - 1];
	}
}
