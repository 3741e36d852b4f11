/*
 * Base retriever for comments: it POSTs a comments query page by page through the shared subobject
 * machinery and wraps the gathered pages in a comment collection for subclasses to filter.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyComment;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyCommentsResult;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyQueryCommentsRequest;
import com.selvovo.connector.qasymphony.qtestmanager.search.QaSymphonyCommentCollection;
import com.selvovo.connector.qasymphony.qtestmanager.search.QaSymphonySubobjectCollection;

public class QaSymphonyCommentsRetriever extends QaSymphonySubobjectsRetriever<QaSymphonyComment> {

	private final RestClient client;

	protected QaSymphonyCommentsRetriever(RestClient client) {
		this.client = client;
	}

	@Override
	protected String getSubobjectTypeName() {
		return "comment";
	}

	protected QaSymphonyCommentCollection fetchComments(QaSymphonyQueryCommentsRequest payload) {
		// The same payload object is handed to the paged POST, with a new pagination strategy each
		// time this method runs, so no paging state carries over between calls.
		QaSymphonySubobjectCollection<QaSymphonyComment> commentCollection = fetchSubobjects(
				QaSymphonySubobjectsPageVisitor::new, pageVisitor -> client.doPostPaged(
						"{#base}/projects/{#project}/comments", QaSymphonyCommentsResult.class, payload,
						new QaSymphonySubobjectsPaginationStrategy<>(), pageVisitor));
		return new QaSymphonyCommentCollection(commentCollection);
	}

}
