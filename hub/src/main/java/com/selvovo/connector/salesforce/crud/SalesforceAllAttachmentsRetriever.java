/*
 * Gathers every attachment of one Salesforce entity by running two delegate retrievers, one for
 * Attachment records and one for files, and joining their results into one list. Both delegates
 * are built from the same related-objects view, REST client and artifact ID. The created-date
 * identity getter checks each object's runtime type and hands it to the matching delegate's
 * getter, and it throws for any other type. A static check reads a system property that the
 * attachment delegate uses to decide whether EmailMessage attachments are fetched.
 */
package com.selvovo.connector.salesforce.crud;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.connector.salesforce.model.SalesforceAnyAttachmentObject;
import com.selvovo.connector.salesforce.model.SalesforceAttachmentObject;
import com.selvovo.connector.salesforce.model.SalesforceFileObject;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Retrieve all attachments - both Attachment objects (including nested EmailMessage attachments) and files.
 */
public class SalesforceAllAttachmentsRetriever extends SalesforceSubEntityRetriever<SalesforceAnyAttachmentObject> {

	/**
	 * Built once in the constructor and reused on every retrieval, so both always query the entity
	 * given by the same artifact ID.
	 */
	private final SalesforceAttachmentRetriever attachmentRetriever;
	private final SalesforceFileRetriever fileRetriever;

	/**
	 * Allow sync of EmailMessage attachments to Attachments for EmailToCase.
	 * 
	 * Set to false by default. Set this System property to true to enable.
	 */
	@VisibleForTesting
	static final String EMAIL_TO_CASE_SYNC_ENABLED = "com.selvovo.connector.salesforce.retrieveEmailToCaseAttachments.enabled";

	SalesforceAllAttachmentsRetriever(SalesforceRelatedObjects relatedObjects, RestClient client, String artifactId) {
		super(relatedObjects, client);

		this.attachmentRetriever = new SalesforceAttachmentRetriever(relatedObjects, client, artifactId);
		this.fileRetriever = new SalesforceFileRetriever(relatedObjects, client, artifactId);
	}

	@Override
	List<SalesforceAnyAttachmentObject> retrieveSubEntityObjects() {
		// Attachment results come before file results in the returned list, and each delegate runs
		// its own queries, so one call here makes at least two independent retrievals.
		return Stream.of(attachmentRetriever.retrieveSubEntityObjects(), fileRetriever.retrieveSubEntityObjects())
				.flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

	@Override
	Function<? super SalesforceAnyAttachmentObject, String> identityGetterForCreatedField() {
		return o -> {
			// Dispatch is by runtime class, so a combined list from retrieveSubEntityObjects
			// always gets a created date from the retriever that produced each element.
			if (o instanceof SalesforceAttachmentObject) {
				return attachmentRetriever.identityGetterForCreatedField()
						.apply((SalesforceAttachmentObject) o);
			} else if (o instanceof SalesforceFileObject) {
				return fileRetriever.identityGetterForCreatedField()
						.apply((SalesforceFileObject) o);
			} else {
				// Any object that is neither an attachment nor a file object ends here, and the
				// exception message names the unexpected class.
				throw new IllegalArgumentException(MessageFormat.format(
						"Only SalesforceObjects of type {0} and {1} are supported as attachments. Was given {2}.",
						SalesforceAttachmentObject.class.getSimpleName(), SalesforceFileObject.class.getSimpleName(),
						o.getClass()
								.getSimpleName()));
			}
		};
	}

	@Override
	FieldTemplate<?> getFieldTemplate() {
		return ArtifactFields.ATTACHMENTS;
	}

	public static boolean isEmailToCaseSynchronizationEnabled() {
		// Boolean.valueOf returns true only for the text "true" in any letter case, so an unset
		// property (null) or any other value disables emailed-attachment retrieval.
		return Boolean.valueOf(System.getProperty(EMAIL_TO_CASE_SYNC_ENABLED));
	}
}
