/*
 * Base retriever for attachments: it runs a paged GET through the shared subobject machinery and
 * wraps the gathered pages in an attachment collection. The two path-building overloads feed the
 * string overload, which does the paging.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyAttachment;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyAttachmentsResult;
import com.selvovo.connector.qasymphony.qtestmanager.search.QaSymphonyAttachmentCollection;
import com.selvovo.connector.qasymphony.qtestmanager.search.QaSymphonySubobjectCollection;

public class QaSymphonyAttachmentsRetriever extends QaSymphonySubobjectsRetriever<QaSymphonyAttachment> {

	private final RestClient client;

	protected QaSymphonyAttachmentsRetriever(RestClient client) {
		this.client = client;
	}

	@Override
	protected String getSubobjectTypeName() {
		return "attachment";
	}

	protected QaSymphonyAttachmentCollection fetchAttachments() {
		return fetchAttachments("{#base}/projects/{#project}/attachments?type={#type}");
	}

	protected QaSymphonyAttachmentCollection fetchAttachments(Long id) {
		// The id is appended as the ids query parameter, e.g. id 42 gives a path ending in
		// "&ids=42"; a null id throws before any request.
		return fetchAttachments("{#base}/projects/{#project}/attachments?type={#type}&ids=" + id.toString());
	}

	protected QaSymphonyAttachmentCollection fetchAttachments(String path) {
		// fetchSubobjects receives a page-visitor factory and a function that runs the paged GET
		// for a given visitor, using a fresh pagination strategy per fetch.
		QaSymphonySubobjectCollection<QaSymphonyAttachment> attachmentCollection = fetchSubobjects(
				QaSymphonySubobjectsPageVisitor::new, pageVisitor -> client.doGetPaged(path,
						QaSymphonyAttachmentsResult.class, new QaSymphonySubobjectsPaginationStrategy<>(),
						pageVisitor));
		return new QaSymphonyAttachmentCollection(attachmentCollection);
	}

}
