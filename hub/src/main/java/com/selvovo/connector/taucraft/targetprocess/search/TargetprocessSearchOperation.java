/*
 * Base class for item searches. A subclass builds a filter and calls runQuery, which issues a
 * paged GET on the chosen type's collection path, requesting a fixed set of properties with the
 * most recently modified item first. createBuilderFromEntity turns each item on each page into a
 * partial artifact for the caller's visitor. The injected client and options provider are shared
 * with subclasses. The team search also reuses createIncludeClause and createBuilderFromEntity
 * while querying assignments instead.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessUtils;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessQueryResponse;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;

import java.util.Set;

import javax.inject.Inject;

abstract class TargetprocessSearchOperation extends SearchArtifactOperation {

    @Inject
    protected RestClient client;
    @Inject
    protected ArtifactOptionsProvider provider;

    /**
     * Wraps the caller's visitor so that each item on every page becomes one artifact.
     */
    private PageVisitor<TargetprocessQueryResponse> createPageVisitor(final SearchResultVisitor visitor) {
        return new PageVisitor<TargetprocessQueryResponse>() {

            @Override
            public void acceptResponse(TargetprocessQueryResponse response) {
                response.getItems().stream().map(e -> createBuilderFromEntity(e)).forEach(b -> visitor.accept(b));
            }
        };
    }

    protected PartialArtifactBuilder createBuilderFromEntity(TargetprocessAssignableEntity entity) {
        // Revision, name and formatted ID are passed to partialArtifactBuilder, and ID and type
        // are set as well below.
        PartialArtifactBuilder artifact = partialArtifactBuilder(TargetprocessFields.REVISION, TargetprocessFields.NAME,
                TargetprocessFields.FORMATTED_ID);
        artifact.setAttribute(TargetprocessFields.REVISION, TargetprocessUtils.revision(entity));
        artifact.setAttribute(TargetprocessFields.NAME, entity.getName());
        // The formatted ID is the numeric ID as text, so ID 42 gives "42", the form the formatted
        // ID search parses back.
        artifact.setAttribute(TargetprocessFields.FORMATTED_ID, entity.getId().toString());
        artifact.setAttribute(TargetprocessFields.ID, entity.getId());
        // The type value is looked up or created through the options provider, using the entity's
        // type name as its label.
        artifact.setAttribute(TargetprocessFields.TYPE, TargetprocessUtils.getOrCreateTypeValueByLabel(provider,
                artifact, entity.getEntityType().getName()));
        return artifact;
    }

    protected void runQuery(ValueWithLabel type, String where, SearchResultVisitor visitor) {
        // {path} comes from the chosen type value's TYPE_PATH property, so the collection queried
        // follows the selected type.
        String url = "/{path}?include=[{include}]&format=json&orderbydesc=ModifyDate&where={where}";
        url = UriUtil.replaceUriVariables(url, type.getProperty("TYPE_PATH"),
                createIncludeClause(), where);
        client.doGetPaged(url, TargetprocessQueryResponse.class, new TargetprocessPaginationStrategy(),
                createPageVisitor(visitor));
    }

    protected static String createIncludeClause() {
        // A hash set removes any duplicate names, and its iteration order, and so the order in the
        // joined list, is not fixed.
        Set<String> properties = Sets.newHashSet(TargetprocessFields.ID.getIdentity(),
                TargetprocessFields.NAME.getIdentity(), "ModifyDate", TargetprocessFields.TYPE.getIdentity(),
                "LastCommentDate", TargetprocessFields.PROJECT.getIdentity());

        // Joined with commas into the include list that runQuery and the team search place inside
        // brackets.
        return Joiner.on(',').join(properties);
    }

    protected static ValueWithLabel getType(SearchDefinition searchDefinition) {
        // Read from the common type field; subclasses pass it to runQuery, which takes the
        // collection path from it.
        return searchDefinition.getAttributeChecked(TargetprocessFields.TYPE);
    }

}
