/*
 * Adds a file to an iRise requirement in three remote steps: upload the content, append a link to
 * it to the requirement's attachment list, then write the new id into the requirement's
 * attachments custom attribute. Each step wraps the injected RestClient in a new IRiseClient, and
 * the project and key come from the handle's attributes. The upload must run first because the id
 * it returns feeds both later steps.
 */
package com.selvovo.connector.irise.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.model.IRiseAttachment;
import com.selvovo.connector.irise.model.IRiseAttachments;
import com.selvovo.connector.irise.model.IRiseRequirement;
import com.selvovo.connector.irise.model.IRiseUpdateRequirement;
import com.selvovo.connector.irise.schema.IRiseArtifactHandleSchema;
import com.selvovo.connector.irise.schema.IRiseSchemaUtils;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

public class IRiseCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private RestClient client;
	@Inject
	private ArtifactService service;
	@Inject
	private Conversions conversions;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source)
			throws IOException {
		// The steps run in this order because the id returned by the upload is needed by both
		// updates; nothing here rolls back an earlier step if a later one throws.
		String newAttachmentId = uploadAttachment(artifactHandle, attachment, source);
		updateAttachments(artifactHandle, attachment.getFilename(), newAttachmentId);
		updateRequirement(artifactHandle, newAttachmentId);
	}

	private String uploadAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source) {
		String filename = attachment.getFilename();
		StreamingMultipartPayload payload = StreamingMultipartPayload.create();
		// The content goes as a single multipart part named "file", carrying the attachment's
		// filename and the media type chosen by guessMediaType.
		payload.addPart("file", filename, source, guessMediaType(attachment).getType());
		return new IRiseClient(client).uploadAttachment(getProject(artifactHandle), payload);
	}

	private void updateAttachments(ArtifactHandle artifactHandle, String filename, String newAttachmentId) {
		ValueWithLabel project = getProject(artifactHandle);
		String key = getKey(artifactHandle);
		// Reads the current requirement from the server so that its existing attachments are kept;
		// the whole list is sent back with the new one at the end.
		IRiseRequirement requirement = new IRiseClient(client).getRequirement(project, key);
		List<IRiseAttachment> currentAttachments = requirement.getAttachments();

		// Builds the reference path from the project id and the upload id; for project id P1 and
		// upload id 42 it is /ds/projects/P1/attachments/42.
		IRiseAttachment newAttachment = new IRiseAttachment("/ds/projects/" + project.getId() + "/attachments/"
				+ newAttachmentId, filename);
		// ImmutableList.builder keeps the existing order, appends the new entry last and rejects
		// null elements.
		List<IRiseAttachment> attachmentsToSend = ImmutableList.<IRiseAttachment> builder().addAll(currentAttachments)
				.add(newAttachment).build();
		IRiseAttachments updatedAttachments = IRiseAttachments.builder().attachments(attachmentsToSend).build();
		new IRiseClient(client).updateAttachment(project, key, updatedAttachments);
	}

	private void updateRequirement(ArtifactHandle artifactHandle, String newAttachmentId) {
		// Fetches the artifact through ArtifactService to read its schema and current attachment
		// ids, separately from the requirement read in updateAttachments.
		Artifact artifact = service.retrieveArtifact(artifactHandle);
		// The update builder starts from a delta of a fresh, unmodified working copy, and only the
		// attachments attribute is set on it below.
		IRiseUpdateRequirement.IRiseUpdateRequirementBuilder builder = new IRiseUpdateRequirementBuilderFactory(
				artifact, artifact.createWorkingCopy().toDelta(), conversions.forEntity(artifact))
				.createUpdateRequirementBuilder();

		// The new id is appended after the existing ids, and this full list is then written as the
		// value of the attachments attribute.
		List<String> attachmentIds = IRiseSchemaUtils.getAttachmentIds(artifact);
		attachmentIds.add(newAttachmentId);

		// The category and name of the remote attribute come from properties of the standard
		// attachments field; the category is read with getProperty while the name uses
		// getPropertyChecked.
		Field<?> attachmentsField = artifact.getSchema().getFieldChecked(StandardFields.ATTACHMENTS);
		String attachmentsCategory = attachmentsField.getProperty(IRiseSchemaUtils.FIELD_PROPERTY_ATTRIBUTE_CATEGORY);
		String attachmentsName = attachmentsField.getPropertyChecked(IRiseSchemaUtils.FIELD_PROPERTY_ATTRIBUTE_NAME);
		builder.setCustomAttribute(attachmentsCategory, attachmentsName, attachmentIds);
		new IRiseClient(client).updateRequirement(getProject(artifactHandle), getKey(artifactHandle), builder.build());
	}

	/**
	 * Both helpers read their handle attribute through getAttributeChecked.
	 */
	private static ValueWithLabel getProject(ArtifactHandle artifactHandle) {
		return artifactHandle.getAttributeChecked(IRiseArtifactHandleSchema.PROJECT);
	}

	private static String getKey(ArtifactHandle artifactHandle) {
		return artifactHandle.getAttributeChecked(IRiseArtifactHandleSchema.KEY);
	}

}
