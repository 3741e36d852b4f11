/*
 * Uploads an attachment as a Salesforce file in three requests that must run in order. The first
 * creates a ContentVersion from a multipart body that carries JSON metadata and the streamed
 * content. The second queries that version's ContentDocumentId. The third creates a
 * ContentDocumentLink that ties the document to the artifact's ID. If the query does not return
 * exactly one record with a non-null ContentDocumentId, a ConnectorException is thrown and no link
 * is created.
 */
package com.selvovo.connector.salesforce.crud;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.salesforce.model.SalesforceContentVersionResponse;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.model.query.SalesforceObjectQueryResponse;
import com.selvovo.connector.salesforce.repository.SalesforcePaginationStrategy;
import com.selvovo.connector.salesforce.repository.SalesforceSoqlQuery;
import com.selvovo.connector.salesforce.schema.SalesforceAttachmentCreationSchema;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SalesforceCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source)
			throws IOException {
		// The version must exist first, because its ID is the only key the next query has for
		// finding the document.
		SalesforceContentVersionResponse versionResponse = createContentVersion(attachment, source);

		String query = "/query/?q=" + generateContentDocumentIdQuery(versionResponse);
		String contentDocumentId = getContentDocumentId(query);

		// The link is the last step, so a failure in any earlier step leaves the artifact without
		// a link to the file.
		client.createPost("/sobjects/ContentDocumentLink")
				.execute(Void.class, buildContentDocumentLinkPayload(contentDocumentId, artifactHandle));
	}

	private SalesforceContentVersionResponse createContentVersion(Attachment attachment, ContentSource source) {
		StreamingMultipartPayload payload = StreamingMultipartPayload.create();
		// The entity_document part holds the metadata map as JSON, and the VersionData part
		// carries the file name, the content source and a media type guessed from the attachment.
		payload.addPart("entity_document", new Gson().toJson(buildAttachmentMetadata(attachment)), "application/json");
		payload.addPart("VersionData", attachment.getFilename(), source, guessMediaType(attachment).toString());
		return client.createPost("/sobjects/ContentVersion")
				.execute(SalesforceContentVersionResponse.class, payload)
				.getPayload();
	}

	private static Map<String, String> buildAttachmentMetadata(Attachment attachment) {
		Map<String, String> properties = new HashMap<>();
		// The filename fills both Title and PathOnClient.
		properties.put("Title", attachment.getFilename());
		properties.put("PathOnClient", attachment.getFilename());
		// An empty description adds no key at all, so the metadata then holds only the two
		// filename entries.
		if (!attachment.isAttributeEmpty(SalesforceAttachmentCreationSchema.DESCRIPTION)) {
			properties.put(SalesforceAttachmentCreationSchema.DESCRIPTION.getIdentity(),
					attachment.getAttributeChecked(SalesforceAttachmentCreationSchema.DESCRIPTION));
		}
		return properties;
	}

	private String generateContentDocumentIdQuery(SalesforceContentVersionResponse versionResponse) {
		return new SalesforceSoqlQuery().select("ContentDocumentId")
				.from("ContentVersion")
				.whereEquals("Id", versionResponse.getContentVersionId())
				.constructQuery();
	}

	private String getContentDocumentId(String url) {
		List<SalesforceObject> contentDocumentList = client.doGetPaged(url, SalesforceObjectQueryResponse.class,
				new SalesforcePaginationStrategy(), SalesforceObjectQueryResponse::getRecords);

		// Zero records and several records both throw, e.g. an empty result gives the message
		// ending "Found 0".
		if (contentDocumentList.size() != 1) {
			throw new ConnectorException(MessageFormat.format(
					"Expected only one ContentDocumentId from ContentVersion. Found {0}", contentDocumentList.size()));
		}

		String contentDocumentId = contentDocumentList.get(0).getStringAttribute("ContentDocumentId");
		// A single record that lacks the attribute also throws, and the message includes that
		// record.
		if (contentDocumentId == null) {
			throw new ConnectorException(MessageFormat.format("Failed to find ContentDocumentId in ContentVersion {0}.",
					contentDocumentList.get(0)));
		}

		return Preconditions.checkNotNull(contentDocumentId);
	}

	private static Map<String, String> buildContentDocumentLinkPayload(String contentDocumentId,
			ArtifactHandle artifactHandle) {
		Map<String, String> properties = new HashMap<>();
		properties.put("ContentDocumentId", contentDocumentId);
		// LinkedEntityId is the handle's Salesforce ID, which links the document to the artifact
		// the attachment belongs to.
		properties.put("LinkedEntityId", artifactHandle.getAttributeChecked(SalesforceFieldTemplates.ID));
		properties.put("ShareType", "V");
		return properties;
	}
}
