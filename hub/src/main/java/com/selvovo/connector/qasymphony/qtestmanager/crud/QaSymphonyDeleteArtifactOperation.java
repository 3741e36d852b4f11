/*
 * Deletes an artifact by first removing its comments and attachments, each with its own DELETE
 * request, then deleting the artifact itself. Comments and attachments are only handled where the
 * schema says the type supports them. Defects are skipped entirely and no request is sent for
 * them. Comments are found through the artifact comments retriever and attachments through the
 * artifact attachments retriever, each built on the same client.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyComment;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonySchemaRetriever;

import java.util.List;

import javax.inject.Inject;

public class QaSymphonyDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private QaSymphonyClientProvider clientProvider;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		ValueWithLabel type = handle.getAttributeChecked(ArtifactFields.TYPE);

		// For a defect handle this method returns without deleting anything and without reporting
		// it.
		if (!QaSymphonyTypeIds.isDefect(type.getId())) {
			RestClient client = this.clientProvider.getTokenAuthenticatedClient();

			// Subobjects go first and the artifact last; if any request throws, the remaining
			// deletions, including the artifact's, do not run.
			deleteAttachmentsAndComments(client, handle, type);

			client.createDelete("{#base}/projects/{#project}/{#type}/{#id}").execute(Void.class);
		}
	}

	private void deleteAttachmentsAndComments(RestClient client, ArtifactHandle handle, ValueWithLabel type) {
		// Comments are removed before attachments when a type supports both.
		if (QaSymphonySchemaRetriever.supportsComments(type)) {
			deleteAllComments(client, handle);
		}
		if (QaSymphonySchemaRetriever.supportsAttachments(type)) {
			deleteAllArtifactAttachments(client, handle);
		}
	}

	/**
	 * The type and id are read from the handle again to build the comments query for this
	 * artifact.
	 */
	private void deleteAllComments(RestClient client, ArtifactHandle handle) {
		ValueWithLabel type = handle.getAttributeChecked(ArtifactFields.TYPE);
		Long id = handle.getAttributeChecked(QaSymphonyFieldTemplates.ID);

		List<QaSymphonyComment> comments = new QaSymphonyArtifactCommentsRetriever(client).retrieveComments(type, id);
		comments.forEach(c -> deleteComment(client, c));
	}

	private void deleteComment(RestClient client, QaSymphonyComment comment) {
		// Only the comment id is passed explicitly; the artifact id comes from the path's {#id}
		// placeholder.
		client.createDelete("{#base}/projects/{#project}/{#type}/{#id}/comments/{commentId}", comment.getId())
				.execute(Void.class);
	}

	/**
	 * One remover is shared by all attachments of the artifact, and each attachment's own object
	 * id and id go into its delete path.
	 */
	private void deleteAllArtifactAttachments(RestClient client, ArtifactHandle handle) {
		QaSymphonyAttachmentsRemover attachmentRemover = new QaSymphonyAttachmentsRemover(client);
		new QaSymphonyArtifactAttachmentsRetriever(client)
				.retrieveAttachments(handle.getAttributeChecked(QaSymphonyFieldTemplates.ID))
				.forEach(attachmentRemover::removeAttachment);
	}
}
