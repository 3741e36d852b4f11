/*
 * Turns a search definition into a query, runs it over SOAP and hands the matching items to a
 * result visitor. Subclasses build the query string in prepareQuery. performSearch wraps that
 * string in a query request that also asks for the modified-date and summary fields, then sends
 * it. acceptAll passes the returned items to a shared item processor, together with this object as
 * the builder provider and the shared populator. Callers run performSearch(SearchDefinition) first
 * and then pass its items to acceptAll.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;
import com.selvovo.connector.ptc.integrity.model.IntegrityQueryItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityQuerySearchRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityQuerySearchResponse;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFields;

import java.util.List;

import javax.inject.Inject;

public abstract class IntegrityAbstractSearchOperation extends SearchArtifactOperation implements
		IntegrityPartialArtifactBuilderProvider {

	@Inject
	private SoapClient client;

	@Inject
	private ArtifactRepository repository;

	/**
	 * Package-private so subclasses in this package can resolve repository state, as the
	 * formatted-ID search does in prepareQuery.
	 */
	@Inject
	RepositoryStateProvider repositoryStateProvider;

	protected final IntegrityPartialArtifactBuilderPopulator partialArtifactPopulator = new IntegrityPartialArtifactBuilderPopulator();

	private final IntegrityQueryItemProcessor queryItemProcessor = new IntegrityQueryItemProcessor();

	protected IntegrityQuerySearchResponse performSearch(SearchDefinition searchDefinition) {
		// Field names are resolved against the repository state fetched at call time, so each
		// request uses the names that match the current state.
		IntegrityQuerySearchRequest searchRequest = new IntegrityQueryRequestBuilder(repository,
				prepareQuery(searchDefinition))
				.showField(IntegrityLocalizedFieldNames.modifiedDate(repositoryStateProvider.get()))
				.showField(IntegrityLocalizedFieldNames.summary(repositoryStateProvider.get())).create();

		// The response is deserialized into IntegrityQuerySearchResponse, whose items callers pass
		// on to acceptAll.
		return client.doCall("10/2/Integrity/", IntegrityQuerySearchResponse.class, searchRequest);
	}

	protected void acceptAll(List<IntegrityQueryItem> items, SearchResultVisitor visitor) {
		queryItemProcessor.acceptItemsToVisitor(items, visitor, this, partialArtifactPopulator,
				repositoryStateProvider.get());
	}

	@Override
	public PartialArtifactBuilder provideBuilder() {
		// Partial artifacts built for search results carry only the revision, summary and
		// formatted ID fields.
		return partialArtifactBuilder(IntegrityFields.REVISION, IntegritySearchFields.SUMMARY,
				IntegrityFields.FORMATTED_ID);
	}

	/**
	 * Must return a complete query string, such as one built with IntegrityCommonQueryBuilder, for
	 * example (field[name] = "value").
	 */
	protected abstract String prepareQuery(SearchDefinition searchDefinition);

}
