/*
 * Lists the items of the ItemType chosen in a search definition by issuing a paged OData GET
 * against that type, newest modification first. The query selects only the modification time and
 * the id. When the type's schema has a summary field, it also selects that field's Innovator
 * property name. Each page goes to a page visitor that builds partial artifacts of revision,
 * summary and formatted ID. The type attribute drives both the schema lookups and the visitor. A
 * search that yields no results visits nothing.
 */
package com.selvovo.connector.aras.innovator.search;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.model.InnovatorPagedResponse;
import com.selvovo.connector.aras.innovator.rest.InnovatorPagedRequestProcessor;
import com.selvovo.connector.aras.innovator.rest.InnovatorPaginationStrategy;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactSchema;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;

import java.text.MessageFormat;

import javax.inject.Inject;

public class InnovatorCollectionSearchArtifactOperation extends SearchArtifactOperation {

    @Inject
    private ArtifactRepository repository;

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactService service;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        try {
            // Example: with a summary property called name, the query becomes
            // ?$expand=config_id&$select=modified_on,id,name&$orderby=modified_on+desc. Without a
            // summary, the select list ends at id.
            String query = MessageFormat.format(
                "?$expand=config_id&$select=modified_on,id{0}&$orderby=modified_on+desc",
                getSummaryFieldName(searchDefinition));
            client.with(new InnovatorPagedRequestProcessor(repository)).doGetPaged("/{#type}" + query,
                InnovatorPagedResponse.class, new InnovatorPaginationStrategy<InnovatorPagedResponse>(),
                new InnovatorSearchPageVisitor(visitor, getType(searchDefinition),
                    partialArtifactBuilder(InnovatorArtifactSchema.REVISION, getSummaryField(searchDefinition),
                        InnovatorArtifactSchema.FORMATTED_ID), conversions));
        } catch (ArtifactNotFoundException e) {
            // thrown when a query yields no results
        }
    }

    /**
     * The leading comma lets the name be appended straight after id in $select. The empty string
     * keeps the list valid when there is no summary.
     */
    private String getSummaryFieldName(SearchDefinition searchDefinition) {
        if (hasSummaryField(getScope(searchDefinition))) {
            return "," + getSummaryField(searchDefinition).getProperty(InnovatorFieldProperties.FIELD_NAME);
        }
        return "";
    }

    /**
     * Without a summary in the schema, a standalone string field mapped to SUMMARY is returned, so
     * the partial artifact builder still gets a summary slot; nothing for it is added to the
     * query.
     */
    private Field<?> getSummaryField(SearchDefinition searchDefinition) {
        ArtifactSchemaScope scope = getScope(searchDefinition);
        if (hasSummaryField(scope)) {
            return service.getArtifactSchema(scope).getFieldChecked(ArtifactFields.SUMMARY);
        }
        return Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).create();
    }

    /**
     * The type attribute is set on the scope returned by the service, so the schema lookups above
     * resolve the schema of the searched ItemType.
     */
    private ArtifactSchemaScope getScope(SearchDefinition searchDefinition) {
        ArtifactSchemaScope scope = service.getArtifactSchemaScope();
        scope.setAttribute(ArtifactFields.TYPE, getType(searchDefinition));
        return scope;
    }

    private boolean hasSummaryField(ArtifactSchemaScope scope) {
        return service.getArtifactSchema(scope).hasField(ArtifactFields.SUMMARY);
    }

    private ValueWithLabel getType(SearchDefinition searchDefinition) {
        return searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
    }

}
