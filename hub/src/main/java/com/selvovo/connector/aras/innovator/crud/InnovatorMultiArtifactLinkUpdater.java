/*
 * Applies added and removed artifact links from a delta as Innovator relationships on the delta's
 * own item. Each link-list field is handled separately, and its target's config id and type are
 * turned into the target's current item id before the shared InnovatorRelationshipUpdater creates
 * or deletes the relationship row. A target that cannot be found stops processing with a
 * LinkedArtifactNotFoundException.
 */
package com.selvovo.connector.aras.innovator.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;

import java.text.MessageFormat;
import java.util.List;

public class InnovatorMultiArtifactLinkUpdater {

    private final RestClient restClient;
    private final ArtifactDelta delta;
    private final InnovatorRelationshipUpdater<ArtifactLink> updater;

    public InnovatorMultiArtifactLinkUpdater(final RestClient restClient, final ArtifactDelta delta) {
        this.restClient = restClient;
        this.delta = delta;
        this.updater = new InnovatorRelationshipUpdater<>(restClient, delta);
    }

    public void updateLinks() {
        FieldIterable.from(delta.toArtifact()) //
                .componentType(ArtifactLink.class) //
                .fields() //
                .forEach(this::updateLinksForField);
    }

    private void updateLinksForField(Field<List<ArtifactLink>> field) {
        // New links are created before removed ones are deleted, and each link triggers its own
        // target lookup request.
        for (ArtifactLink newLink : delta.<ArtifactLink> getArtifactLinksDelta(field).getNewValues()) {
            updater.createRelationship(field, retrieveTargetArtifactId(newLink));
        }
        for (ArtifactLink removedLink : delta.<ArtifactLink> getArtifactLinksDelta(field).getRemovedValues()) {
            updater.deleteRelationship(field, retrieveTargetArtifactId(removedLink));
        }
    }

    /**
     * The lookup uses the target's own type rather than {#type}, because a link target can be of a
     * different item type than the base item. Not-found errors are rethrown with the type and
     * config id so the failing link can be identified.
     */
    private String retrieveTargetArtifactId(final ArtifactLink artifactLink) {
        try {
            return InnovatorItemIdentityFetcher.fetchItemIdForType(restClient,
                    getConfigId(artifactLink.getTarget()), getType(artifactLink));
        } catch (ArtifactNotFoundException e) {
            throw new LinkedArtifactNotFoundException(
                    MessageFormat.format("Linked artifact of type {0} and id {1} could not be found",
                            getType(artifactLink), getConfigId(artifactLink.getTarget())),
                    e);
        }
    }

    private String getConfigId(final Entity entity) {
        return entity.getAttributeChecked(InnovatorArtifactHandleSchema.CONFIG_ID);
    }

    /**
     * The id of the target's type value serves as the item type segment in the lookup path.
     */
    private String getType(final ArtifactLink artifactLink) {
        return artifactLink.getTarget().getAttributeChecked(InnovatorArtifactHandleSchema.TYPE)
                .getId();
    }

}
