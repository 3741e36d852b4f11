/*
 * Runs a project search by joining the type filter and the project filter of the search definition
 * into one query. The returned items are ordered with the modified-date comparator and then passed
 * to the visitor. prepareQuery and the sort each take the current repository state from the
 * inherited provider.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.connector.ptc.integrity.model.IntegrityQueryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntegrityProjectSearchArtifactOperation extends IntegrityAbstractSearchOperation {

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
		// The items are copied into a new list so the sort below reorders a list owned here rather
		// than the result's own item list.
		List<IntegrityQueryItem> queryResults = new ArrayList<>(performSearch(searchDefinition).getItems());

		sortByModifiedDate(queryResults);

		acceptAll(queryResults, visitor);
	}

	@Override
	protected String prepareQuery(SearchDefinition searchDefinition) {
		IntegrityCommonQueryBuilder queryBuilder = new IntegrityCommonQueryBuilder(repositoryStateProvider.get());
		String typeFilter = queryBuilder.typeFilter(searchDefinition
				.getAttributeChecked(ArtifactFields.TYPE));
		String projectFilter = queryBuilder.projectFilter(searchDefinition
				.getAttributeChecked(ArtifactFields.PROJECT));

		return queryBuilder.conjunctionOf(typeFilter, projectFilter);
	}

	void sortByModifiedDate(List<IntegrityQueryItem> queryResults) {
		IntegrityQueryItemModifiedDateDescendingComparator comparator = new IntegrityQueryItemModifiedDateDescendingComparator(
				partialArtifactPopulator, repositoryStateProvider.get());
		Collections.sort(queryResults, comparator);
	}

}
