/*
 * Adds and removes relationship rows on the item behind an artifact delta, keyed by the
 * relationship name from each field's properties. The type parameter only has to match the element
 * type of the list fields passed in. Every call resolves the base item's current id from the
 * delta's config id afresh. Creating a relationship wraps the POST between lock and unlock PATCH
 * requests. Deleting first looks up the relationship row whose related_id matches the target and
 * does nothing if no such row exists.
 */
package com.selvovo.connector.aras.innovator.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactLockedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.model.InnovatorResponse;
import com.selvovo.connector.aras.innovator.rest.InnovatorArtifactUnlockedException;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class InnovatorRelationshipUpdater<E> {

    private final RestClient restClient;
    private final ArtifactDelta delta;

    InnovatorRelationshipUpdater(final RestClient restClient, ArtifactDelta delta) {
        this.restClient = restClient;
        this.delta = delta;
    }

    /**
     * The base item is locked before the relationship is added and unlocked afterwards, also
     * when the POST throws.
     */
    void createRelationship(final Field<List<E>> field, String relatedItemId) {
        performAction("lock");

        try {
            createRelationshipLink(field, relatedItemId);
        } finally {
            performAction("unlock");
        }
    }

    private void createRelationshipLink(final Field<List<E>> field, String relatedItemId) {
        // The POSTed body holds only related_id, so the relationship row points from the base item
        // to the given related item.
        restClient.createPost("{#type}('{id}')/{relationshipName}", getBaseItemId(),
                field.getPropertyChecked(InnovatorFieldProperties.RELATIONSHIP_NAME)).execute(InnovatorItem.class,
                convertRelationship(relatedItemId));
    }

    private InnovatorItem convertRelationship(final String id) {
        InnovatorItem item = new InnovatorItem();
        item.setAttribute("related_id", id);
        return item;
    }

    void deleteRelationship(final Field<List<E>> field, String relatedItemId) {
        // A null result means the target is not linked, so removing an absent link is a silent
        // no-op.
        InnovatorItem relationship = getRelationship(field, relatedItemId);
        if (relationship != null) {
            // @formatter:off
            restClient.createDelete("{#type}('{id}')/{relationshipName}('{relationshipId}')", 
                            getBaseItemId(), 
                            field.getPropertyChecked(InnovatorFieldProperties.RELATIONSHIP_NAME), 
                            relationship.getIdChecked())
                .execute(Void.class);
            // @formatter:on
        }
    }

    @Nullable
    private InnovatorItem getRelationship(final Field<List<E>> field, String relatedItemId) {
        // @formatter:off
        return restClient.createGet("{#type}('{id}')/{relationshipName}?$filter=related_id+eq+'{targetId}'", 
                        getBaseItemId(), 
                        field.getPropertyChecked(InnovatorFieldProperties.RELATIONSHIP_NAME), 
                        relatedItemId)
                .execute(InnovatorResponse.class).getPayload().getFirstValue();
        // @formatter:on
    }

    /**
     * Only already-locked or already-unlocked errors are swallowed, and any other failure of the
     * PATCH propagates.
     */
    private void performAction(final String action) {
        try {
            // @formatter:off
            restClient.createPatch("{#type}('{id}')", getBaseItemId())
                .execute(Void.class, convertAction(action));
            // @formatter:on
        } catch (ArtifactLockedException | InnovatorArtifactUnlockedException e) {
            // Ignore exception because it is most likely that action is already completed (e.g. lock or unlock while
            // being already locked or unlocked respectively)
        }
    }

    /**
     * No caching is done, so one createRelationship issues three base-item lookups (lock, POST and
     * unlock) and one deleteRelationship issues two.
     */
    private String getBaseItemId() {
        return InnovatorItemIdentityFetcher.fetchItemId(restClient, getId(delta.toArtifact()));
    }

    private String getId(final Entity entity) {
        return entity.getAttributeChecked(InnovatorArtifactHandleSchema.CONFIG_ID);
    }

    private InnovatorItem convertAction(final String action) {
        InnovatorItem item = new InnovatorItem();
        // The value is either "lock" or "unlock", as passed by createRelationship.
        item.setAttribute("@aras.action", action);
        return item;
    }
}
