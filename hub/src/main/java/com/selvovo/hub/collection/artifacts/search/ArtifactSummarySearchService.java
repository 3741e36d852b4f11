/*
 * Runs summary searches over each ArtifactSchemaScope held by an ArtifactSchemaScopeSearchScope.
 * The support checks return false for any other scope type, and the search methods throw for one.
 * For each schema scope it gets a query-language builder only when that scope's capabilities allow
 * query-language search. It then takes the first supported field that is the standard summary
 * field and requires the needed operator: CONTAINS, or EQUALS together with OR. The contains
 * search collects at most ten results across scopes, while the summaries search hands each scope's
 * results to the caller's visitor without a cap. Callers should check support first, because a
 * search throws UnsupportedOperationException at the first scope that lacks the capability.
 */
package com.selvovo.hub.collection.artifacts.search;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.LogicalExpressionBuilder;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinitionBuilder;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.DurationFormatter;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.hub.collection.artifacts.search.ArtifactSchemaScopeSearchScope;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Service for performing summary searches in an {@link ArtifactService}
 */
@Component
public class ArtifactSummarySearchService {

    private static final Logger logger = LoggerFactory.getLogger(ArtifactSummarySearchService.class);

    /**
     * Aim to return up to 10 results
     */
    private static final int MAX_SEARCH_RESULTS = 10;

    /**
     * The service is looked up again from this locator on every call, using the scope's repository
     * handle.
     */
    private final ArtifactServiceLocator artifactServiceLocator;

    /**
     * Does this search scope support searches for artifact summaries with the CONTAINS operator in the underlying repos
     * 
     * @param searchScope
     * @return true if summary contains searches are supported. False otherwise.
     */
    public boolean supportsSearchForArtifactsWithSummaryContaining(SearchScope searchScope) {
        // An unsupported scope type returns false here rather than throwing, unlike the search
        // methods.
        if (!isSupportedSearchScope(searchScope)) {
            return false;
        }

        // Every schema scope must yield a builder that passes the check; allMatch gives true if
        // the scope list is empty.
        return getArtifactSchemaScopes(searchScope)
                .stream()
                .map(scope -> getQueryLanguageSearchDefinitionBuilder(getRepositoryHandle(searchScope), scope)
                        .filter(this::supportsSummaryContains)).allMatch(Optional::isPresent);
    }

    /**
     * Does this search scope support searches for artifact summaries with the EQUALS operator chained on all artifacts
     * using boolean OR in the underlying repos
     * 
     * @param searchScope
     * @return true if the underlying repo supports searching on artifact summaries, false otherwise.
     */
    public boolean supportsSearchForArtifactsWithSummaries(SearchScope searchScope) {
        if (!isSupportedSearchScope(searchScope)) {
            return false;
        }

        // Same as the contains check, but each scope must support EQUALS on summary and OR
        // expressions.
        return getArtifactSchemaScopes(searchScope)
                .stream()
                .map(scope -> getQueryLanguageSearchDefinitionBuilder(getRepositoryHandle(searchScope), scope)
                        .filter(this::supportsSummaryIn)).allMatch(Optional::isPresent);
    }

    /**
     * Searches scopes in list order and stops collecting once ten results are held. A scope that
     * cannot do a contains search throws UnsupportedOperationException after earlier scopes have
     * already been searched.
     */
    public List<PartialArtifact> searchForArtifactsWithSummaryContaining(SearchScope searchScope, String summary) {
        checkSearchScope(searchScope);
        ArtifactRepositoryHandle repositoryHandle = getRepositoryHandle(searchScope);
        List<PartialArtifact> artifacts = new ArrayList<>();

        Instant start = Instant.now();
        logger.trace("Search for artifact with {} summary started at {}", summary, start.toEpochMilli());
        for (ArtifactSchemaScope schemaScope : getArtifactSchemaScopes(searchScope)) {
            // Checked before building each scope's query, so no further scope is queried once the
            // cap is reached.
            if (artifacts.size() >= MAX_SEARCH_RESULTS) {
                break;
            }
            QueryLanguageSearchDefinition searchDefinition = getSummaryContainsSearchDefinition(repositoryHandle,
                    schemaScope, summary);

            artifactServiceLocator.getArtifactService(repositoryHandle).search(searchDefinition,
                    new PartialArtifactVisitor() {
                        @Override
                        public boolean accept(PartialArtifact result) {
                            artifacts.add(result);
                            // Returns false once the list holds MAX_SEARCH_RESULTS entries. For
                            // example, with 8 results carried over from an earlier scope, the 9th
                            // result returns true and the 10th returns false.
                            return artifacts.size() < MAX_SEARCH_RESULTS;
                        }
                    });
        }
        Instant now = Instant.now();
        logger.trace("Search for artifact with {} summary completed at {} with an elapsed time of {}.", summary,
                now.toEpochMilli(), DurationFormatter.format(Duration.between(start, now)));
        // Returns an immutable copy, so callers cannot change the collected list.
        return ImmutableList.copyOf(artifacts);
    }

    /**
     * Issues one OR-of-equals query per schema scope and sends every result to the same visitor,
     * with no cap. An unsupported scope throws UnsupportedOperationException after earlier scopes
     * have already been visited.
     */
    public void searchForArtifactsWithSummaries(SearchScope searchScope, PartialArtifactVisitor visitor,
            String... summaries) {
        checkSearchScope(searchScope);
        ArtifactRepositoryHandle repositoryHandle = getRepositoryHandle(searchScope);

        for (ArtifactSchemaScope schemaScope : getArtifactSchemaScopes(searchScope)) {
            QueryLanguageSearchDefinition searchDefinition = getSummaryInSearchDefinition(repositoryHandle,
                    schemaScope, summaries);

            artifactServiceLocator.getArtifactService(repositoryHandle).search(searchDefinition, visitor);
        }
    }

    private QueryLanguageSearchDefinition getSummaryContainsSearchDefinition(
            ArtifactRepositoryHandle artifactRepositoryHandle, ArtifactSchemaScope artifactSchemaScope, String summary) {
        // The Optional is empty if query-language search is off, if no summary field is supported,
        // or if CONTAINS is not offered; each of these cases ends in
        // UnsupportedOperationException.
        return getQueryLanguageSearchDefinitionBuilder(artifactRepositoryHandle, artifactSchemaScope)
                .filter(this::supportsSummaryContains).flatMap(b -> setSummaryContains(b, summary))
                .map(QueryLanguageSearchDefinitionBuilder::create)
                .orElseThrow(() -> new UnsupportedOperationException(
                        MessageFormat.format("Summary contains search is not supported for {0}", artifactSchemaScope)));
    }

    private QueryLanguageSearchDefinition getSummaryInSearchDefinition(ArtifactRepositoryHandle repositoryHandle,
            ArtifactSchemaScope artifactSchemaScope, String... summaries) {
        return getQueryLanguageSearchDefinitionBuilder(repositoryHandle, artifactSchemaScope)
                .filter(this::supportsSummaryIn).flatMap(b -> setSummaryIn(b, summaries))
                .map(QueryLanguageSearchDefinitionBuilder::create)
                .orElseThrow(() -> new UnsupportedOperationException(
                        MessageFormat.format("Summaries is not supported for {0}", artifactSchemaScope)));
    }

    /**
     * Creates a new builder on every call, so the support checks and the definition building each
     * work on their own builder.
     */
    private Optional<QueryLanguageSearchDefinitionBuilder> getQueryLanguageSearchDefinitionBuilder(
            ArtifactRepositoryHandle repositoryHandle, ArtifactSchemaScope artifactSchemaScope) {
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(repositoryHandle);
        if (artifactService.getArtifactServiceCapabilities(artifactSchemaScope).supportsQueryLanguageSearch()) {
            return Optional.of(artifactService.newQueryLanguageBuilder(artifactSchemaScope));
        }
        return Optional.empty();
    }

    private boolean supportsSummaryContains(QueryLanguageSearchDefinitionBuilder builder) {
        return supportsSummaryOperator(builder, ConditionOperator.CONTAINS);
    }

    private boolean supportsSummaryIn(QueryLanguageSearchDefinitionBuilder builder) {
        // EQUALS alone is not enough; the per-summary conditions are joined with OR, so OR support
        // is also required.
        return supportsSummaryOperator(builder, ConditionOperator.EQUALS)
                && builder.getCapabilities().getExpressionCapabilities().isOrSupported();
    }

    private boolean supportsSummaryOperator(QueryLanguageSearchDefinitionBuilder builder,
            ConditionOperator conditionOperator) {
        Optional<? extends Field<?>> summaryField = getSummaryField(builder);
        // Fails when no summary field is present, so the operator lookup only ever gets a field
        // the builder reports as supported.
        return summaryField.isPresent() && builder.getCapabilities().getSupportedOperators(summaryField.get())
                .contains(conditionOperator);
    }

    private Optional<QueryLanguageSearchDefinitionBuilder> setSummaryContains(
            QueryLanguageSearchDefinitionBuilder builder, String summary) {
        // Empty only when no summary field is found; otherwise the builder returned by
        // setOnlyCondition is the one that is later created.
        return getSummaryField(builder).map(f -> builder.setOnlyCondition(getFieldContainsCondition(f, summary)));
    }

    private Optional<QueryLanguageSearchDefinitionBuilder> setSummaryIn(QueryLanguageSearchDefinitionBuilder builder,
            String... summaries) {
        return getSummaryField(builder).map(f -> builder.setExpression(getFieldInExpression(f, summaries)));
    }

    /**
     * A String summary field gets the raw text and a RichText field gets plain-text RichText. Any
     * other type throws IllegalArgumentException, which escapes the Optional chain instead of
     * becoming UnsupportedOperationException.
     */
    private AttributeCondition getFieldContainsCondition(Field<?> field, String summary) {
        if (String.class.isAssignableFrom(field.getType())) {
            return AttributeCondition.where(field).contains(summary);
        } else if (RichText.class.isAssignableFrom(field.getType())) {
            return AttributeCondition.where(field).contains(RichText.createTextPlain(summary));
        } else {
            throw new IllegalArgumentException(
                    MessageFormat.format("Unsupported summary field type {0}", field.getType()));
        }
    }

    private LogicalExpression getFieldInExpression(Field<?> field, String... summaries) {
        if (String.class.isAssignableFrom(field.getType())) {
            // The cast matches the isAssignableFrom check just above, and the RichText branch
            // below converts each summary to plain-text RichText first.
            return getFieldInExpression((Field<String>) field, Stream.of(summaries));
        } else if (RichText.class.isAssignableFrom(field.getType())) {
            return getFieldInExpression((Field<RichText>) field, Stream.of(summaries).map(RichText::createTextPlain));
        } else {
            throw new IllegalArgumentException(
                    MessageFormat.format("Unsupported summary field type {0}", field.getType()));
        }
    }

    /**
     * For example, the summaries "A" and "B" produce OR(summary = "A", summary = "B").
     */
    private <T> LogicalExpression getFieldInExpression(Field<T> field, Stream<T> summaries) {
        LogicalExpressionBuilder orExpression = LogicalExpressionBuilder.or();
        summaries.forEach(summary -> orExpression.add(AttributeCondition.where(field).isEqualTo(summary)));
        return orExpression.create();
    }

    private Optional<? extends Field<?>> getSummaryField(QueryLanguageSearchDefinitionBuilder builder) {
        return FieldIterable.from(builder.getCapabilities().getSupportedFields()).stream()
                .filter(FieldPredicates.standardField(StandardFields.SUMMARY)).findFirst();
    }

    private List<ArtifactSchemaScope> getArtifactSchemaScopes(SearchScope searchScope) {
        // A direct cast, so callers must check the type first or get a ClassCastException; each
        // public search method runs checkSearchScope before calling this.
        return ((ArtifactSchemaScopeSearchScope) searchScope).getArtifactSchemaScopes();
    }

    private ArtifactRepositoryHandle getRepositoryHandle(SearchScope searchScope) {
        return ((ArtifactSchemaScopeSearchScope) searchScope).getRepositoryHandle();
    }

    private void checkSearchScope(SearchScope searchScope) {
        // The message argument calls getClass eagerly, so a null scope fails with
        // NullPointerException instead of the formatted message.
        Preconditions.checkArgument(isSupportedSearchScope(searchScope), "Unsupported SearchScope %s",
                searchScope.getClass());
    }

    private boolean isSupportedSearchScope(SearchScope searchScope) {
        return (searchScope instanceof ArtifactSchemaScopeSearchScope);
    }

    public ArtifactSummarySearchService(ArtifactServiceLocator artifactServiceLocator) {
        this.artifactServiceLocator = artifactServiceLocator;
    }
}
