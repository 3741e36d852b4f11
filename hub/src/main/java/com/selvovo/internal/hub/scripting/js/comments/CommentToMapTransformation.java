/*
 * Converts a Comment entity into a map by reusing the generic entity-to-map logic and supplying
 * the script-side to-map registry for its field values.
 */
package com.selvovo.internal.hub.scripting.js.comments;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.transform.EntityToMapTransformation;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class CommentToMapTransformation extends EntityToMapTransformation<Comment> {
    /**
     * A Provider means the registry provider is looked up on each call of
     * valueTransformationRegistry, not once at construction.
     */
    private final Provider<ScriptValueTransformationRegistryProvider> registryProvider;

    @Inject
    CommentToMapTransformation(ArtifactModelService artifactModelService,
            Provider<ScriptValueTransformationRegistryProvider> registryProvider) {
        super(ValueType.create(Comment.class), artifactModelService);
        this.registryProvider = Preconditions.checkNotNull(registryProvider);
    }

    /**
     * Returns the to-map registry, fetched from the provider again on every call.
     */
    protected ValueTransformationRegistry valueTransformationRegistry() {
        return registryProvider.get().getToMapRegistry();
    }
}
