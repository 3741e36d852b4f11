/*
 * A Spring component that holds the artifact service locator and profile provider and builds one
 * TargetFieldSupportsContainerPredicate per target field. The predicate's constructor is
 * package-private, so code outside this package obtains instances only through this factory.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class TargetFieldSupportsContainerPredicateFactory {

    private final ArtifactServiceLocator artifactServiceLocator;

    private final ArtifactProfileProvider artifactProfileProvider;

    @Inject
    public TargetFieldSupportsContainerPredicateFactory(ArtifactServiceLocator artifactServiceLocator,
            ArtifactProfileProvider artifactProfileProvider) {
        this.artifactServiceLocator = artifactServiceLocator;
        this.artifactProfileProvider = artifactProfileProvider;
    }

    /**
     * The predicate rejects a null targetField, or null collaborators, with a NullPointerException
     * at construction.
     */
    public TargetFieldSupportsContainerPredicate create(Field<?> targetField) {
        return new TargetFieldSupportsContainerPredicate(artifactServiceLocator, targetField, artifactProfileProvider);
    }
}
