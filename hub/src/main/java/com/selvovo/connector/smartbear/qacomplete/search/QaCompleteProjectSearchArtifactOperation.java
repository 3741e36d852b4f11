/*
 * Runs a collection search over every artifact of one type in one project, fetching the type's
 * list URL page by page. Each page response is handed to an inner visitor, which converts that
 * page's results through the shared accept method. Results are passed on page by page rather than
 * gathered into one list here.
 */
package com.selvovo.connector.smartbear.qacomplete.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteListResponse.QaCompleteArtifactsResponse;
import com.selvovo.connector.smartbear.qacomplete.options.QaCompletePaginationStrategy;

import javax.inject.Inject;

/**
 * Perform a complete project-specific search, with support for paging
 */
public class QaCompleteProjectSearchArtifactOperation extends QaCompleteSearchArtifactOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ValueWithLabel project = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
		String url = new QaCompleteUrl().forType(project.getId(), type.getId());
		QaCompletePaginationStrategy<QaCompleteArtifactsResponse> paginationStrategy = new QaCompletePaginationStrategy<>(
				url);
		// The visitor form of doGetPaged is used, so this method returns nothing itself; project
		// and type travel with the visitor so that each result can be tagged with them.
		restClient.doGetPaged(paginationStrategy.getFirstPagePath(), QaCompleteArtifactsResponse.class,
				paginationStrategy, new QaCompletePageVisitor(visitor, project, type));
	}

	/**
	 * Declared as a non-static inner class so that acceptResponse can call the enclosing
	 * operation's accept, which depends on the injected conversions.
	 */
	public class QaCompletePageVisitor extends PageVisitor<QaCompleteArtifactsResponse> {

		private final SearchResultVisitor visitor;
		private final ValueWithLabel project;
		private final ValueWithLabel type;

		public QaCompletePageVisitor(SearchResultVisitor visitor, ValueWithLabel project, ValueWithLabel type) {
			this.visitor = visitor;
			this.project = project;
			this.type = type;
		}

		@Override
		public void acceptResponse(QaCompleteArtifactsResponse response) {
			accept(response.getResults(), project, type, visitor);
		}
	};

}
