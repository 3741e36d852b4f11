/*
 * Creates an attachment on the remote repository with one multipart POST. The first part
 * ("entity") is JSON metadata and the second part ("content") is the streamed file.
 * createAttachment builds the metadata first, so an unsupported owner type fails before any
 * request is sent. It then posts to the attachments path of the artifact's original workspace. If
 * that POST reports the linked artifact as missing, the same payload goes to a retry that targets
 * the workspace the artifact now lives in.
 */
package com.selvovo.connector.hp.nga.crud;

import com.google.gson.Gson;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.HpNgaEntityType.HpNgaSupportedEntityType;
import com.selvovo.connector.hp.nga.HpNgaWorkspaceHistoryRetriever;
import com.selvovo.connector.hp.nga.model.HpNgaAttachment;
import com.selvovo.connector.hp.nga.model.IdAndType;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaPersonSchema;

import java.io.IOException;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	/**
	 * Used both for the first POST and for the retry in retryUsingCurrentWorkspaceIfSupported.
	 */
	@Inject
	private RestClient client;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment,
			ContentSource source) throws IOException {
		String filename = attachment.getFilename();
		StreamingMultipartPayload payload = StreamingMultipartPayload.create();

		HpNgaAttachment attachmentMetadata = buildAttachmentMetadata(artifactHandle, attachment);
		// The metadata is serialized with a fresh Gson instance, whose default output omits null
		// fields, so an unset author or date is simply absent from the JSON.
		payload.addPart("entity", new Gson().toJson(attachmentMetadata), "application/json");
		// The content part carries the attachment's filename, streams its bytes from source, and
		// takes its media type from guessMediaType.
		payload.addPart("content", filename, source, guessMediaType(attachment).toString());

		try {
			// The first attempt always uses the workspace stored in the handle's
			// ORIGINAL_WORKSPACE attribute, not the workspace the artifact may have moved to
			// since.
			String originalWorkspaceId = artifactHandle
					.getAttributeChecked(HpNgaFieldTemplates.ORIGINAL_WORKSPACE).getId();
			client.createPost(buildPath(artifactHandle, originalWorkspaceId)).execute(Void.class, payload);
		} catch (LinkedArtifactNotFoundException e) {
			// The payload built above is handed on, so the retry sends the same metadata and
			// content parts.
			retryUsingCurrentWorkspaceIfSupported(artifactHandle, payload, e);
		}
	}

	/**
	 * Name and description are always copied, the owner reference and author are filled by the
	 * helpers below, and the date is set only when the CREATED attribute is not empty.
	 */
	private HpNgaAttachment buildAttachmentMetadata(ArtifactHandle artifactHandle, Attachment attachment) {
		HpNgaAttachment attachmentMetadata = new HpNgaAttachment();
		attachmentMetadata.setName(attachment.getFilename());
		attachmentMetadata.setDescription(attachment.getAttribute(AttachmentFields.DESCRIPTION));
		setOwner(artifactHandle, attachmentMetadata);
		setAuthor(attachmentMetadata, attachment.getAttribute(AttachmentFields.CREATOR));
		if (!attachment.isAttributeEmpty(AttachmentFields.CREATED)) {
			attachmentMetadata.setDate(attachment.getAttributeChecked(AttachmentFields.CREATED));
		}

		return attachmentMetadata;
	}

	/**
	 * The order of checks matters: test types are tested first, then work item types, then TASK,
	 * MANUAL_RUN and REQUIREMENT_DOCUMENT, so a type matching an earlier check never reaches a
	 * later one. For a TASK artifact, for example, the owner becomes IdAndType(artifact id, TASK's
	 * id) stored through setOwnerTask. Any other type throws ConnectorException naming its base
	 * type.
	 */
	private void setOwner(ArtifactHandle artifactHandle, HpNgaAttachment attachmentMetadata) {
		String id = artifactHandle.getAttributeChecked(HpNgaFieldTemplates.ID);
		HpNgaSupportedEntityType type = HpNgaSupportedEntityType.fromValueWithLabel(artifactHandle
				.getAttributeChecked(ArtifactFields.TYPE));
		IdAndType owner = new IdAndType(id, type.getId());

		if (HpNgaEntityType.isTestType(type)) {
			attachmentMetadata.setOwnerTest(owner);
		} else if (HpNgaEntityType.isWorkitemType(type)) {
			attachmentMetadata.setOwnerWorkItem(owner);
		} else if (type.equals(HpNgaSupportedEntityType.TASK)) {
			attachmentMetadata.setOwnerTask(owner);
		} else if (type.equals(HpNgaSupportedEntityType.MANUAL_RUN)) {
			attachmentMetadata.setOwnerRun(owner);
		} else if (type.equals(HpNgaSupportedEntityType.REQUIREMENT_DOCUMENT)) {
			attachmentMetadata.setOwnerRequirement(owner);
		} else {
			throw new ConnectorException(MessageFormat.format(
					"Attachments for parent type ''{0}'' are not supported.", type.getBaseType()));
		}
	}

	/**
	 * A null creator leaves the author unset. Otherwise the creator's ID attribute is turned into
	 * a string and paired with the fixed type "workspace_user".
	 */
	private void setAuthor(HpNgaAttachment attachmentMetadata, @Nullable PersonHandle attachmentCreator) {
		if (attachmentCreator != null) {
			String creatorId = attachmentCreator.getAttributeChecked(HpNgaPersonSchema.ID)
					.toString();
			IdAndType author = new IdAndType(creatorId, "workspace_user");
			attachmentMetadata.setAuthor(author);
		}
	}

	/**
	 * The shared space always comes from the artifact handle, and only the workspace segment
	 * differs between the first attempt and the retry. For example, shared space 1001 and
	 * workspace 2002 give /api/shared_spaces/1001/workspaces/2002/attachments.
	 */
	private String buildPath(ArtifactHandle originalArtifactHandle, String originalWorkspace) {
		String sharedSpaceId = originalArtifactHandle
				.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE).getId();
		return UriUtil.replacePathSegments(
				"/api/shared_spaces/{sharedSpace}/workspaces/{originalWorkspace}/attachments", sharedSpaceId,
				originalWorkspace);
	}

	/**
	 * The original exception is rethrown when the artifact's type cannot move between workspaces,
	 * or when no changed workspace is found. Otherwise exactly one more POST is made, and any
	 * failure from it propagates without further retries.
	 */
	private void retryUsingCurrentWorkspaceIfSupported(ArtifactHandle originalArtifactHandle,
			StreamingMultipartPayload payload, LinkedArtifactNotFoundException e) {
		HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever = new HpNgaWorkspaceHistoryRetriever(client,
				repositoryStateProvider.get());
		if (!workspaceHistoryRetriever.canMoveArtifactBetweenWorkspaces(originalArtifactHandle)) {
			throw e;
		}

		String currentWorkspaceId = workspaceHistoryRetriever
				.getCurrentWorkspaceIfChanged(originalArtifactHandle)
				.orElseThrow(() -> e);
		client.createPost(buildPath(originalArtifactHandle, currentWorkspaceId)).execute(Void.class, payload);
	}
}
