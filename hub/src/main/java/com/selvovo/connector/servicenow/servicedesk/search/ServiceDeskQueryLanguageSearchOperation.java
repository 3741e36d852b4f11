/*
 * Runs a query-language search for one artifact type. It reads the type from the search
 * definition, loads that type's schema and converts the definition's logical expression into a
 * query string. It then issues a paged ServiceDeskQueryOperation keyed by the type id. Results go
 * to a ServiceDeskResultVisitor, which is given comment and attachment retrieval operations, the
 * caller's visitor, and this operation, whose providePartialArtifactBuilder supplies partial
 * artifact builders.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.search.QueryLanguageArtifactSearchOperation;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskBatchForUrlLengthStrategy;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskQueryOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskRetrieveAttachmentsOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskRetrieveCommentsOperation;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskArtifact;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import javax.inject.Inject;

class ServiceDeskQueryLanguageSearchOperation extends QueryLanguageArtifactSearchOperation
        implements ServiceDeskPartialArtifactBuilderProvider {

    @Inject
    private RestClient restClient;
    @Inject
    private ArtifactService artifactService;
    @Inject
    private Conversions conversions;

    private final ServiceDeskSearchQueryFieldRetriever searchQueryFieldRetriever = new ServiceDeskSearchQueryFieldRetriever();

    private final ServiceDeskSearchQueryLogicalExpressionConverter queryLogicalExpressionConverter = new ServiceDeskSearchQueryLogicalExpressionConverter();

    @Override
    protected void performSearch(QueryLanguageSearchDefinition searchDefinition,
            SearchArtifactOperation.SearchResultVisitor visitor) {
        ValueWithLabel type = searchDefinition.getAttributeChecked(ServiceDeskFields.TYPE);
        // The schema is resolved first because the result visitor, the query string and the
        // requested field list all depend on it.
        Schema schema = getArtifactSchema(type);

        // The caller's visitor is wrapped here; the comment and attachment operations share the
        // injected REST client.
        ServiceDeskResultVisitor resultVisitor = new ServiceDeskResultVisitor(artifactService, conversions, this, type, schema,
                new ServiceDeskRetrieveCommentsOperation(restClient), new ServiceDeskRetrieveAttachmentsOperation(restClient),
                visitor);

        final String query = getQueryString(searchDefinition, schema);
        // The query is made against the type id and requests the fields that the field retriever
        // takes from the schema.
        ServiceDeskQueryOperation<ServiceDeskArtifact, ResultList.ServiceDeskArtifactList> queryOperation =
        		new ServiceDeskQueryOperation<ServiceDeskArtifact, ResultList.ServiceDeskArtifactList>(
        		ResultList.ServiceDeskArtifactList.class, 
        		restClient,
                type.getId(),
                query,
                searchQueryFieldRetriever.getQueryFields(schema));
        
        // The page size must be set before doGet runs; it comes from the URL-length batching
        // strategy rather than being fixed here.
        queryOperation.setPageSize(ServiceDeskBatchForUrlLengthStrategy.getOptimalPageSizeForBatchRequests(500));
        // Results are handed to resultVisitor instead of being returned.
        queryOperation.doGet(resultVisitor);
    }

    private Schema getArtifactSchema(ValueWithLabel type) {
        ArtifactSchemaScope scope = artifactService.getArtifactSchemaScope();
        // setAttribute changes the scope returned by the service, so the schema fetched next is
        // the one for this type.
        scope.setAttribute(ArtifactFields.TYPE, type);
        return artifactService.getArtifactSchema(scope);
    }

    private String getQueryString(QueryLanguageSearchDefinition searchDefinition, Schema schema) {
        // The conversion needs the schema as well as the definition.
        String queryLanguage = queryLogicalExpressionConverter.convertLogicalExpressionToString(searchDefinition,
                schema);
        return queryLanguage;
    }

    /**
     * Exposes the inherited partialArtifactBuilder factory through the provider interface, so the
     * result visitor that holds this operation can build partial artifacts from results.
     */
    @Override
    public PartialArtifactBuilder providePartialArtifactBuilder(Field<Revision> revisionField, Field<?> summaryField,
            Field<?> formattedIdField) {
        return partialArtifactBuilder(revisionField, summaryField, formattedIdField);
    }

}
