/*
 * Reads one remote item, identified by the handle's type and id, with a GET and wraps it in a
 * model object. Both public entry points use the same private method and differ only in a flag.
 * The full variant also fetches attachments and comments when the schema retriever says the type
 * supports them, while the lightweight variant makes just the single GET. Test logs are addressed
 * under their parent test run. The class holds no state and cannot be instantiated.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud.util;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyArtifactAttachmentsRetriever;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyArtifactCommentsRetriever;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyAttachment;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyComment;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyModelObject;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonySchemaRetriever;

import java.util.List;

public class QaSymphonyArtifactRetriever {
	public static QaSymphonyModelObject retrieveModelObject(ArtifactHandle artifactHandle,
			QaSymphonyClientProvider clientProvider) {
		return retrieveModelObject(artifactHandle, clientProvider, true);
	}

	public static QaSymphonyModelObject retrieveModelObjectLightWeight(ArtifactHandle artifactHandle,
			QaSymphonyClientProvider clientProvider) {
		return retrieveModelObject(artifactHandle, clientProvider, false);
	}

	private static QaSymphonyModelObject retrieveModelObject(ArtifactHandle artifactHandle,
			QaSymphonyClientProvider clientProvider, boolean retrieveCommentsAndAttachments) {
		ValueWithLabel type = artifactHandle.getAttributeChecked(ArtifactFields.TYPE);
		// The id is used both in the item URL and in the attachment and comment lookups.
		Long artifactId = artifactHandle.getAttributeChecked(QaSymphonyFieldTemplates.ID);

		String artifactUrl = getArtifactUrl(type, artifactId, artifactHandle);

		QaSymphonyObject item = clientProvider.getTokenAuthenticatedClient().doGet(artifactUrl,
				QaSymphonyObject.class);

		QaSymphonyModelObject.QaSymphonyModelObjectBuilder builder = QaSymphonyModelObject.builder(item);

		// When the flag is false, attachments and comments are never set on the builder.
		if (retrieveCommentsAndAttachments) {
			if (QaSymphonySchemaRetriever.supportsAttachments(type)) {
				populateAttachments(artifactId, builder, clientProvider.getTokenAuthenticatedClient());
			}

			if (QaSymphonySchemaRetriever.supportsComments(type)) {
				populateComments(type, artifactId, builder, clientProvider.getTokenAuthenticatedClient());
			}
		}
		return builder.build();
	}

	/**
	 * Unlike the update URL, the id is inserted directly, so only {#base}, {#project} and {#type}
	 * remain as placeholders. A test log with parent run 7 and id 15 gives
	 * "{#base}/projects/{#project}/test-runs/7/{#type}/15".
	 */
	private static String getArtifactUrl(ValueWithLabel type, Long artifactId, ArtifactHandle artifactHandle) {
		String url = "{#base}/projects/{#project}";
		String typeId = type.getId();
		if (QaSymphonyTypeIds.isTestLog(typeId)) {
			return url
					+ "/test-runs/"
					+ artifactHandle
							.getAttributeChecked(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID)
					+ "/{#type}/" + artifactId;
		} else {
			return url + "/{#type}/" + artifactId;
		}
	}

	@SuppressWarnings("unchecked")
	private static void populateComments(ValueWithLabel type, Long id,
			QaSymphonyModelObject.QaSymphonyModelObjectBuilder builder, RestClient restClient) {
		// The comments lookup takes the type as well as the id, while the attachments lookup below
		// needs only the id.
		List<QaSymphonyComment> comments = new QaSymphonyArtifactCommentsRetriever(restClient).retrieveComments(type, id);

		builder.setComments(comments);
	}

	private static void populateAttachments(Long id, QaSymphonyModelObject.QaSymphonyModelObjectBuilder builder,
			RestClient restClient) {
		List<QaSymphonyAttachment> attachments = new QaSymphonyArtifactAttachmentsRetriever(
				restClient).retrieveAttachments(id);

		builder.setAttachments(attachments);
	}

	private QaSymphonyArtifactRetriever() {
		// util
	}
}
