/*
 * Attaches a file to an existing Zendesk ticket in two requests: ZendeskFileUploader first uploads
 * the content and returns an upload token, then a ticket PUT adds a comment that references that
 * token. The comment is an immutable map with a body naming the file, the converted author id, a
 * one-element uploads list and public set to false, wrapped by
 * ZendeskTicketRequest.requestFromComment. The upload has to come first, because the token it
 * returns is part of the comment.
 */
package com.selvovo.connector.zendesk.crud;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.zendesk.model.ZendeskTicketRequest;
import com.selvovo.connector.zendesk.schema.ZendeskAttachmentFields;
import com.selvovo.connector.zendesk.schema.ZendeskCommentFields;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;

/**
 * Upload a file attachment from Artifacts to Zendesk as a private comment on a ticket.
 *
 */
public class ZendeskCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source)
			throws IOException {
		ZendeskFileUploader uploader = new ZendeskFileUploader(client);
		// A null token already fails inside uploadFile through checkNotNull, so no ticket update
		// is sent without one.
		String uploadToken = uploader.uploadFile(attachment, source);
		Map<String, Object> serializedComment = serializeAttachmentAsComment(attachment, uploadToken);

		// The ticket id comes from the artifact handle, not from the attachment, and fills the
		// {id} path variable of the PUT.
		Long id = artifactHandle.getAttributeChecked(ZendeskFields.ID);
		client.createPut("/tickets/{id}.json", id).execute(ZendeskTicketRequest.class,
				ZendeskTicketRequest.requestFromComment(serializedComment));
	}

	private Map<String, Object> serializeAttachmentAsComment(Attachment attachment, String uploadToken) {
		String fileName = attachment.getAttributeChecked(ZendeskAttachmentFields.FILENAME);
		// The author is converted to the numeric Zendesk user id, the same Long form that
		// ZendeskCommentSerializer uses for PersonHandle fields.
		Long author = conversions.forEntity(attachment).convertValueOf(ZendeskAttachmentFields.AUTHOR).to(Long.class);
		// The immutable map rejects null values, so an author that converts to null fails here
		// rather than being sent. Zendesk takes privacy as the inverted "public" flag, as
		// ZendeskCommentSerializer sends it.
		return ImmutableMap.<String, Object> builder().put(ZendeskCommentFields.BODY.getIdentity(),
				createCommentContent(fileName)).put(ZendeskCommentFields.AUTHOR_CREATION.getIdentity(), author).put(
				"uploads", Collections.singletonList(uploadToken)).put("public", false).build();
	}

	private String createCommentContent(String fileName) {
		// For a file name report.pdf the comment body becomes "Attached report.pdf".
		return MessageFormat.format("Attached {0}", fileName);
	}

}
