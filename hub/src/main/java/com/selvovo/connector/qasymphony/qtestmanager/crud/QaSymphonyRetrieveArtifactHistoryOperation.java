/*
 * Posts a history query for one artifact, identified by its type id and artifact id, to the
 * project's histories endpoint. It returns one page of the response, and pageNumber selects which
 * page.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyQueryObjectHistoryRequest;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyQueryObjectHistoryResponse;

public class QaSymphonyRetrieveArtifactHistoryOperation {

	private final RestClient client;

	public QaSymphonyRetrieveArtifactHistoryOperation(final RestClient client) {
		this.client = client;
	}

	QaSymphonyQueryObjectHistoryResponse retrieveHistoryItems(ValueWithLabel type, Long id, int pageNumber) {
		QaSymphonyQueryObjectHistoryRequest payload = new QaSymphonyQueryObjectHistoryRequest(type.getId(), id);
		return client.doPost(getQueryUrl(pageNumber), QaSymphonyQueryObjectHistoryResponse.class, payload);
	}

	/**
	 * The page size is fixed at 100, so page n covers items 100·n onward, counted from the
	 * server's first page index.
	 */
	private String getQueryUrl(int pageNumber) {
		return "{#base}/projects/{#project}/histories" +
				UriUtil.replaceUriVariables("?pageSize={pageSize}&page={pageNumber}",
						String.valueOf(100),
						pageNumber);
	}
}
