/*
 * Exposes the inherited project-wide attachment fetch under a public method, using the REST client
 * given at construction; the project search creates one per query.
 */
package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyAttachmentsRetriever;

public class QaSymphonyProjectAttachmentsRetriever extends QaSymphonyAttachmentsRetriever {
	public QaSymphonyProjectAttachmentsRetriever(RestClient client) {
		super(client);
	}

	public QaSymphonyAttachmentCollection retrieveAttachments() {
		return fetchAttachments();
	}
}
