/*
 * Runs a query-language artifact search against Integrity. The search definition is turned into an
 * Integrity query string and sent over SOAP together with the fields to show. The returned items
 * are sorted newest-modified first and then handed to the visitor. The repository state is read
 * from the injected provider at each step that needs localized names or conversion, rather than
 * being cached. The class is also its own partial artifact builder provider, so the item processor
 * calls back into provideBuilder for the results.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.search.QueryLanguageArtifactSearchOperation;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;
import com.selvovo.connector.ptc.integrity.model.IntegrityQueryItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityQuerySearchRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityQuerySearchResponse;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IntegrityQueryLanguageSearchOperation extends QueryLanguageArtifactSearchOperation
        implements IntegrityPartialArtifactBuilderProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(IntegrityQueryLanguageSearchOperation.class);

    @Inject
    private SoapClient client;

    @Inject
    private ArtifactRepository artifactRepository;

    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    /**
     * Shared by the comparator and the item processor, so sorting and artifact building read item
     * values the same way.
     */
    private final IntegrityPartialArtifactBuilderPopulator partialArtifactPopulator = new IntegrityPartialArtifactBuilderPopulator();

    private final IntegrityQueryItemProcessor queryItemProcessor = new IntegrityQueryItemProcessor();

    @Override
    protected void performSearch(QueryLanguageSearchDefinition searchDefinition,
            SearchArtifactOperation.SearchResultVisitor visitor) {
        // A new converter is built for each search, so it uses the repository state current at
        // that moment.
        IntegrityQueryLogicalExpressionConverter logicalExpressionConverter = new IntegrityQueryLogicalExpressionConverter(
                repositoryStateProvider.get());
        String queryString = logicalExpressionConverter.createQueryString(searchDefinition);
        searchWithQueryString(queryString, visitor);
    }

    private void searchWithQueryString(String queryString, SearchArtifactOperation.SearchResultVisitor visitor) {

        LOGGER.debug("queryString: {}", queryString);

        IntegrityQuerySearchRequest searchRequest = createSearchRequest(queryString);
        // Blocking SOAP call whose reply is deserialized into IntegrityQuerySearchResponse.
        IntegrityQuerySearchResponse response = client.doCall("10/2/Integrity/",
                IntegrityQuerySearchResponse.class,
                searchRequest);
        // Copied into a new list, so the in-place sort below works on this copy and leaves the
        // response's own list untouched.
        List<IntegrityQueryItem> items = new ArrayList<>(response.getItems());
        sortByModifiedDate(items);
        // The sorted items are passed on as an immutable snapshot. This object supplies the
        // builders and the shared populator fills them.
        queryItemProcessor.acceptItemsToVisitor(ImmutableList.copyOf(items), visitor, this, partialArtifactPopulator,
                repositoryStateProvider.get());
    }

    @VisibleForTesting
    IntegrityQuerySearchRequest createSearchRequest(String queryString) {
        // Requests only the localized modified-date and summary columns. The query text itself
        // comes from performSearch through searchWithQueryString.
        return new IntegrityQueryRequestBuilder(artifactRepository, queryString)
                .showField(IntegrityLocalizedFieldNames.modifiedDate(repositoryStateProvider.get()))
                .showField(IntegrityLocalizedFieldNames.summary(repositoryStateProvider.get()))
                .create();
    }

    private void sortByModifiedDate(List<IntegrityQueryItem> items) {
        // The comparator orders by modified date descending, so the most recently changed item
        // comes first.
        IntegrityQueryItemModifiedDateDescendingComparator comparator = new IntegrityQueryItemModifiedDateDescendingComparator(
                partialArtifactPopulator, repositoryStateProvider.get());
        Collections.sort(items, comparator);
    }

    @Override
    public PartialArtifactBuilder provideBuilder() {
        // Each search result starts from a builder covering revision, summary and formatted ID.
        return partialArtifactBuilder(IntegrityFields.REVISION, IntegritySearchFields.SUMMARY,
                IntegrityFields.FORMATTED_ID);
    }
}
