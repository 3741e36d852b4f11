/*
 * Applies an ArtifactDelta's link changes to Jama relationships for one item. Relationship fields
 * are the multi-valued ArtifactLink fields that are not child-artifact fields. Links removed from
 * these fields are matched against the item's existing relationships and deleted by id. Links
 * added to them are posted as new relationships. Existing relationships are fetched lazily for
 * each direction and cached on the instance, so one updater serves a single delta and item.
 */
package com.selvovo.connector.jama.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.jama.JamaFieldPropertyKeys;
import com.selvovo.connector.jama.model.JamaRelationship;
import com.selvovo.connector.jama.model.rest.JamaRestMetaResponse;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;
import com.selvovo.connector.jama.schema.JamaRelationshipDirection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRelationshipUpdater {
    private final ArtifactDelta delta;
    private final RestClient client;
    /**
     * Read from the delta artifact's ID; it is one end of every relationship built here.
     */
    private final Long itemId;

    /**
     * Null until the first lookup in this direction, then fetched once and never refreshed.
     */
    @Nullable
    private List<JamaRelationship> upstreamRelationships;

    @Nullable
    private List<JamaRelationship> downstreamRelationships;

    public JamaRelationshipUpdater(ArtifactDelta delta, RestClient client) {
        this.delta = delta;
        this.client = client;
        this.itemId = delta.toArtifact().getAttributeChecked(JamaFieldTemplates.ID);
    }

    /**
     * The field list is computed once and shared by both passes.
     */
    public void update() {
        // remove stale relationships first, then add the new ones
        List<Field<List<ArtifactLink>>> relationshipFields = getRelationshipFields();
        updateRemovedRelationships(relationshipFields);
        updateNewRelationships(relationshipFields);
    }

    private void updateNewRelationships(List<Field<List<ArtifactLink>>> relationshipFields) {
        List<JamaRelationship> relationships = getNewRelationships(relationshipFields);
        for (JamaRelationship relationship : relationships) {
            // One POST per added link; the meta response is not used.
            client.doPost("{#base}/relationships", JamaRestMetaResponse.class, relationship);
        }
    }

    private void updateRemovedRelationships(List<Field<List<ArtifactLink>>> relationshipFields) {
        List<JamaRelationship> removedRelationships = getRemovedRelationships(relationshipFields);
        for (JamaRelationship relationship : removedRelationships) {
            // A removed link with no matching existing relationship gives null and is skipped
            // without an error.
            Long relationshipId = lookupRelationshipId(relationship);
            if (relationshipId != null) {
                client.createDelete("{#base}/relationships/" + relationshipId).execute(Void.class);
            }
        }
    }

    /**
     * Given a delta, get the new relationships that were added.
     */
    private List<JamaRelationship> getNewRelationships(List<Field<List<ArtifactLink>>> relationshipFields) {
        List<JamaRelationship> relationships = new ArrayList<>();

        for (Field<List<ArtifactLink>> field : relationshipFields) {
            ArtifactLinksDelta linksDelta = delta.getArtifactLinksDelta(field);
            List<ArtifactLink> links = linksDelta.getNewValues();
            addLinksToRelationships(links, field, relationships);
        }

        return relationships;
    }

    /**
     * Given a delta, get the relationships that were removed.
     */
    private List<JamaRelationship> getRemovedRelationships(List<Field<List<ArtifactLink>>> relationshipFields) {
        List<JamaRelationship> relationships = new ArrayList<>();

        for (Field<List<ArtifactLink>> field : relationshipFields) {
            ArtifactLinksDelta linksDelta = delta.getArtifactLinksDelta(field);
            List<ArtifactLink> links = linksDelta.getRemovedValues();
            addLinksToRelationships(links, field, relationships);
        }

        return relationships;
    }

    private void addLinksToRelationships(List<ArtifactLink> links, Field<List<ArtifactLink>> field,
            List<JamaRelationship> relationships) {
        for (ArtifactLink link : links) {
            relationships.add(getRelationshipFromArtifactLink(field, link));
        }
    }

    private JamaRelationship getRelationshipFromArtifactLink(Field<List<ArtifactLink>> field, ArtifactLink link) {
        JamaRelationship relationship = new JamaRelationship();
        // Long.parseLong throws NumberFormatException if the type id property is not numeric.
        relationship.setRelationshipTypeId(Long.parseLong(
                field.getPropertyChecked(JamaFieldPropertyKeys.KEY_RELATIONSHIP_TYPE_ID)));
        Long linkedItemId = link.getTarget().getAttributeChecked(JamaFieldTemplates.ID);

        // The field's direction decides which end is this item. For DOWNSTREAM, item 10 linked to
        // 20 gives 10→20; for UPSTREAM it gives 20→10. Any other value leaves both ends unset.
        if (field.getPropertyChecked(JamaFieldPropertyKeys.KEY_RELATIONSHIP_DIRECTION)
                .equals(JamaRelationshipDirection.DOWNSTREAM.toString())) {
            relationship.setFromItemId(itemId);
            relationship.setToItemId(linkedItemId);
        } else if (field.getPropertyChecked(JamaFieldPropertyKeys.KEY_RELATIONSHIP_DIRECTION)
                .equals(JamaRelationshipDirection.UPSTREAM.toString())) {
            relationship.setFromItemId(linkedItemId);
            relationship.setToItemId(itemId);
        }

        return relationship;
    }

    /**
     * Get all multi-valued artifact link fields that are not child artifact fields.
     */
    private List<Field<List<ArtifactLink>>> getRelationshipFields() {
        List<Field<List<ArtifactLink>>> artifactLinkFields = new ArrayList<>();

        // The cast below is unchecked, but the multi-value and ArtifactLink component checks
        // select exactly the fields it assumes.
        for (Field<?> field : delta.toArtifact().getSchema().getFields()) {
            if (field.isMultiValue() && field.getComponentType() == ArtifactLink.class
                    && !field.getSemantics().contains(StandardFieldSemantics.CHILD_ARTIFACTS)) {
                artifactLinkFields.add((Field<List<ArtifactLink>>) field);
            }
        }

        return artifactLinkFields;
    }

    /**
     * Lookup relationshipID by relationship params for downstream or upstream.
     */
    @Nullable
    private Long lookupRelationshipId(JamaRelationship relationship) {
        // A relationship is treated as downstream when its from end is this item; anything else is
        // searched as upstream.
        Long relationshipId = null;
        if (isDownstreamRelationship(relationship)) {
            relationshipId = searchDirectionalRelationships(relationship, JamaRelationshipDirection.DOWNSTREAM);
        } else { // upstream relationship
            relationshipId = searchDirectionalRelationships(relationship, JamaRelationshipDirection.UPSTREAM);
        }
        return relationshipId;
    }

    /**
     * Lookup the relationship ID for the provided relationship. Will lookup the relationship from the relevant
     * relationship cache for the provided direction.
     *
     * @return the relationship ID or null if not found
     */
    @Nullable
    private Long searchDirectionalRelationships(JamaRelationship relationship, JamaRelationshipDirection direction) {
        // A linear scan of the cached list that returns the id of the first match.
        List<JamaRelationship> relationships = getCachedDirectionalRelationships(direction);

        // Search the relationships
        for (JamaRelationship potentialMatch : relationships) {
            if (relationshipsMatch(potentialMatch, relationship, direction)) {
                return potentialMatch.getId();
            }
        }

        return null;
    }

    private boolean isDownstreamRelationship(JamaRelationship relationship) {
        // checkNotNull throws NullPointerException when the from end was never set.
        return Preconditions.checkNotNull(relationship.getFromItemId()).equals(itemId);
    }

    private boolean relationshipsMatch(JamaRelationship potentialMatch, JamaRelationship relationship,
            JamaRelationshipDirection direction) {
        // Only the far end and the type are compared. A downstream 10→20 of type 5 matches a
        // cached entry whose to end is 20 and whose type is 5.
        if (direction.equals(JamaRelationshipDirection.DOWNSTREAM)) {
            return Preconditions.checkNotNull(potentialMatch.getToItemId()).equals(relationship.getToItemId())
                    && Preconditions.checkNotNull(potentialMatch.getRelationshipTypeId())
                            .equals(relationship.getRelationshipTypeId());
        }

        return Preconditions.checkNotNull(potentialMatch.getFromItemId()).equals(relationship.getFromItemId())
                && Preconditions.checkNotNull(potentialMatch.getRelationshipTypeId())
                        .equals(relationship.getRelationshipTypeId());
    }

    /**
     * Get the cached or freshly retrieve directional relationships.
     */
    private List<JamaRelationship> getCachedDirectionalRelationships(JamaRelationshipDirection direction) {
        // Each direction has its own cache, so a delete in one direction never triggers a fetch
        // for the other.
        if (direction.equals(JamaRelationshipDirection.DOWNSTREAM)) {
            if (downstreamRelationships == null) {
                downstreamRelationships = fetchDirectionalRelationships(JamaRelationshipDirection.DOWNSTREAM);
            }
            return Preconditions.checkNotNull(downstreamRelationships);
        }

        if (upstreamRelationships == null) {
            upstreamRelationships = fetchDirectionalRelationships(JamaRelationshipDirection.UPSTREAM);
        }
        return Preconditions.checkNotNull(upstreamRelationships);
    }

    /**
     * Get the all relationships for the provided direction.
     */
    private List<JamaRelationship> fetchDirectionalRelationships(JamaRelationshipDirection direction) {
        // A new retriever is made per fetch; at most two fetches happen for each updater instance.
        JamaRelationshipRetriever retriever = new JamaRelationshipRetriever(client);
        return retriever.fetchRelationships(direction);
    }
}
