/*
 * Runs a paged Bugzilla bug search and turns each returned bug into a partial artifact for the
 * caller's visitor. A subclass supplies only the query URL. performSearch adds the list of remote
 * fields to fetch, wraps the URL in a BugzillaPaginationStrategy and lets the RestClient walk the
 * pages. Each page passes through a visitor that converts its bugs in response order. Synthetic
 * schema fields are swapped for the remote fields they are derived from before the field list is
 * built.
 */
package com.selvovo.connector.mozilla.bugzilla.search;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaToEntityValueConverter;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaBug;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaBugApiListResponse;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;

import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

public abstract class BugzillaAbstractSearchOperation extends SearchArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    /**
     * Maps a synthetic field template to the remote field that must be fetched to fill it:
     * REVISION needs LAST_CHANGE_TIME and FORMATTED_ID needs ID.
     */
    private static final Map<FieldTemplate<?>, Field<?>> SYNTHETIC_FIELD_DEPENDENCIES = ImmutableMap.of(
            ArtifactFields.REVISION, BugzillaArtifactSchema.LAST_CHANGE_TIME, ArtifactFields.FORMATTED_ID,
            BugzillaArtifactSchema.ID);

    /**
     * Subclasses of this abstract class should return a relative url that will be used to search on.
     */
    abstract String searchUrl(SearchDefinition searchDefinition);

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        // A new strategy is built for each search because it counts pages in its own mutable
        // state.
        BugzillaPaginationStrategy<BugzillaBugApiListResponse> strategy = paginationStrategy(searchDefinition);
        client.doGetPaged(strategy.getFirstPagePath(), BugzillaBugApiListResponse.class, strategy,
                convertingVisitor(visitor));
    }

    private BugzillaPaginationStrategy<BugzillaBugApiListResponse> paginationStrategy(
            SearchDefinition searchDefinition) {
        // The subclass URL must already hold a query string, since the field list is appended with
        // '&'.
        String url = searchUrl(searchDefinition) + "&include_fields="
                + getRetrievableFieldsForEntity(newPartialArtifactBuilder());
        return new BugzillaPaginationStrategy<>(url);
    }

    /**
     * Get only the fields that exist remotely
     */
    private String getRetrievableFieldsForEntity(Entity entity) {
        // Each schema field is first replaced by its mapped remote field, and fields outside the
        // map pass through unchanged. Any field still flagged synthetic is then dropped, and the
        // remaining identities are joined with commas.
        return entity.getSchema().getFields().stream()
                .map(field -> this.convertMappedSyntheticFields(field))
                .filter(FieldPredicates.not(FieldPredicates.withPropertyValue(BugzillaArtifactSchema.PROP_IS_SYNTHETIC,
                        true))).map(Field::getIdentity)
                .collect(Collectors.joining(","));
    }

    private PageVisitor<BugzillaBugApiListResponse> convertingVisitor(final SearchResultVisitor visitor) {

        return new PageVisitor<BugzillaBugApiListResponse>() {

            @Override
            public void acceptResponse(BugzillaBugApiListResponse response) {
                // forEachOrdered makes the visitor see bugs in the order the page listed them, and
                // each bug gets a fresh builder.
                response.getStream().forEachOrdered((result) -> visitor.accept(convertToNewPartialArtifactBuilder(result)));

            }

            private PartialArtifactBuilder convertToNewPartialArtifactBuilder(BugzillaBug bug) {
                return BugzillaToEntityValueConverter.convert(conversions, bug, newPartialArtifactBuilder());
            }
        };

    }

    private Field<?> convertMappedSyntheticFields(Field<?> field) {
        return SYNTHETIC_FIELD_DEPENDENCIES.getOrDefault(field.getFieldTemplate(), field);
    }

    private PartialArtifactBuilder newPartialArtifactBuilder() {
        return partialArtifactBuilder(BugzillaArtifactSchema.REVISION, BugzillaArtifactSchema.SUMMARY,
                BugzillaArtifactSchema.FORMATTED_ID);
    }
}
