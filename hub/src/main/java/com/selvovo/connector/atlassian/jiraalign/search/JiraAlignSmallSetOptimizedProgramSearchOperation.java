package com.selvovo.connector.atlassian.jiraalign.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.rest.JiraAlignPaginationStrategy;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This class relies on getting an explicit list of Program IDs.
 *
 */
public class JiraAlignSmallSetOptimizedProgramSearchOperation extends JiraAlignAbstractProgramSearchOperation {

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
        // The IDs are validated before any request is made, so invalid input fails without calling
        // the endpoint.
        List<String> programIds = getValidatedProgramIds(searchDefinition);
        JiraAlignPaginationStrategy<JiraAlignItem> paginationStrategy = new JiraAlignPaginationStrategy<>();
        Schema artifactSchema = getArtifactSchema(searchDefinition);

        // One paged request is made per batch; with 45 IDs that gives batches of 20, 20 and 5, so
        // three requests in order.
        List<List<String>> programIdBatches = batchProgramIds(programIds);
        for (List<String> programIdBatch : programIdBatches) {
            client.doGetPaged(buildUrl(artifactSchema, programIdBatch), JiraAlignItem[].class, paginationStrategy,
                getJiraAlignSearchPageVisitor(searchDefinition, visitor, artifactSchema));
        }
    }

    // Splits the Program IDs into batches of at most 20, one request per batch
    @VisibleForTesting
    List<List<String>> batchProgramIds(List<String> programIds) {
        // The last batch may be shorter, and an empty list gives no batches and no requests.
        return Lists.partition(programIds, 20);
    }

    private JiraAlignSearchPageVisitor getJiraAlignSearchPageVisitor(SearchDefinition searchDefinition,
            SearchArtifactOperation.SearchResultVisitor visitor, Schema artifactSchema) {
        return new JiraAlignSearchPageVisitor(visitor, getType(searchDefinition),
            getBuilderSupplier(artifactSchema), conversions);
    }

    private String buildUrl(Schema schema, List<String> programIdBatch) {
        // Newest first, with the formatted ID breaking ties on equal modification times, so the
        // paging order stays stable; 100 results per page, starting at 0.
        return UriUtil.replaceFormParameters(
            "{#endpoint}?$filter={filter}&$select={fieldNames}&$orderBy={lastModified}%20desc,{id}%20desc&$top={pageSize}&$skip=0",
            getFilter(schema, programIdBatch), getPartialArtifactFieldNames(schema),
            getLastModifiedFieldName(schema), JiraAlignFieldProperties.getApiName(JiraAlignArtifactSchema.FORMATTED_ID), 100);
    }

    /**
     * Get the filter. This will filter on the field returned by {@link #getProgramFieldId(Schema)}
     *
     * @param schema schema for the program endpoint
     * @param programIdBatch List of Program IDs, can be a single Program ID
     * @return string value of the filtered values in the format "programId eq 1234567 or programId eq 1234568 or
     *         programId eq 1234569" or "programId eq 1234567"
     */
    @VisibleForTesting
    String getFilter(Schema schema, List<String> programIdBatch) {
        String programFieldId = getProgramFieldId(schema);

        // The IDs go into the filter as given, with no quoting, so they need to be numeric.
        List<String> programFilters = programIdBatch.stream()
            .map(programId -> MessageFormat.format("{0} eq {1}", programFieldId, programId))
            .collect(Collectors.toList());

        return String.join(" or ", programFilters);
    }

}
