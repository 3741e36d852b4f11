/*
 * Removes an attachment from an iRise requirement: the id is taken out of the requirement's
 * attachments custom attribute and written back, and only then is the stored attachment deleted
 * through the client. The artifact is fetched once via ArtifactService and supplies both the
 * current ids and the project and key for the update, while the final delete reads the project
 * from the handle. If the update throws, the stored attachment is left in place.
 */
package com.selvovo.connector.irise.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.IRiseFields;
import com.selvovo.connector.irise.model.IRiseUpdateRequirement;
import com.selvovo.connector.irise.schema.IRiseArtifactHandleSchema;
import com.selvovo.connector.irise.schema.IRiseAttachmentSchema;
import com.selvovo.connector.irise.schema.IRiseSchemaUtils;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class IRiseDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient client;
	@Inject
	private ArtifactService service;
	@Inject
	private Conversions conversions;

	@Override
	protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment) {
		// The remote attachment id comes from the attachment's own attributes, not from its
		// filename.
		String attachmentId = attachment.getAttributeChecked(IRiseAttachmentSchema.ATTACHMENT_ID);
		Artifact artifact = service.retrieveArtifact(artifactHandle);
		List<String> attachmentIds = removeAttachmentId(artifact, attachmentId);
		updateRequirement(artifact, attachmentIds);
		removeAttachment(artifactHandle, attachmentId);
	}

	private void removeAttachment(ArtifactHandle artifactHandle, String attachmentId) {
		ValueWithLabel project = artifactHandle.getAttributeChecked(IRiseArtifactHandleSchema.PROJECT);
		new IRiseClient(client).deleteAttachment(project, attachmentId);
	}

	private List<String> removeAttachmentId(Artifact artifact, String attachmentId) {
		List<String> attachmentIds = IRiseSchemaUtils.getAttachmentIds(artifact);
		// List.remove returns false when the id is absent, so checkState throws
		// IllegalStateException with the id in its message before the requirement is updated or
		// anything is deleted.
		Preconditions.checkState(attachmentIds.remove(attachmentId), "Attachment %s not found", attachmentId);
		if (attachmentIds.isEmpty()) {
			// send a single empty id when no attachments remain
			return Collections.singletonList("");
		}
		return attachmentIds;
	}

	private void updateRequirement(Artifact artifact, List<String> attachmentIds) {
		ValueWithLabel project = artifact.getAttributeChecked(IRiseFields.PROJECT);
		String key = artifact.getAttributeChecked(IRiseFields.KEY);
		// As in attachment creation, the update builder is made from a delta of an unmodified
		// working copy, and then only the attachments attribute is set, with its category and name
		// read from the standard attachments field.
		IRiseUpdateRequirement.IRiseUpdateRequirementBuilder builder = new IRiseUpdateRequirementBuilderFactory(
				artifact, artifact.createWorkingCopy().toDelta(), conversions.forEntity(artifact))
				.createUpdateRequirementBuilder();

		Field<?> attachmentsField = artifact.getSchema().getFieldChecked(StandardFields.ATTACHMENTS);
		String attachmentsCategory = attachmentsField.getProperty(IRiseSchemaUtils.FIELD_PROPERTY_ATTRIBUTE_CATEGORY);
		String attachmentsName = attachmentsField.getPropertyChecked(IRiseSchemaUtils.FIELD_PROPERTY_ATTRIBUTE_NAME);
		// The list replaces the attribute's whole value, so for ids [a, b] with b removed the
		// requirement ends up with [a].
		builder.setCustomAttribute(attachmentsCategory, attachmentsName, attachmentIds);
		new IRiseClient(client).updateRequirement(project, key, builder.build());
	}
}
