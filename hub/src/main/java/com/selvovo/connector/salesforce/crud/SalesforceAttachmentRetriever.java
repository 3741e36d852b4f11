/*
 * Builds SOQL queries for the Attachment records of one Salesforce entity and fetches them page by
 * page through the REST client. Retrieval has two independent parts, and the related-objects view
 * gates each one. The first covers attachments whose parent is an EmailMessage of the artifact,
 * and it also needs the email-to-case system property to be true. The second covers attachments
 * whose parent is the artifact itself. Both queries share one field list, and the emailed results
 * are marked before they are merged with the direct ones. The created-date attribute is the
 * identity for created fields.
 */
package com.selvovo.connector.salesforce.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.salesforce.model.SalesforceAttachmentObject;
import com.selvovo.connector.salesforce.model.query.SalesforceAttachmentObjectQueryResponse;
import com.selvovo.connector.salesforce.repository.SalesforcePaginationStrategy;
import com.selvovo.connector.salesforce.repository.SalesforceSoqlQuery;
import com.selvovo.connector.salesforce.schema.SalesforceAttachmentSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Given a Salesforce ID, retrieve the attachments to that entity.
 */
class SalesforceAttachmentRetriever extends SalesforceSubEntityRetriever<SalesforceAttachmentObject> {

	/**
	 * ID of the entity whose attachments are fetched; it is the ParentId value in both queries.
	 */
	private final String artifactId;

	SalesforceAttachmentRetriever(SalesforceRelatedObjects relatedObjects, RestClient client, String artifactId) {
		super(relatedObjects, client);
		this.artifactId = artifactId;
	}

	@Override
	FieldTemplate<List<Attachment>> getFieldTemplate() {
		return ArtifactFields.ATTACHMENTS;
	}

	@Override
	Function<SalesforceAttachmentObject, String> identityGetterForCreatedField() {
		return o -> o.getStringAttribute(SalesforceAttachmentSchema.CREATED_DATE.getIdentity());
	}

	/**
	 * Fetch the Attachments for the given artifact IDs' EmailMessages and itself.
	 * 
	 * Attachments fetched from EmailMessages are marked as coming from an email.
	 */
	@Override
	List<SalesforceAttachmentObject> retrieveSubEntityObjects() {

		// Emailed attachments are added first, then direct ones, and if neither gate passes the
		// result is an empty list.
		List<SalesforceAttachmentObject> attachments = new ArrayList<>();

		// Emailed attachments are only retrieved when enabled through a system property
		if (shouldRetrieveEmailedAttachments()) {
			attachments.addAll(retrieveEmailedAttachments());
		}

		if (shouldRetrieveNonEmailedAttachments()) {
			attachments.addAll(retrieveNonEmailedAttachments());
		}

		return attachments;
	}

	private boolean shouldRetrieveEmailedAttachments() {
		return relatedObjects.objectMightHaveAttachments("EmailMessage")
				&& SalesforceAllAttachmentsRetriever.isEmailToCaseSynchronizationEnabled();
	}

	private List<SalesforceAttachmentObject> retrieveEmailedAttachments() {
		String query = "/query/?q=" + generateEmailedAttachmentQuery();
		List<SalesforceAttachmentObject> emailedAttachments = retrieveObjects(query);
		// Every object returned by the emailed query is marked, which is what tells these apart
		// from direct attachments once both lists are combined.
		emailedAttachments.forEach(SalesforceAttachmentObject::markAsFromEmail);
		return emailedAttachments;
	}

	private String generateEmailedAttachmentQuery() {
		// The subquery picks the IDs of EmailMessage records whose ParentId is the artifact, so
		// the outer query matches attachments one level down: artifact, then EmailMessage, then
		// Attachment.
		SalesforceSoqlQuery subquery = new SalesforceSoqlQuery().select("Id")
				.from("EmailMessage")
				.whereEquals("ParentId", artifactId);
		return getBaseAttachmentQuery().whereIn("ParentId", subquery)
				.constructQuery();
	}

	private boolean shouldRetrieveNonEmailedAttachments() {
		// Only the view's answer for "Attachment" controls direct retrieval; the system property
		// has no effect here.
		return relatedObjects.objectMightHaveAttachments("Attachment");
	}

	private List<SalesforceAttachmentObject> retrieveNonEmailedAttachments() {
		String query = "/query/?q=" + generateNonEmailedAttachmentQuery();
		return retrieveObjects(query);
	}

	private String generateNonEmailedAttachmentQuery() {
		return getBaseAttachmentQuery().whereEquals("ParentId", artifactId)
				.constructQuery();
	}

	/**
	 * A new query builder is made on each call, so the where clause added for one query never
	 * carries into the other.
	 */
	private SalesforceSoqlQuery getBaseAttachmentQuery() {
		return new SalesforceSoqlQuery()
				.select(SalesforceAttachmentSchema.BODY_LENGTH.getIdentity(),
						SalesforceAttachmentSchema.CREATED_BY_ID.getIdentity(),
						SalesforceAttachmentSchema.CREATED_DATE.getIdentity(),
						SalesforceAttachmentSchema.DESCRIPTION.getIdentity(), SalesforceAttachmentSchema.ID.getIdentity(),
						SalesforceAttachmentSchema.NAME.getIdentity())
				.from("Attachment");
	}

	private List<SalesforceAttachmentObject> retrieveObjects(String url) {
		// Requests the URL through doGetPaged with a new SalesforcePaginationStrategy and takes
		// the records from each response with getRecords.
		return client.doGetPaged(url, SalesforceAttachmentObjectQueryResponse.class,
				new SalesforcePaginationStrategy(), SalesforceAttachmentObjectQueryResponse::getRecords);
	}
}
