/*
 * Fetches comments for the objects of one type in a single query built from the type's id,
 * returning them in a comment collection indexed by object id.
 */
package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyCommentsRetriever;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyQueryCommentsRequest;

public class QaSymphonyProjectCommentsRetriever extends QaSymphonyCommentsRetriever {
	public QaSymphonyProjectCommentsRetriever(RestClient client) {
		super(client);
	}

	public QaSymphonyCommentCollection retrieveComments(ValueWithLabel type) {
		// Only the type id goes into the request, so the query is not narrowed to particular
		// objects.
		final QaSymphonyQueryCommentsRequest payload = new QaSymphonyQueryCommentsRequest(type.getId());
		return fetchComments(payload);
	}
}
