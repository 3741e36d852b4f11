/*
 * Fetches the attachments of one artifact id through the inherited paged attachment query, then
 * asks the resulting collection for that same id's attachments.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyAttachment;

import java.util.List;

public class QaSymphonyArtifactAttachmentsRetriever extends QaSymphonyAttachmentsRetriever {

	public QaSymphonyArtifactAttachmentsRetriever(RestClient client) {
		super(client);
	}

	public List<QaSymphonyAttachment> retrieveAttachments(Long id) {
		return fetchAttachments(id).getAttachments(id);
	}

}
