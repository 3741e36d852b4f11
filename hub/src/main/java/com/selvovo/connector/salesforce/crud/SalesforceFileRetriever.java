/*
 * Collects the Salesforce file records (ContentDocumentLink rows) for one artifact. These are
 * either linked directly to the artifact's record or linked to EmailMessages whose parent is that
 * record. Each of the two lookups is skipped when the previously fetched SalesforceRelatedObjects
 * shows its relationship is known to be empty, and emailed files also require email-to-case
 * synchronization to be enabled. Both lookups run paged SOQL queries over the same column list,
 * and their results are concatenated with emailed files first. The base retriever is given the
 * field template, the Id getter and the created-date getter.
 */
package com.selvovo.connector.salesforce.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.connector.salesforce.model.SalesforceFileObject;
import com.selvovo.connector.salesforce.model.query.SalesforceFileObjectQueryResponse;
import com.selvovo.connector.salesforce.repository.SalesforcePaginationStrategy;
import com.selvovo.connector.salesforce.repository.SalesforceSoqlQuery;
import com.selvovo.connector.salesforce.schema.SalesforceAttachmentSchema;
import com.selvovo.connector.salesforce.schema.SalesforceFieldProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Retrieves SalesforceFileObjects for given artifactId
 */
class SalesforceFileRetriever extends SalesforceSubEntityRetriever<SalesforceFileObject> {
	/**
	 * Salesforce Id of the parent record, used directly as the LinkedEntityId filter or as the
	 * EmailMessage ParentId filter.
	 */
	private final String artifactId;

	SalesforceFileRetriever(SalesforceRelatedObjects relatedObjects, RestClient client, String artifactId) {
		super(relatedObjects, client);
		this.artifactId = artifactId;
	}

	@Override
	FieldTemplate<?> getFieldTemplate() {
		return ArtifactFields.ATTACHMENTS;
	}

	@Override
	Function<SalesforceFileObject, String> identityGetterForCreatedField() {
		// The created date is nested, as in {"ContentDocument": {"CreatedDate": "..."}}. The
		// getter yields null when ContentDocument is not a map or CreatedDate is not a string.
		return sobject -> {
			Object contentDocument = sobject.getAttributes().get("ContentDocument");
			if (contentDocument instanceof Map) {
				return getCreatedDateFromContentDocument(contentDocument);
			} else {
				return null;
			}
		};
	}

	@SuppressWarnings("unchecked")
	private @Nullable String getCreatedDateFromContentDocument(Object contentDocument) {
		Object createdDate = ((Map<String, Object>) contentDocument).get("CreatedDate");
		if (createdDate instanceof String) {
			return (String) createdDate;
		} else {
			return null;
		}
	}

	@Override
	@Nullable
	Function<SalesforceFileObject, String> getterForIdField() {
		// Objects.toString turns a missing ContentDocumentId into the string "null", not a null
		// reference.
		return sobject -> Objects.toString(sobject.getAttributes().get("ContentDocumentId"));
	}

	@Override
	List<SalesforceFileObject> retrieveSubEntityObjects() {
		List<SalesforceFileObject> files = new ArrayList<SalesforceFileObject>();
		// Emailed files are added before non-emailed ones, so they come first in the returned
		// list.
		if (shouldRetrieveEmailedFiles()) {
			files.addAll(retrieveEmailedFiles());
		}
		if (shouldRetrieveNonEmailedFiles()) {
			files.addAll(retrieveNonEmailedFiles());
		}
		return files;
	}

	private boolean shouldRetrieveEmailedFiles() {
		// objectMightHaveAttachments is true when EmailMessage is not tracked or its result may be
		// incomplete, so the query is skipped only when the relationship is known to be empty.
		return relatedObjects.objectMightHaveAttachments("EmailMessage")
				&& SalesforceAllAttachmentsRetriever.isEmailToCaseSynchronizationEnabled();
	}

	private List<SalesforceFileObject> retrieveEmailedFiles() {
		String query = "/query/?q=" + generateEmailedFileQuery();
		List<SalesforceFileObject> emailedFiles = retrieveObjects(query);
		// Flags each file fetched through the email path; files from the direct path stay
		// unflagged.
		emailedFiles.forEach(file -> file.markAsFromEmail());
		return emailedFiles;
	}

	private String generateEmailedFileQuery() {
		// Builds a semi-join: LinkedEntityId IN (SELECT Id FROM EmailMessage WHERE ParentId =
		// artifactId).
		SalesforceSoqlQuery subquery = new SalesforceSoqlQuery().select("Id").from("EmailMessage")
				.whereEquals("ParentId", artifactId);

		return getBaseFileQuery().whereIn("LinkedEntityId", subquery).constructQuery();
	}

	private boolean shouldRetrieveNonEmailedFiles() {
		return relatedObjects.objectMightHaveAttachments("ContentDocumentLink");
	}

	private List<SalesforceFileObject> retrieveNonEmailedFiles() {
		String query = "/query/?q=" + generateNonEmailedFileQuery();
		return retrieveObjects(query);
	}

	private String generateNonEmailedFileQuery() {
		return getBaseFileQuery().whereEquals("LinkedEntityId", artifactId).constructQuery();
	}

	/**
	 * Both file queries share these columns, each read from the schema's
	 * FILE_ATTACHMENT_FIELD_IDENTITY property, plus the file extension taken through the
	 * ContentDocument relationship.
	 */
	private SalesforceSoqlQuery getBaseFileQuery() {
		return new SalesforceSoqlQuery()
				.select(SalesforceAttachmentSchema.BODY_LENGTH
						.getPropertyChecked(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY),
						SalesforceAttachmentSchema.CREATED_BY_ID
								.getPropertyChecked(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY),
						SalesforceAttachmentSchema.CREATED_DATE
								.getPropertyChecked(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY),
						SalesforceAttachmentSchema.DESCRIPTION
								.getPropertyChecked(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY),
						SalesforceAttachmentSchema.ID
								.getPropertyChecked(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY),
						SalesforceAttachmentSchema.NAME
								.getPropertyChecked(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY),
						"ContentDocument.FileExtension")
				.from("ContentDocumentLink");
	}

	/**
	 * doGetPaged with SalesforcePaginationStrategy fetches the pages and gathers the records of
	 * each response into one list.
	 */
	private List<SalesforceFileObject> retrieveObjects(String url) {
		return client.doGetPaged(url, SalesforceFileObjectQueryResponse.class, new SalesforcePaginationStrategy(),
				queryResponse -> queryResponse.getRecords());
	}
}
