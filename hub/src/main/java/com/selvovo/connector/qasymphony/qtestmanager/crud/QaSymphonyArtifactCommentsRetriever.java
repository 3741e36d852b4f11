/*
 * Looks up all comments of one artifact by sending a comments query built from the artifact's type
 * id and its numeric id as text, then filters the result by that id.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyComment;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyQueryCommentsRequest;

import java.util.List;

public class QaSymphonyArtifactCommentsRetriever extends QaSymphonyCommentsRetriever {

	public QaSymphonyArtifactCommentsRetriever(RestClient client) {
		super(client);
	}

	public List<QaSymphonyComment> retrieveComments(ValueWithLabel type, Long id) {
		// The request carries the type's id and the artifact id as a string, so a null type or id
		// fails here before any request is sent.
		QaSymphonyQueryCommentsRequest payload = new QaSymphonyQueryCommentsRequest(type.getId(), id.toString());
		return fetchComments(payload).getComments(id);
	}
}
