/*
 * Finds an artifact by formatted ID. It builds an ID equality filter, runs the query through the
 * base class, rejects more than one match and hands any match to the visitor. A missing artifact
 * results in no visits instead of an error.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.connector.ptc.integrity.model.IntegrityQueryItem;

import java.text.MessageFormat;
import java.util.List;

public class IntegrityFormattedIdSearchArtifactOperation extends IntegrityAbstractSearchOperation {

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		try {
			List<IntegrityQueryItem> items = performSearch(searchDefinition).getItems();
			// The check runs before acceptAll, so the visitor receives nothing when several items
			// match.
			ensureSingleResult(items);
			acceptAll(items, visitor);
		} catch (ArtifactNotFoundException e) {
			// ignore: an artifact that does not exist yields no results
		}
	}

	@Override
	protected String prepareQuery(SearchDefinition searchDefinition) {
		// A new builder uses the repository state at call time. The query has the form (field[id
		// name] = "formatted id"), with the ID escaped.
		return new IntegrityCommonQueryBuilder(repositoryStateProvider.get()).idFilter(searchDefinition
				.getAttributeChecked(ArtifactFields.FORMATTED_ID));
	}

	void ensureSingleResult(List<IntegrityQueryItem> items) {
		// for formatted id search it is assumed that either no item will be found or exactly one
		if (items.size() > 1) {
			throw new ConnectorException(MessageFormat.format(
					"Expected formatted ID query to return at most one result but got {0}", items.size()));
		}
	}

}
