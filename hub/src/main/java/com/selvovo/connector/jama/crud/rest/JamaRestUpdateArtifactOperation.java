/*
 * Applies an artifact delta to a Jama item over REST in a fixed order. Basic properties come
 * first, and only when a changed field counts as basic. Then child items, comments, relationships,
 * web links and tags follow, each through an updater built fresh for the delta. Subclasses decide
 * how basic properties are written and reach the injected REST client and conversions through the
 * getters. The injected project lock goes only to the tags updater, which takes it before creating
 * a new tag.
 */
package com.selvovo.connector.jama.crud.rest;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.jama.JamaProjectLock;
import com.selvovo.connector.jama.crud.JamaChildItemUpdater;
import com.selvovo.connector.jama.crud.JamaRelationshipUpdater;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;

import javax.inject.Inject;

public abstract class JamaRestUpdateArtifactOperation extends UpdateArtifactOperation {
    @Inject
    private RestClient restClient;
    @Inject
    private Conversions conversions;
    @Inject
    protected ArtifactService service;
    @Inject
    private ArtifactOptionsProvider optionsProvider;
    @Inject
    private JamaProjectLock lock;

    protected void updateArtifact(final ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
        // The basic-property request is skipped when only comments, tags, links or
        // ArtifactLink-typed fields changed.
        if (basicPropertiesUpdated(artifactDelta)) {
            String path = "{#base}/items/{#$id}";
            updateBasicProperties(path, artifactDelta);
        }

        // The updaters from here on run on every call, whatever fields changed.
        new JamaChildItemUpdater(artifactDelta, restClient, conversions, service).update();

        // comments
        new JamaRestCommentsUpdater(restClient, conversions.forEntity(artifactDelta), artifactDelta.getCommentsDelta())
                .update();

        // relationships
        new JamaRelationshipUpdater(artifactDelta, restClient).update();

        // links
        new JamaRestWebLinksUpdater(restClient, conversions.forEntity(artifactDelta)).update(artifactDelta);

        // tags
        new JamaRestTagsUpdater(artifactDelta, optionsProvider, restClient, lock).update();
    }

    /**
     * Receives the item path template and the whole delta, and is called only when
     * basicPropertiesUpdated returns true.
     */
    protected abstract void updateBasicProperties(String path, ArtifactDelta artifactDelta);

    protected RestClient getRestClient() {
        return restClient;
    }

    protected Conversions getConversions() {
        return conversions;
    }

    /**
     * A changed field counts as basic unless it is the comments, tags or links field or has
     * ArtifactLink as its component type. For example, a delta that changes only tags gives false,
     * and one that also changes a text field gives true. A field whose component type is null also
     * counts as basic.
     */
    private boolean basicPropertiesUpdated(ArtifactDelta artifactDelta) {
        return FieldIterable.from(artifactDelta.getChangedFields())
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.COMMENTS)))
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(JamaFieldTemplates.TAGS)))
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(JamaFieldTemplates.LINKS))).stream()
                .anyMatch(f -> !ArtifactLink.class.equals(f.getComponentType()));
    }

}
