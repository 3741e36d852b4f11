/*
 * Posts the new comments of one requirement to iRise. createComments walks the delta's new
 * comments. Any comment without a reply target gets the requirement's key, so it attaches to the
 * requirement itself. Each comment is turned into a create-comment payload and sent under the
 * project. All state is fixed by the package-private constructor.
 */
package com.selvovo.connector.irise.crud;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.CommentsDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.model.IRiseCreateComment;
import com.selvovo.connector.irise.schema.IRiseCommentFields;

/**
 * Create a comment in iRise
 */
public class IRiseCommentCreator {

	private final ValueWithLabel project;
	private final String reqKey;
	private final CommentsDelta delta;
	private final RestClient client;
	private final ArtifactService service;
	private final Conversions conversions;

	IRiseCommentCreator(RestClient client, ArtifactService service, Conversions conversions,
			ValueWithLabel project, String reqKey, CommentsDelta delta) {
		this.conversions = conversions;
		this.project = project;
		this.reqKey = reqKey;
		this.delta = delta;
		this.client = client;
		this.service = service;
	}

	void createComments() {
		for (Comment comment : delta.getNewComments()) {

			if (comment.isAttributeEmpty(IRiseCommentFields.IN_REPLY_TO)) {
				// Set its replyTo to the key of this requirement
				comment = comment.copy().setAttribute(IRiseCommentFields.IN_REPLY_TO, reqKey).create();
			}

			// A new IRiseClient wrapping the same RestClient is made for every comment.
			IRiseClient iRiseClient = new IRiseClient(client);

			iRiseClient.createComment(project, toPayload(comment));
		}
	}

	/**
	 * Text and creator are set only when present. The creator is resolved into a full person
	 * record through the service. The reference id is always passed, and after createComments it
	 * holds either the original reply target or the requirement key.
	 */
	private IRiseCreateComment toPayload(Comment comment) {
		IRiseCreateComment.IRiseCreateCommentBuilder builder = IRiseCreateComment.builder();
		ToModelValueConversion conversion = conversions.forEntity(comment);

		RichText richText = conversion.convertValueOf(IRiseCommentFields.TEXT).to(RichText.class);
		if (richText != null) {
			builder.setText(richText.getContent());
		}

		builder.setReferenceId(conversion.convertValueOf(IRiseCommentFields.IN_REPLY_TO).to(String.class));
		PersonHandle personHandle = conversion.convertValueOf(IRiseCommentFields.CREATOR).to(PersonHandle.class);
		if (personHandle != null) {
			builder.setCreator(service.retrievePerson(personHandle));
		}

		return builder.build();
	}

}
