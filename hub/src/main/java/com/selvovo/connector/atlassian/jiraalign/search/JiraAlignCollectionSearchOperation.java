/*
 * Lists every item of the chosen artifact type in a single paged query. The schema's
 * partial-artifact fields are selected, and results are sorted newest first by the revision field,
 * with the formatted ID breaking ties. Each page is passed to a JiraAlignSearchPageVisitor, which
 * turns the items into partial artifacts for the result visitor.
 */
package com.selvovo.connector.atlassian.jiraalign.search;

import com.google.inject.Inject;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.rest.JiraAlignPaginationStrategy;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;

public class JiraAlignCollectionSearchOperation extends JiraAlignSearchOperation {

    @Inject
    private RestClient client;
    @Inject
    private Conversions conversions;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
        Schema artifactSchema = getArtifactSchema(searchDefinition);
        String url = buildUrl(artifactSchema);

        client.doGetPaged(url, JiraAlignItem[].class, new JiraAlignPaginationStrategy(),
                new JiraAlignSearchPageVisitor(visitor, getType(searchDefinition), getBuilderSupplier(artifactSchema),
                        conversions));
    }

    /**
     * Pages hold 100 items and start at $skip=0; the pagination strategy moves through later
     * pages. "%20" is a URL-encoded space before "desc".
     */
    private String buildUrl(Schema artifactSchema) {
        return UriUtil.replaceFormParameters(
                "{#endpoint}?$select={fieldNames}&$orderBy={lastModified}%20desc,{id}%20desc&$top={pageSize}&$skip=0",
                getPartialArtifactFieldNames(artifactSchema), getLastModifiedFieldName(artifactSchema),
                JiraAlignFieldProperties.getApiName(JiraAlignArtifactSchema.FORMATTED_ID), 100);
    }

    private String getLastModifiedFieldName(Schema artifactSchema) {
        return JiraAlignFieldProperties.getApiName(revisionField(artifactSchema));
    }
}
