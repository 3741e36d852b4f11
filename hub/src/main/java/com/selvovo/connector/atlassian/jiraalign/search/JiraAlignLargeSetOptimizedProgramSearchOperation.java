/*
 * Searches by program IDs by fetching every item of the type and filtering the results on the
 * client side. The program IDs are validated first, so bad input throws before any request is
 * made. The query is the same sorted, paged query as the collection search, with the program field
 * added to $select so the filtering visitor can read it from each item.
 */
package com.selvovo.connector.atlassian.jiraalign.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.rest.JiraAlignPaginationStrategy;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;

import java.util.List;

public class JiraAlignLargeSetOptimizedProgramSearchOperation extends JiraAlignAbstractProgramSearchOperation {
    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
        // Throws ValidationException when no numeric IDs remain.
        List<String> programIds = getValidatedProgramIds(searchDefinition);

        JiraAlignPaginationStrategy<JiraAlignItem> paginationStrategy = new JiraAlignPaginationStrategy<>();
        Schema artifactSchema = getArtifactSchema(searchDefinition);

        client.doGetPaged(buildUrl(artifactSchema), JiraAlignItem[].class, paginationStrategy,
                getJiraAlignProgramFilteringSearchPageVisitor(searchDefinition, visitor, artifactSchema, programIds));
    }

    private JiraAlignProgramFilteringSearchPageVisitor getJiraAlignProgramFilteringSearchPageVisitor(
            SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor, Schema artifactSchema,
            List<String> programIds) {
        return new JiraAlignProgramFilteringSearchPageVisitor(visitor, getType(searchDefinition),
                getBuilderSupplier(artifactSchema), conversions, programIds, getProgramField(artifactSchema));
    }

    private String buildUrl(Schema artifactSchema) {
        return UriUtil.replaceFormParameters(
                "{#endpoint}?$select={fieldNames}&$orderBy={lastModified}%20desc,{id}%20desc&$top={pageSize}&$skip=0",
                getPartialArtifactAndProgramIdFieldNames(artifactSchema), getLastModifiedFieldName(artifactSchema),
                JiraAlignFieldProperties.getApiName(JiraAlignArtifactSchema.FORMATTED_ID), 100);
    }

    /**
     * Appends the program field's identity to the select list. Without it, the visitor would have
     * no program value to compare against.
     */
    private String getPartialArtifactAndProgramIdFieldNames(Schema artifactSchema) {
        return getPartialArtifactFieldNames(artifactSchema) + "," + getProgramFieldId(artifactSchema);
    }
}
