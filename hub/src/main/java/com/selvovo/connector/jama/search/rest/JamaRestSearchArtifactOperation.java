/*
 * Searches JAMA items over REST in one of three ways: by project and item type, by a saved filter,
 * or by formatted id. Each way builds a URL template and wraps it in a new pagination strategy
 * that appends page-size and start parameters. The client then fetches pages into a page visitor.
 * That visitor checks every item against the search's criteria and forwards matches through
 * accept, with a builder limited to revision, name and formatted id. A search type other than
 * these three raises an IllegalArgumentException.
 */
package com.selvovo.connector.jama.search.rest;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation.SearchResultVisitor;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse.JamaRestSearchResponse;
import com.selvovo.connector.jama.schema.JamaFields;
import com.selvovo.connector.jama.search.JamaSearchArtifactOperation;
import com.selvovo.connector.jama.search.JamaSearchTypes;

import java.net.URI;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An implementation of searching for artifacts for JAMA.
 */
public class JamaRestSearchArtifactOperation extends JamaSearchArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Inject
	private ArtifactService service;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		SearchType searchType = searchDefinition.getSearchType();

		// Search types are compared with equals, so only a type equal to one of the three
		// JamaSearchTypes constants is handled.
		if (searchType.equals(JamaSearchTypes.SEARCH_TYPE_PROJECT)) {
			getItemsFromScope(searchDefinition, visitor);
		} else if (searchType.equals(JamaSearchTypes.SEARCH_TYPE_FILTER)) {
			getItemsFromFilter(searchDefinition, visitor);
		} else if (searchType.equals(JamaSearchTypes.SEARCH_TYPE_FORMATTED_ID)) {
			getItemsFromFormattedId(searchDefinition, visitor);
		} else {
			throw new IllegalArgumentException(MessageFormat.format("Unknown search type {0}", searchType));
		}
	}

	private void getItemsFromScope(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		// Passing this type to the page visitor means an item is kept only when its item type id,
		// as a string, equals the type's id.
		ValueWithLabel type = searchDefinition.getAttributeChecked(JamaFields.TYPE);
		ValueWithLabel project = getProjectFromSearchDefinition(searchDefinition);

		PartialArtifactBuilder builder = partialArtifactBuilder(JamaFields.REVISION, JamaFields.NAME,
				JamaFields.FORMATTED_ID);

		PageVisitor<JamaRestSearchResponse> pageVisitor = getJamaArtifactPageVisitor(visitor, project, type, builder);

		// Results come newest activity first, with id descending to order ties, so the paging is
		// stable across requests.
		String url = "{#base}/abstractitems?project={#$project}&itemType={#$type}&sortBy=lastActivityDate.desc&sortBy=id.desc";
		JamaRestPaginationStrategy<JamaRestSearchResponse> paginationStrategy = new JamaRestPaginationStrategy<JamaRestSearchResponse>(
				url);
		client.doGetPaged(paginationStrategy.getFirstPagePath(), JamaRestSearchResponse.class, paginationStrategy,
				pageVisitor);
	}

	private void getItemsFromFilter(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		PartialArtifactBuilder builder = partialArtifactBuilder(JamaFields.REVISION, JamaFields.NAME,
				JamaFields.FORMATTED_ID);

		// A null type switches the visitor to keeping items whose type id is among the project's
		// known type options, since a filter can return mixed types.
		PageVisitor<JamaRestSearchResponse> pageVisitor = getJamaArtifactPageVisitor(visitor,
				getProjectFromSearchDefinition(searchDefinition), null, builder);

		String url = toFilterResultsUrl(searchDefinition);
		JamaRestPaginationStrategy<JamaRestSearchResponse> paginationStrategy = new JamaRestPaginationStrategy<JamaRestSearchResponse>(
				url);
		client.doGetPaged(paginationStrategy.getFirstPagePath(), JamaRestSearchResponse.class, paginationStrategy,
				pageVisitor);
	}

	/**
	 * 	Get the filter results url with the correct filter and project parameters
	 */
	private String toFilterResultsUrl(SearchDefinition searchDefinition) {
		// The trailing "?" lets the strategy's suffix form a query even without a project, giving
		// for example "{#base}/filters/{#$filter}/results?&maxResults=50&startAt=0".
		String url = "{#base}/filters/{#$filter}/results?";

		ValueWithLabel filter = searchDefinition.getAttributeChecked(JamaFields.FILTER);
		// Only a filter whose projectScope property is "current" is narrowed to the search's
		// project; a missing property or any other value leaves the filter's own scope.
		if (filter.hasProperty("projectScope") && "current".equals(filter.getProperty("projectScope"))
				) {
			url += "project={#$project}";
		}

		return url;
	}

	private ValueWithLabel getProjectFromSearchDefinition(SearchDefinition searchDefinition) {
		return searchDefinition.getAttributeChecked(JamaFields.PROJECT);
	}

    private void getItemsFromFormattedId(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        String formattedId = searchDefinition.getAttributeChecked(JamaFields.FORMATTED_ID);
        PartialArtifactBuilder builder = partialArtifactBuilder(JamaFields.REVISION, JamaFields.NAME,
                JamaFields.FORMATTED_ID);

        // The visitor exists before the check, but when the check fails nothing is fetched, so the
        // result visitor receives no items.
        PageVisitor<JamaRestSearchResponse> pageVisitor = getJamaArtifactFormattedIdPageVisitor(visitor, builder,
                formattedId);
        
        // Ids that cannot be part of a URI are skipped without searching
        try {
            // URI.create throws IllegalArgumentException for text that breaks URI syntax, for
            // example an id containing a space.
            URI.create(formattedId);
        } catch (IllegalArgumentException e) {
            return;
        }

        // "contains" can return items whose key only includes the id, so the visitor keeps exact
        // matches alone.
        String url = "{#base}/abstractitems/?contains={#$formatted_id}";
        JamaRestPaginationStrategy<JamaRestSearchResponse> paginationStrategy = new JamaRestPaginationStrategy<JamaRestSearchResponse>(
                url);
        client.doGetPaged(paginationStrategy.getFirstPagePath(), JamaRestSearchResponse.class, paginationStrategy,
                pageVisitor);
    }

    /**
	 * Create an PageVisitor that will visit search engine pages using the JAMA model.
	 * 
	 * @param visitor
	 *            the visitor to forward to
	 * @param project
	 *            the project
	 * @param type
	 *            the type to limit to (or null if not limiting by type)
	 * @return a PageVisitor for the given project/type combination.
	 */
	private PageVisitor<JamaRestSearchResponse> getJamaArtifactPageVisitor(final SearchResultVisitor visitor,
			ValueWithLabel project, final @Nullable ValueWithLabel type, final PartialArtifactBuilder builder) {
		// The type options are looked up once, scoped to the project, when the visitor is built
		// rather than per page; they are fetched even for type-limited searches that never consult
		// them.
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(JamaFields.PROJECT, project);
		final ArtifactOptions typeOptions = optionsProvider.getOptions(scope, JamaFields.TYPE);

		return new PageVisitor<JamaRestSearchResponse>() {
			@Override
			public void acceptResponse(JamaRestSearchResponse response) {
				// At most one predicate can hold for an item: the filter check needs a null type
				// and the scope check needs a non-null one.
				for (JamaItem item : response.getPagedResults()) {
					if (isAcceptableFilterResult(type, typeOptions, item)
							|| isAcceptableScopeResult(type, item)) {
						accept(visitor, item, builder);
					}
				}
			}
		};
	}

	private boolean isAcceptableFilterResult(@Nullable ValueWithLabel type, ArtifactOptions typeOptions, JamaItem item) {
		// The numeric item type id is turned into a string because options are looked up by string
		// id.
		return type == null && typeOptions.hasById(String.valueOf(item.getItemTypeId()));
	}
	
	private boolean isAcceptableScopeResult(@Nullable ValueWithLabel type, JamaItem item) {
		// For example, an item with type id 42 matches only a type whose id is exactly "42".
		return type != null && String.valueOf(item.getItemTypeId()).equals(type.getId());
	}

	/**
	 * Create an PageVisitor that will visit search engine pages using the JAMA model.
	 * 
	 * @param visitor
	 *            the visitor to forward to
	 * @param builder
	 *            the builder to use to build a PartialArtifact
	 * @param formattedId
	 *            the formatted id to be searched for
	 * @return a PageVisitor for the given formatted id
	 */
	private PageVisitor<JamaRestSearchResponse> getJamaArtifactFormattedIdPageVisitor(final SearchResultVisitor visitor,
			final PartialArtifactBuilder builder, final String formattedId) {

		return new PageVisitor<JamaRestSearchResponse>() {
			@Override
			public void acceptResponse(JamaRestSearchResponse response) {
                for (JamaItem item : response.getPagedResults()) {
                    // Exact, case-sensitive equality with the document key drops the partial
                    // matches the contains query can return.
                    if (formattedId.equals(item.getDocumentKey())) {
                        accept(visitor, item, builder);
                    }
                }
            }
		};
	}

}
