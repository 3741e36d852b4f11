/*
 * Runs the generic project search for one type by posting a search request built from the type id.
 * Paging starts at the last page and moves back toward page 1. Before paging, it loads the type's
 * comments and attachments once and, for defects, looks up the id of the field whose original name
 * is Summary. The page visitor then turns each returned item into a partial artifact using these.
 */
package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.condition.QaSymphonyStandardSearchArtifactPredicate;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonySearchRequest;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonySearchResult;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.repository.QaSymphonyFieldCacheAccessor;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactHandleSchema;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(QaSymphonyStandardSearchArtifactPredicate.class)
public class QaSymphonyStandardArtifactSearchOperation extends QaSymphonyProjectSearchOperation {
    @Override
    protected void queryObjects(ValueWithLabel project, ValueWithLabel type,
            SearchArtifactOperation.SearchResultVisitor visitor) {
        QaSymphonySearchRequest payload = new QaSymphonySearchRequest(type.getId());
        QaSymphonyPaginationStrategy paginationStrategy = new QaSymphonyPaginationStrategy(
                clientProvider.getTokenAuthenticatedClient(),
                "/api/v3/projects/{#project}/search");

        // Defects use their "Summary" property as the artifact summary.
        String summaryPropertyId = fetchSummaryPropertyIdForDefect(type);

        // Comments and attachments are fetched once for the whole search, before the first page,
        // and looked up per item id as each page arrives.
        PageVisitor<QaSymphonySearchResult> pageVisitor = getQaSymphonyPageVisitor(visitor, project, type
                , summaryPropertyId, fetchComments(type),
                fetchAttachments(type), QaSymphonyArtifactHandleSchema.HANDLE_PARENT_ID_NOT_APPLICABLE);

        // The start path comes from a one-item probe that reads the total count, so one extra
        // request precedes the first page; for example, 250 matches start the paging at page 3.
        clientProvider.getTokenAuthenticatedClient().doPostPaged(paginationStrategy.getFirstItemFromLastPagePath(payload),
                QaSymphonySearchResult.class,
                payload,
                paginationStrategy,
                pageVisitor);
    }

    @Nullable
    private String fetchSummaryPropertyIdForDefect(ValueWithLabel type) {
        String typeId = type.getId();

        if (QaSymphonyTypeIds.isDefect(typeId)) {
            // Field definitions are read from the cache tied to the current schema scope state,
            // with no REST call.
            List<QaSymphonyField> fieldsFromCache = new QaSymphonyFieldCacheAccessor().getFieldsFromCache(artifactSchemaScopeStateProvider.get());
            Optional<QaSymphonyField> summaryProperty = fieldsFromCache.stream()
                    .filter(property -> "Summary".equals(property.getOriginalName()))
                    .findAny();

            if (summaryProperty.isPresent()) {
                return summaryProperty.get().getId();
            }

        }

        return null;
    }
}
